/*
 * Opens dialog 2 for an AudioItem with no fetched track data. It removes dialog 3, calls the
 * static helpers clearInfoTask and clearPendingItem, and copies the item's title and description.
 * It blanks artist, album, year and shoutcast, then calls resetTrackInfoScroll and sets
 * showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202117_a1eff97d3f_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615202117_a1eff97d3f activity;
  final AudioItem item;
  
  Shoutcastradio_1615202117_a1eff97d3f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202117_a1eff97d3f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1615202117_a1eff97d3f.clearInfoTask(this.activity);
    Shoutcastradio_1615202117_a1eff97d3f.clearPendingItem(this.activity);
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    Shoutcastradio_1615202117_a1eff97d3f.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
