package com.mivorio.dev315366.app303886;

/**
 * Opens dialog 2 for an item without tags. Only the title and description come from the item.
 */
final class Shoutcastradio_1615206324_61a671074b_ShowEmptyTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1615206324_61a671074b outer;

    Shoutcastradio_1615206324_61a671074b_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206324_61a671074b activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
    @Override
    public final void run() {
        // Same display as the track-info callback but with empty artist, album and year; here the
        // pending item is cleared before the fields are set.
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.clearPendingItem();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        // This is blanked too, so nothing from an earlier item stays shown with this one.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
