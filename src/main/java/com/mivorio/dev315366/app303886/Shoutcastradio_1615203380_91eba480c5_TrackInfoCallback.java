/*
 * Callback that copies a TrackInfo result for one AudioItem into the activity's track info fields
 * and shows dialog 2. Dialog 3 is removed and the info task cleared first. The scroll is reset and
 * showingTrackInfo raised before the pending item is cleared.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203380_91eba480c5_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615203380_91eba480c5 outer;
    final AudioItem item;
    
    Shoutcastradio_1615203380_91eba480c5_TrackInfoCallback(Shoutcastradio_1615203380_91eba480c5 activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);

        Shoutcastradio_1615203380_91eba480c5.clearInfoTask(outer);

        outer.trackInfoTitle = item.title;
        
        // A null trackInfo gives empty strings rather than nulls for artist, album and year. Title
        // and description come from the item on both branches.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";					
        }
        // trackInfoShoutcast is always cleared, whether or not trackInfo is present.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        Shoutcastradio_1615203380_91eba480c5.resetTrackInfoScroll(outer);

        outer.showingTrackInfo = true;
        
        // The pending item is cleared after the fields and the flag are set, the reverse of the
        // empty-info runnable, which clears it first.
        Shoutcastradio_1615203380_91eba480c5.clearPendingItem(outer);
        
        // show the dialog
        outer.showDialog(2);
    }
}
