package com.mivorio.dev315366.app303886;

/**
 * Fallback for one item when no track info is available: fields are filled from the item alone and
 * dialog 2 is still shown.
 */
final class Shoutcastradio_1615202268_8e536c4e33_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615202268_8e536c4e33 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615202268_8e536c4e33_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202268_8e536c4e33 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1615202268_8e536c4e33.clearInfoTask(this.this$0);
        Shoutcastradio_1615202268_8e536c4e33.clearPendingItem(this.this$0);
        this.this$0.title = this.val$item.title;
        // Cleared so values from a previously shown track do not carry over.
        this.this$0.artist = "";
        this.this$0.album = "";
        this.this$0.genre = "";
        this.this$0.lyrics = "";
        this.this$0.url = this.val$item.url;
        Shoutcastradio_1615202268_8e536c4e33.resetTrackInfoScroll(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
