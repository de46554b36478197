/*
 * Copies a TrackInfo result for one AudioItem into the activity's artist, album and genre fields,
 * takes title and URL from the item, updates the display and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202239_31b89c85a9_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202239_31b89c85a9 outer;
    final AudioItem item;

    Shoutcastradio_1615202239_31b89c85a9_TrackInfoCallback(Shoutcastradio_1615202239_31b89c85a9 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1615202239_31b89c85a9.resetTrackInfo(outer);
        outer.itemTitle = item.title;
        // A null result leaves artist, album and genre empty, but the dialog still opens.
        if (trackinfo != null)
        {
            outer.artist = trackinfo.artist;
            outer.album = trackinfo.album;
            outer.genre = trackinfo.genre;
        } else
        {
            outer.artist = "";
            outer.album = "";
            outer.genre = "";
        }
        outer.extra = "";
        outer.itemUrl = item.url;
        Shoutcastradio_1615202239_31b89c85a9.updateDisplay(outer);
        outer.dialogReady = true;
        // Here resetPlayback runs after dialogReady is set, whereas ClearTrackInfoRunnable calls
        // it before filling any field.
        Shoutcastradio_1615202239_31b89c85a9.resetPlayback(outer);
        outer.showDialog(2);
    }
}
