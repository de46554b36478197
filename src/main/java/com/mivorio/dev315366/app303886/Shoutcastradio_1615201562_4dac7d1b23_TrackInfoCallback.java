/*
 * Callback that turns a TrackInfo for one item into the activity's track-info fields and shows
 * dialog 2, after removing dialog 3 and clearing the info task. The pending item is cleared only
 * after showingTrackInfo is set.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201562_4dac7d1b23_TrackInfoCallback
implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.clearInfoTask();
        radio.trackInfoTitle = item.title;
        // With a null result, artist, album and year are emptied rather than left at their earlier
        // values.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.artist;
            radio.trackInfoAlbum = trackInfo.album;
            radio.trackInfoYear = trackInfo.year;
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearPendingItem();
        radio.showDialog(2);
    }

    final Shoutcastradio_1615201562_4dac7d1b23 radio;
    final AudioItem item;

    Shoutcastradio_1615201562_4dac7d1b23_TrackInfoCallback(Shoutcastradio_1615201562_4dac7d1b23 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
}
