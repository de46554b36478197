package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199728_5a613f53dd_ShowEmptyTrackInfoRunnable implements Runnable {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd this$0;

    Shoutcastradio_1615199728_5a613f53dd_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615199728_5a613f53dd this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

	/**
	 * Fallback that shows the item's own title and description with empty artist, album and year,
	 * without looking up track info.
	 */
	@Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1615199728_5a613f53dd.clearInfoTask(this.this$0);
        // The display is refreshed before the fields are filled here, unlike TrackInfoCallback,
        // which refreshes after binding.
        Shoutcastradio_1615199728_5a613f53dd.clearPendingItem(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1615199728_5a613f53dd.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
