/*
 * Shows dialog 2 for an item using only the item's own title and description. It removes dialog 3
 * and clears the info task and pending item before writing the fields. Artist, album, year and
 * shoutcast are blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205827_92d389af66_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  /**
   * The activity every step of run reads and writes; it is passed to the static helpers as their
   * argument.
   */
  final Shoutcastradio_1615205827_92d389af66 outer;
  final AudioItem item;

  Shoutcastradio_1615205827_92d389af66_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205827_92d389af66 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1615205827_92d389af66.clearInfoTask(this.outer);
    Shoutcastradio_1615205827_92d389af66.clearPendingItem(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    Shoutcastradio_1615205827_92d389af66.resetTrackInfoScroll(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
