/*
 * Runnable that closes dialog 3, drops the activity's info task and pending item, then fills the
 * track-info fields from the item alone and opens dialog 2. Artist, album, year and the shoutcast
 * slot are blanked, so the dialog shows only the item's title and description and no fetched
 * metadata.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199728_5a613f53dd_ShowEmptyTrackInfoRunnable implements Runnable {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd activity;

    Shoutcastradio_1615199728_5a613f53dd_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615199728_5a613f53dd activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
    public final void run() {
        // Dialog 3 is removed first, before any state changes and well before dialog 2 is shown.
        this.activity.removeDialog(3);
        Shoutcastradio_1615199728_5a613f53dd.clearInfoTask(this.activity);
        // The display is refreshed before the fields are filled here, unlike TrackInfoCallback,
        // which refreshes after binding.
        Shoutcastradio_1615199728_5a613f53dd.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615199728_5a613f53dd.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
