package com.mivorio.dev315366.app303886;

/**
 * Shows the track info dialog for an item once its details arrive, using blanks when none were
 * found.
 */
final class Shoutcastradio_1615206090_edf23ed23a_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206090_edf23ed23a this$0;
    final AudioItem item;

    Shoutcastradio_1615206090_edf23ed23a_TrackInfoCallback(Shoutcastradio_1615206090_edf23ed23a outerInstance, AudioItem item) {
        this.this$0 = outerInstance;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is closed before dialog 2 opens so only one is shown at a time.
        this.this$0.removeDialog(3);
        Shoutcastradio_1615206090_edf23ed23a.clearInfoTask(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        // A null info still shows the dialog, with blank artist, album and year, so no values
        // from an earlier track remain.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Shoutcastradio_1615206090_edf23ed23a.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1615206090_edf23ed23a.clearPendingItem(this.this$0);
        this.this$0.showDialog(2);
    }
}
