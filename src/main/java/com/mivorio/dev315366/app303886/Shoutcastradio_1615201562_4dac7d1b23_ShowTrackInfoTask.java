/*
 * Runnable that opens dialog 2 with only the item's title and description. It removes dialog 3,
 * clears the info task and pending item, empties artist, album, year and the shoutcast slot, and
 * resets the scroll.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201562_4dac7d1b23_ShowTrackInfoTask
implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.clearInfoTask();
        radio.clearPendingItem();
        radio.trackInfoTitle = item.title;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        radio.resetTrackInfoScroll();
        // showingTrackInfo becomes true before showDialog(2), the final call.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Shoutcastradio_1615201562_4dac7d1b23 radio;
    final AudioItem item;

    Shoutcastradio_1615201562_4dac7d1b23_ShowTrackInfoTask(Shoutcastradio_1615201562_4dac7d1b23 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
}
