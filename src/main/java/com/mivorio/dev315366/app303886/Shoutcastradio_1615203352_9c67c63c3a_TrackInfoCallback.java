/*
 * Callback that fills the activity's track info fields from one AudioItem and an optional
 * TrackInfo, then shows dialog 2. Dialog 3 is removed and the info task cleared through the static
 * helper before any field is written.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203352_9c67c63c3a_TrackInfoCallback
    implements InfoCallback
{

    final Shoutcastradio_1615203352_9c67c63c3a activity;
    final AudioItem item;

    @Override
    public final void onInfoReceived(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615203352_9c67c63c3a.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null trackinfo gives empty strings for artist, album and year, not nulls;
        // trackInfoShoutcast is emptied on both branches.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615203352_9c67c63c3a.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The pending item is cleared only after all fields, the scroll reset and showingTrackInfo
        // are in place, just before showDialog(2).
        Shoutcastradio_1615203352_9c67c63c3a.clearPendingItem(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1615203352_9c67c63c3a_TrackInfoCallback(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a,
            AudioItem audioitem)
    {
        activity = final_shoutcastradio_1615203352_9c67c63c3a;
        item = audioitem;
    }
}
