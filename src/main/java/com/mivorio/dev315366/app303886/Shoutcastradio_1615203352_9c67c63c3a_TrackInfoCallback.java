package com.mivorio.dev315366.app303886;

/**
 * Callback that fills the track info fields for one item and shows dialog 2.
 */
final class Shoutcastradio_1615203352_9c67c63c3a_TrackInfoCallback
    implements InfoCallback
{

    final Shoutcastradio_1615203352_9c67c63c3a this$0;
    final AudioItem val$item;

    @Override
    public final void onInfoReceived(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so both are never up at once.
        this$0.removeDialog(3);
        Shoutcastradio_1615203352_9c67c63c3a.clearInfoTask(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result still shows the dialog, with artist, album and year blank.
        if(trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared since this path has no stream data.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1615203352_9c67c63c3a.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615203352_9c67c63c3a.clearPendingItem(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1615203352_9c67c63c3a_TrackInfoCallback(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a,
            AudioItem audioitem)
    {
        this$0 = final_shoutcastradio_1615203352_9c67c63c3a;
        val$item = audioitem;
    }
}
