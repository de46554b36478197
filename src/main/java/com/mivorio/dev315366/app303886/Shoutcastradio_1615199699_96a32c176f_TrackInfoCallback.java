package com.mivorio.dev315366.app303886;

/**
 * InfoCallback for getting the currently-playing track's info.
 * Once the info is back we can show the dialog.
 */
final class Shoutcastradio_1615199699_96a32c176f_TrackInfoCallback implements InfoCallback {

    final Shoutcastradio_1615199699_96a32c176f owner;
    final AudioItem item;

    Shoutcastradio_1615199699_96a32c176f_TrackInfoCallback(Shoutcastradio_1615199699_96a32c176f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    
    /** show the info dialog */
	@Override
	public void onTrackInfo(TrackInfo result) {
	    // loading dialog
	    owner.removeDialog(3);
	    
        // clearTrackInfo runs before any field is written, the same order as the item-only
        // runnable.
        owner.clearTrackInfo();
	    // The title always comes from the item. The result only supplies artist, album and year.
	    owner.trackInfoTitle = item.title;
	    // A null result still shows the dialog, with empty artist, album and year instead of stale
	    // values.
	    if (result != null) {
    	    owner.trackInfoArtist = result.artist;
    	    owner.trackInfoAlbum = result.album;
    	    owner.trackInfoYear = result.year;
	    } else {
	        owner.trackInfoArtist = "";
	        owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
	    }
	    // Shoutcast is blank on every path, and the description never comes from the result.
	    owner.trackInfoShoutcast = "";
	    // use the item's own description
	    owner.trackInfoDescription = item.description;
        // touch the fields to update
	    owner.updateNowPlayingUi();
	    owner.showingTrackInfo = true;
	    // The state is saved after showingTrackInfo is set, so the open dialog is part of the
	    // saved state.
	    owner.saveListState();
	    // now playing dialog
	    owner.showDialog(2);
	}
	
}
