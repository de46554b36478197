package com.mivorio.dev315366.app303886;

// Shows the track info dialog for the item without artist, album or year details.
final class Shoutcastradio_1615206261_0e65b074e9_ShowEmptyTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615206261_0e65b074e9 activity;
    final AudioItem item;

    Shoutcastradio_1615206261_0e65b074e9_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615206261_0e65b074e9 mainActivity, final AudioItem audioItem) {
        activity = mainActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearInfoTask();
        // Unlike TrackInfoCallback, the pending item is cleared before the fields are filled.
        activity.clearPendingItem();
        // No song or artist info available.
        activity.trackInfoTitle = item.title;
        // All four lookup fields are blanked, including trackInfoShoutcast, so nothing from an
        // earlier item remains.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        // Set before showDialog(2), the last call, once every field is filled.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
