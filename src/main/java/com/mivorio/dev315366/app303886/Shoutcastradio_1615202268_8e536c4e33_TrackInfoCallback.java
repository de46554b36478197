package com.mivorio.dev315366.app303886;

/**
 * Track info callback for one item: fills the outer screen's fields, then shows dialog 2.
 */
final class Shoutcastradio_1615202268_8e536c4e33_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202268_8e536c4e33 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615202268_8e536c4e33_TrackInfoCallback(Shoutcastradio_1615202268_8e536c4e33 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override // com.mivorio.dev315366.app303886.InfoCallback
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1615202268_8e536c4e33.clearInfoTask(this.this$0);
        this.this$0.title = this.val$item.title;
        // Null info still completes the flow, with artist, album and genre cleared to empty
        // strings instead of left from an earlier track.
        if (info != null) {
            this.this$0.artist = info.artist;
            this.this$0.album = info.album;
            this.this$0.genre = info.genre;
        } else {
            this.this$0.artist = "";
            this.this$0.album = "";
            this.this$0.genre = "";
        }
        this.this$0.lyrics = "";
        this.this$0.url = this.val$item.url;
        Shoutcastradio_1615202268_8e536c4e33.resetTrackInfoScroll(this.this$0);
        // Set before dialog 2 is shown so the dialog finds the info ready.
        this.this$0.infoReady = true;
        Shoutcastradio_1615202268_8e536c4e33.clearPendingItem(this.this$0);
        this.this$0.showDialog(2);
    }
}
