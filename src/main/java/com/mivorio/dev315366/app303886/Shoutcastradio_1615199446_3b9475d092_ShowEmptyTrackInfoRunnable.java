package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the track info dialog with only the item's title and description.
 */
class Shoutcastradio_1615199446_3b9475d092_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615199446_3b9475d092 this$0;
    private final AudioItem val$item;

    Shoutcastradio_1615199446_3b9475d092_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199446_3b9475d092 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    public void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearInfoTask();
        // Unlike the callback that receives metadata, this runs before the fields are filled.
        this.this$0.clearPendingItem();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.resetTrackInfoScroll();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
