package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_TrackInfoCallback implements InfoCallback {
        final ShoutcastradioActivity this$0; final AudioItem track;

    ShoutcastradioActivity_TrackInfoCallback(ShoutcastradioActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.track = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Closes dialog 3 before the info dialog is shown; the track's own title and description
        // are always used, and the tag fields only when info exists.
        this$0.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(this$0);
        this$0.trackInfoTitle = this.track.title;
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        }
        else {
            // Empty strings rather than nulls, so dialog 2 always has text to show when there is
            // no track info.
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoExtra = "";
        this$0.trackInfoDescription = this.track.description;
        ShoutcastradioActivity.resetTrackInfoScroll(this$0);
        this$0.trackInfoReady = true;
        ShoutcastradioActivity.clearPendingItem(this$0);
        this$0.showDialog(2);
    }
}
