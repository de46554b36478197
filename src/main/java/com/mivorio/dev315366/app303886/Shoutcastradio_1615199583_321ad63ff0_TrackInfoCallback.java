package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199583_321ad63ff0_TrackInfoCallback implements InfoCallback
{
    final Shoutcastradio_1615199583_321ad63ff0 this$0;
    final AudioItem val$a;
    
    Shoutcastradio_1615199583_321ad63ff0_TrackInfoCallback(Shoutcastradio_1615199583_321ad63ff0 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$a = audioitem;
    }

    /**
     * Shows the track info dialog; a null result still opens it, with empty artist, album and
     * year.
     */
    @Override
    public final void onTrackInfo(TrackInfo t)
    {
        // The dialog with id 3 is removed before dialog 2 is shown with the new fields.
        this$0.removeDialog(3);
        Shoutcastradio_1615199583_321ad63ff0.clearInfoTask(this$0);
        this$0.trackInfoTitle = val$a.title;
        if (t != null)
        {
            this$0.trackInfoArtist = t.artist;
            this$0.trackInfoAlbum = t.album;
            this$0.trackInfoYear = t.year;
        }
        else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here, whatever the track info held.
        this$0.trackInfoShoutcast = ""; 
        this$0.trackInfoDescription = (val$a.description);
        Shoutcastradio_1615199583_321ad63ff0.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615199583_321ad63ff0.clearPendingItem(this$0);
        this$0.showDialog(2);
    }
}
