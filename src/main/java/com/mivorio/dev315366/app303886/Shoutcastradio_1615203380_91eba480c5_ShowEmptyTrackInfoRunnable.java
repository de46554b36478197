/*
 * Runnable that opens dialog 2 for one AudioItem with no looked-up metadata. It removes dialog 3,
 * clears the info task and the pending item through static helpers, and fills title and
 * description from the item. Artist, album, year and trackInfoShoutcast are set to empty strings.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203380_91eba480c5_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203380_91eba480c5 outer;
    final AudioItem item;
    
    Shoutcastradio_1615203380_91eba480c5_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203380_91eba480c5 activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        outer.removeDialog(3);

        Shoutcastradio_1615203380_91eba480c5.clearInfoTask(outer);

        Shoutcastradio_1615203380_91eba480c5.clearPendingItem(outer);

        // no track info available: clear the extracted fields
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        Shoutcastradio_1615203380_91eba480c5.resetTrackInfoScroll(outer);

        // showingTrackInfo is set before showDialog(2), so the flag is already true while dialog 2
        // is created.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
