package com.mivorio.dev315366.app303886;

/**
 * Shows the track info dialog for an item once its details arrive, using blanks when none were
 * found.
 */
final class Shoutcastradio_1615206090_edf23ed23a$16 implements InfoCallback {
    final Shoutcastradio_1615206090_edf23ed23a this$0;
    final AudioItem item;

    Shoutcastradio_1615206090_edf23ed23a$16(Shoutcastradio_1615206090_edf23ed23a outerInstance, AudioItem item) {
        this.this$0 = outerInstance;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is closed before dialog 2 opens so only one is shown at a time.
        this.this$0.removeDialog(3);
        Shoutcastradio_1615206090_edf23ed23a.access$5200(this.this$0);
        this.this$0.trackTitle = this.item.title;
        // A null info still shows the dialog, with blank artist, album and genre, so no values
        // from an earlier track remain.
        if (info != null) {
            this.this$0.trackArtist = info.artist;
            this.this$0.trackAlbum = info.album;
            this.this$0.trackGenre = info.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.item.description;
        Shoutcastradio_1615206090_edf23ed23a.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1615206090_edf23ed23a.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
