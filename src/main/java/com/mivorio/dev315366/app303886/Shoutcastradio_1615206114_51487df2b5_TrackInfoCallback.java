/*
 * Callback that takes the loaded TrackInfo for one AudioItem and fills the activity's track fields
 * before opening dialog 2. The title and description always come from the item. Artist, album and
 * genre come from the TrackInfo, or are blanked when it is null, so no earlier track's values
 * stay. The comment is always blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206114_51487df2b5_TrackInfoCallback implements InfoCallback {
    final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 outer;
    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615206114_51487df2b5_TrackInfoCallback(final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 shoutcastradio_1615206114_51487df2b5, final com.mivorio.dev315366.app303886.AudioItem item) {
        this.outer = shoutcastradio_1615206114_51487df2b5;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.clearInfoTask(this.outer);
        this.outer.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.resetTrackInfoScroll(this.outer);
        this.outer.trackInfoReady = true;
        // clearPendingItem runs only after trackInfoReady is true and just before showDialog(2),
        // unlike the empty runnable, which calls it before writing any field.
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.clearPendingItem(this.outer);
        this.outer.showDialog(2);
    }
}
