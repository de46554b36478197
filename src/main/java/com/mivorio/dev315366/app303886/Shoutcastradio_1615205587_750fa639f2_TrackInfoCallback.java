package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205587_750fa639f2_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615205587_750fa639f2 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615205587_750fa639f2_TrackInfoCallback (Shoutcastradio_1615205587_750fa639f2 this$0, AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }

    /**
     * Closes dialog 3 and fills the track info fields for dialog 2; a null trackInfo leaves
     * artist, album and year empty rather than keeping old values.
     */
    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.clearInfoTask();
        this$0.trackInfoTitle = val$item.title;

        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Shoutcast text is always cleared here, whether or not trackInfo is null.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.resetTrackInfoScroll();

        this$0.showingTrackInfo = true;
        this$0.clearPendingItem();
        this$0.showDialog(2);
    }
}
