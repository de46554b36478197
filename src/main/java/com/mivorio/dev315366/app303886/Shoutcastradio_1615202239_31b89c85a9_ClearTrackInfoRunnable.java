/*
 * Fills dialog 2 for one AudioItem with only its title and URL, blanking artist, album, genre and
 * extra, after closing dialog 3 and calling the activity's resetTrackInfo and resetPlayback; the
 * display is updated and dialogReady set before the dialog opens.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202239_31b89c85a9_ClearTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615202239_31b89c85a9 outer;
    final AudioItem item;

    Shoutcastradio_1615202239_31b89c85a9_ClearTrackInfoRunnable(Shoutcastradio_1615202239_31b89c85a9 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1615202239_31b89c85a9.resetTrackInfo(outer);
        Shoutcastradio_1615202239_31b89c85a9.resetPlayback(outer);
        outer.itemTitle = item.title;
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.extra = "";
        outer.itemUrl = item.url;
        Shoutcastradio_1615202239_31b89c85a9.updateDisplay(outer);
        outer.dialogReady = true;
        outer.showDialog(2);
    }
}
