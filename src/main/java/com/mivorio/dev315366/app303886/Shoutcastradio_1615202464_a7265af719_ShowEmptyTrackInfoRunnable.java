/*
 * Runnable that replaces dialog 3 with dialog 2 and fills the activity's track info with the
 * AudioItem's title and description. Artist, album, year and shoutcast are left empty.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202464_a7265af719_ShowEmptyTrackInfoRunnable implements Runnable {
   final Shoutcastradio_1615202464_a7265af719 activity;
   final AudioItem item;
   
   Shoutcastradio_1615202464_a7265af719_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202464_a7265af719 activity_, AudioItem item_) {
      this.activity = activity_;
      this.item = item_;
   }
   
   @Override
   public final void run() {
      activity.removeDialog(3);
      // saveScrollPosition and restoreScrollPosition run back to back, before any track info field
      // is changed.
      activity.saveScrollPosition();
      activity.restoreScrollPosition();
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      // updateNowPlaying is called after all six track info fields are assigned.
      activity.updateNowPlaying();
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }
}
