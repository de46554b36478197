/*
 * Removes dialog 3, drops the activity's info task and pending item, fills the activity's track
 * info fields from the item's title and description with every tag field blank, and shows dialog
 * 2.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_ShowEmptyTrackInfoRunnable implements Runnable {
        final ShoutcastradioActivity activity; final AudioItem track;

    ShoutcastradioActivity_ShowEmptyTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.track = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(activity);
        ShoutcastradioActivity.clearPendingItem(activity);
        activity.trackInfoTitle = this.track.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoExtra = "";
        activity.trackInfoDescription = this.track.description;
        ShoutcastradioActivity.resetTrackInfoScroll(activity);
        // The ready flag is set only after every field is filled and the scroll reset, just before
        // dialog 2 is shown.
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
