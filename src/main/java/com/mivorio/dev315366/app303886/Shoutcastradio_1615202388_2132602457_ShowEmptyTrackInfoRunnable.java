/*
 * Runnable that replaces dialog 3 with dialog 2 and fills the activity's track info from the
 * AudioItem alone. The title and description come from the item, and artist, album, year and
 * shoutcast are blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202388_2132602457_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615202388_2132602457 activity;
  final AudioItem item;

  Shoutcastradio_1615202388_2132602457_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dropping infoTask and pendingItem here, along with resetting the scroll to 0, leaves no
    // lookup or item from an earlier request attached when dialog 2 opens.
    this.activity.infoTask = null;
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
