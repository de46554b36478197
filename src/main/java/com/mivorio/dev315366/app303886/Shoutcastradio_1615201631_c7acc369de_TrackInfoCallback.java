/*
 * Handles a finished track info lookup for one AudioItem. It removes dialog 3 and nulls
 * pendingItem, then fills the owner's trackInfo fields from the item and the TrackInfo. Last, it
 * nulls trackInfoTask and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201631_c7acc369de_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201631_c7acc369de owner;
    final AudioItem item;

    Shoutcastradio_1615201631_c7acc369de_TrackInfoCallback(Shoutcastradio_1615201631_c7acc369de activity, AudioItem playlistItem) {
        owner = activity;
        item = playlistItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.pendingItem = null;
        owner.trackInfoTitle = item.title;
        
        // A null TrackInfo still opens the dialog, with artist, album and year set to empty
        // strings instead.
        if(trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
