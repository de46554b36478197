/*
 * Shows dialog 2 for the captured item with only its title and description, after removing dialog
 * 3 and clearing the activity's info task and pending item. Artist, album, year and shoutcast text
 * become empty.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203819_7950423332_ShowEmptyTrackInfoRunnable implements Runnable {
   Shoutcastradio_1615203819_7950423332_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203819_7950423332 activity, AudioItem item) {
         super();
         outer = activity;
         this.item = item;
      }

      @Override
      public final void run() {
         outer.removeDialog(3);
         outer.clearInfoTask();
         outer.clearPendingItem();
         outer.trackInfoTitle = item.title;
         outer.trackInfoArtist = "";
         outer.trackInfoAlbum = "";
         outer.trackInfoYear = "";
         outer.trackInfoShoutcast = "";
         outer.trackInfoDescription = item.description;
         // Runs after all six text fields are set.
         outer.resetTrackInfoScroll();
         outer.showingTrackInfo = true;
         outer.showDialog(2);
      }
   final AudioItem item;
   final Shoutcastradio_1615203819_7950423332 outer;
}
