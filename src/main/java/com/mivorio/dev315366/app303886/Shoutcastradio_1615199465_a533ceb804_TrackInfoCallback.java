package com.mivorio.dev315366.app303886;

/**
 * Callback that fills and shows the track info dialog for one item once track metadata arrives.
 */
class Shoutcastradio_1615199465_a533ceb804_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615199465_a533ceb804 this$0;
    private final AudioItem val$item;

    Shoutcastradio_1615199465_a533ceb804_TrackInfoCallback(Shoutcastradio_1615199465_a533ceb804 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // The dialog with id 3 is dismissed before the track info dialog is built.
        this.this$0.removeDialog(3);
        this.this$0.clearInfoTask();
        this.this$0.trackInfoTitle = this.val$item.title;
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.resetTrackInfoScroll();
        this.this$0.showingTrackInfo = true;
        // Runs after the fields are filled and the flag is set, and before dialog 2 is shown.
        this.this$0.clearPendingItem();
        this.this$0.showDialog(2);
    }
}
