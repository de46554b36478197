package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the track info dialog with only the item's own title and description.
 */
final class Shoutcastradio_1615206090_edf23ed23a_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206090_edf23ed23a this$0;
    final AudioItem item;

    Shoutcastradio_1615206090_edf23ed23a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206090_edf23ed23a outerInstance, AudioItem item) {
        this.this$0 = outerInstance;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1615206090_edf23ed23a.clearInfoTask(this.this$0);
        Shoutcastradio_1615206090_edf23ed23a.clearPendingItem(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Shoutcastradio_1615206090_edf23ed23a.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
