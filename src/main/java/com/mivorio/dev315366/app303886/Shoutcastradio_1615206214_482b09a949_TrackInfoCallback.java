package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206214_482b09a949_TrackInfoCallback implements InfoCallback
{

    final Shoutcastradio_1615206214_482b09a949 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Removes dialog 3 and the controls overlay before the info fields are filled and dialog 2
        // is shown.
        this$0.removeDialog(3);
        Shoutcastradio_1615206214_482b09a949.clearInfoTask(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result still shows the dialog, with empty artist, album and year, so no field
        // keeps the previous item's values.
        if (trackinfo != null)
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
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // Runs after the info fields are set, so the player screen is configured with the new
        // values.
        Shoutcastradio_1615206214_482b09a949.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615206214_482b09a949.clearPendingItem(this$0);
        this$0.showDialog(2);
    }

    Shoutcastradio_1615206214_482b09a949_TrackInfoCallback(Shoutcastradio_1615206214_482b09a949 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
