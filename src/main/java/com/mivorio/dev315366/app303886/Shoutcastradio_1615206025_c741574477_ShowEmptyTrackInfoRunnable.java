/*
 * Opens the track-info dialog for an AudioItem without any looked-up details. It closes dialog 3,
 * clears the activity's info task and pending item, and copies title and description from the
 * item. Artist, album, year and the Shoutcast field are set to empty strings, then it resets the
 * scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206025_c741574477 activity;
    final AudioItem item;
    Shoutcastradio_1615206025_c741574477_ShowEmptyTrackInfoRunnable(
            Shoutcastradio_1615206025_c741574477 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
    	activity.removeDialog(3);
        Shoutcastradio_1615206025_c741574477.clearInfoTask(activity);
        // Unlike the info callback, the pending item is cleared here before the fields are reset.
        Shoutcastradio_1615206025_c741574477.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615206025_c741574477.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
