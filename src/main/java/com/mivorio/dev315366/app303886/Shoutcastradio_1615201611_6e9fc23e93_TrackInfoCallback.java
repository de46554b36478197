package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201611_6e9fc23e93_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201611_6e9fc23e93 outer;
    final AudioItem val$item;

   Shoutcastradio_1615201611_6e9fc23e93_TrackInfoCallback(
    		final Shoutcastradio_1615201611_6e9fc23e93 outer,
            final AudioItem audioItem) {
        this.outer = outer;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.resetTrackInfo();
        // Title and description always come from the item; only artist, album and year come from
        // trackInfo.
        this.outer.trackInfoTitle = this.val$item.c;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.c;
            this.outer.trackInfoAlbum = trackInfo.d;
            this.outer.trackInfoYear = trackInfo.e;
        } else {
            // A null trackInfo still opens the dialog, with empty artist, album and year.
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.val$item.d;
        this.outer.updateTrackInfoViews();
        // Set before refreshTrackInfo and showDialog so they see the dialog as showing.
        this.outer.showingTrackInfo = true;
        this.outer.refreshTrackInfo();
        this.outer.showDialog(2);
    }
}
