/*
 * Opens dialog 2 for one AudioItem with empty track details: after closing dialog 3 and clearing
 * the info task and pending item, it takes title and description from the item, blanks artist,
 * album, year and shoutcast, resets the scroll and sets trackInfoShowing.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202287_73392f6a64_ShowTrackInfoTask
    implements Runnable
{

    Shoutcastradio_1615202287_73392f6a64_ShowTrackInfoTask(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void run()
    {
      activity.removeDialog(3);
      // Here clearPendingItem runs before the fields are set and before trackInfoShowing becomes
      // true.
      Shoutcastradio_1615202287_73392f6a64.clearInfoTask(activity);
      Shoutcastradio_1615202287_73392f6a64.clearPendingItem(activity);
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      Shoutcastradio_1615202287_73392f6a64.resetTrackInfoScroll(activity);
      activity.trackInfoShowing = true;
      activity.showDialog(2);
    }

    /**
     * Both fields are set once by the constructor and read when run executes.
     */
    final Shoutcastradio_1615202287_73392f6a64 activity;
    final AudioItem item;
}
