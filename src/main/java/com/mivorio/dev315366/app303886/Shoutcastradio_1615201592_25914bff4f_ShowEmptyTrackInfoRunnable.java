/*
 * Runnable that shows dialog 2 for an item without fetched data. It removes dialog 3, clears the
 * info task and pending item, sets the title and description from the item, and blanks artist,
 * album, genre and comment.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201592_25914bff4f_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615201592_25914bff4f outer;
  final AudioItem item;

  Shoutcastradio_1615201592_25914bff4f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615201592_25914bff4f outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1615201592_25914bff4f.clearInfoTask(this.outer);
    Shoutcastradio_1615201592_25914bff4f.clearPendingItem(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoGenre = "";
    this.outer.trackInfoComment = "";
    this.outer.trackInfoDescription = this.item.description;
    Shoutcastradio_1615201592_25914bff4f.resetTrackInfoScroll(this.outer);
    // trackInfoReady is set to true after the scroll reset and before showDialog(2).
    this.outer.trackInfoReady = true;
    this.outer.showDialog(2);
  }
}
