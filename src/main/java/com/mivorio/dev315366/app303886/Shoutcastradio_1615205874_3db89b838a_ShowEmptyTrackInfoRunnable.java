/*
 * Opens dialog 2 for an item without lookup data. The activity's m-prefixed fields are written and
 * its instance helpers called directly. After dialog 3 is removed and the info task and pending
 * item are cleared, only the title and description come from the item; the other fields are
 * emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205874_3db89b838a_ShowEmptyTrackInfoRunnable implements Runnable {
  final Shoutcastradio_1615205874_3db89b838a outer;
  final AudioItem item;
  Shoutcastradio_1615205874_3db89b838a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205874_3db89b838a activity, final AudioItem audioItem) {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    outer.clearInfoTask();
    outer.clearPendingItem();
    outer.mTrackInfoTitle = item.title;
    outer.mTrackInfoArtist = "";
    outer.mTrackInfoAlbum = "";
    outer.mTrackInfoYear = "";
    outer.mTrackInfoShoutcast = "";
    outer.mTrackInfoDescription = item.description;
    outer.resetTrackInfoScroll();
    // The flag is raised after the scroll reset and before showDialog(2).
    outer.mShowingTrackInfo = true;
    outer.showDialog(2);
  }

}
