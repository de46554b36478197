package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_ShowEmptyTrackInfoRunnable implements Runnable {
        final ShoutcastradioActivity this$0; final AudioItem track;

    ShoutcastradioActivity_ShowEmptyTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.track = item;
    }

    @Override
    public final void run() {
        // Same fallback as a null info result: only the title and description are filled, and the
        // dialog still opens.
        this$0.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(this$0);
        ShoutcastradioActivity.clearPendingItem(this$0);
        this$0.trackInfoTitle = this.track.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoExtra = "";
        this$0.trackInfoDescription = this.track.description;
        ShoutcastradioActivity.resetTrackInfoScroll(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
