package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the dialog with only the item's own title and description.
 */
final class Shoutcastradio_1615206161_650bcb2b8f_ShowEmptyTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615206161_650bcb2b8f this$0;
    private final AudioItem item;

    Shoutcastradio_1615206161_650bcb2b8f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206161_650bcb2b8f outer, AudioItem item) {
        this$0 = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1615206161_650bcb2b8f.clearInfoTask(this$0);
        // Unlike TrackInfoCallback, clearPendingItem runs here before showingTrackInfo is set.
        Shoutcastradio_1615206161_650bcb2b8f.clearPendingItem(this$0);
        // No track information is available, so only the item's own
        // title and description are shown.
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Shoutcastradio_1615206161_650bcb2b8f.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

}
