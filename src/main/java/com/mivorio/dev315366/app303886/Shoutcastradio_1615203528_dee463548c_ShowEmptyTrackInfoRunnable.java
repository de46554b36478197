package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and URL. The track fields are emptied
 * rather than left from a previous item.
 */
final class Shoutcastradio_1615203528_dee463548c_ShowEmptyTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615203528_dee463548c this$0;
    final AudioItem val$a;

    Shoutcastradio_1615203528_dee463548c_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203528_dee463548c activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1615203528_dee463548c.clearInfoTask(this$0);
        Shoutcastradio_1615203528_dee463548c.clearPendingItem(this$0);
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.url;
        Shoutcastradio_1615203528_dee463548c.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
