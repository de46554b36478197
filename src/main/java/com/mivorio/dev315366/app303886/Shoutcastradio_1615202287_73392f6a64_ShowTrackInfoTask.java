package com.mivorio.dev315366.app303886;

/**
 * Opens the track info dialog with only the item's own title and description, with no lookup
 * result.
 */
final class Shoutcastradio_1615202287_73392f6a64_ShowTrackInfoTask
    implements Runnable
{

    Shoutcastradio_1615202287_73392f6a64_ShowTrackInfoTask(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item)
    {
      this$0 = activity;
      val$item = item;
    }

    @Override
    public final void run()
    {
      this$0.removeDialog(3);
      // Here clearPendingItem runs before the fields are set and before trackInfoShowing becomes
      // true.
      Shoutcastradio_1615202287_73392f6a64.clearInfoTask(this$0);
      Shoutcastradio_1615202287_73392f6a64.clearPendingItem(this$0);
      this$0.trackInfoTitle = val$item.title;
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
      this$0.trackInfoShoutcast = "";
      this$0.trackInfoDescription = val$item.description;
      Shoutcastradio_1615202287_73392f6a64.resetTrackInfoScroll(this$0);
      // Set just before showDialog so the flag is already true when dialog 2 is requested.
      this$0.trackInfoShowing = true;
      this$0.showDialog(2);
    }

    final Shoutcastradio_1615202287_73392f6a64 this$0;
    final AudioItem val$item;
}
