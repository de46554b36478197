/*
 * Runnable that opens dialog 2 for one AudioItem using only the item itself. Title and description
 * come from the item, and artist, album, genre and comment are set to empty strings. Dialog 3 is
 * removed and the info task and pending item are cleared before any field changes; then the scroll
 * is reset, trackInfoReady is set and the dialog is shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206114_51487df2b5_ShowEmptyTrackInfoRunnable implements Runnable {
    final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 outer;
    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615206114_51487df2b5_ShowEmptyTrackInfoRunnable(final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 shoutcastradio_1615206114_51487df2b5, final com.mivorio.dev315366.app303886.AudioItem item) {
        this.outer = shoutcastradio_1615206114_51487df2b5;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Calls clearPendingItem before filling the fields, unlike the info callback, which calls
        // it after.
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.clearInfoTask(this.outer);
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.clearPendingItem(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.resetTrackInfoScroll(this.outer);
        // trackInfoReady is set before showDialog(2), so it is already true when the dialog is
        // built.
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
