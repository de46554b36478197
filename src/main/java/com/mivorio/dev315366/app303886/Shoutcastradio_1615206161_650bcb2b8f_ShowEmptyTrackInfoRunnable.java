package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the dialog with only the item's own title and description.
 */
final class Shoutcastradio_1615206161_650bcb2b8f_ShowEmptyTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615206161_650bcb2b8f activity;
    private final AudioItem item;

    Shoutcastradio_1615206161_650bcb2b8f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206161_650bcb2b8f outer, AudioItem item) {
        activity = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Removed first so it is not left open under dialog 2.
        activity.removeDialog(3);
        Shoutcastradio_1615206161_650bcb2b8f.clearInfoTask(activity);
        // Unlike TrackInfoCallback, clearPendingItem runs here before showingTrackInfo is set.
        Shoutcastradio_1615206161_650bcb2b8f.clearPendingItem(activity);
        // No track information is available, so only the item's own
        // title and description are shown.
        activity.trackInfoTitle = item.title;
        // Every lookup field is blanked, including trackInfoShoutcast, so no value from a
        // previously shown item remains.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615206161_650bcb2b8f.resetTrackInfoScroll(activity);
        // Set before showDialog(2), the last call, once every field is filled.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
