package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202287_73392f6a64_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202287_73392f6a64 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615202287_73392f6a64_TrackInfoCallback(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item) {
      this$0 = activity;
      val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
      // Dialog 3 is taken down before dialog 2 is shown at the end.
      this$0.removeDialog(3);
      Shoutcastradio_1615202287_73392f6a64.clearInfoTask(this$0);
      this$0.trackInfoTitle = val$item.title;
      // A null result still opens the dialog, with artist, album and year left blank.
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
      Shoutcastradio_1615202287_73392f6a64.resetTrackInfoScroll(this$0);
      // Set before clearPendingItem is called, in contrast to ShowTrackInfoTask, which calls it
      // before filling the fields.
      this$0.trackInfoShowing = true;
      Shoutcastradio_1615202287_73392f6a64.clearPendingItem(this$0);
      this$0.showDialog(2);
    }
}
