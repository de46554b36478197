package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203528_dee463548c_TrackInfoCallback
        implements InfoCallback {
    final Shoutcastradio_1615203528_dee463548c this$0;
    final AudioItem val$a;

    Shoutcastradio_1615203528_dee463548c_TrackInfoCallback(Shoutcastradio_1615203528_dee463548c activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    /**
     * Clears dialog 3 and shows dialog 2, filled with the item's title and URL plus any track
     * details.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1615203528_dee463548c.clearInfoTask(this$0);
        this$0.trackInfoTitle = val$a.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoYear = trackInfo.year;
            this$0.trackInfoAlbum = trackInfo.album;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoYear = "";
            this$0.trackInfoAlbum = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.url;
        Shoutcastradio_1615203528_dee463548c.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615203528_dee463548c.clearPendingItem(this$0);
        this$0.showDialog(2);
    }
}
