/*
 * Turns a finished track-info lookup into the info dialog. It closes dialog 3 and drops the
 * activity's info task. It then copies the item's title and description, and the result's artist,
 * album and year, into the activity's trackInfo fields. Finally it sets showingTrackInfo, clears
 * the pending item and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203819_7950423332_TrackInfoCallback implements InfoCallback {

      Shoutcastradio_1615203819_7950423332_TrackInfoCallback(Shoutcastradio_1615203819_7950423332 activity, AudioItem item) {
         super();
         outer = activity;
         this.item = item;
      }

   @Override
   public final void onTrackInfo(TrackInfo result) {
      outer.removeDialog(3);
      outer.clearInfoTask();
      outer.trackInfoTitle = item.title;
      if (result != null) {
         outer.trackInfoArtist = result.artist;
         outer.trackInfoAlbum = result.album;
         outer.trackInfoYear = result.year;
      } else {
         outer.trackInfoArtist = "";
         outer.trackInfoAlbum = "";
         outer.trackInfoYear = "";
      }
      outer.trackInfoShoutcast = "";
      outer.trackInfoDescription = item.description;
      outer.resetTrackInfoScroll();
      outer.showingTrackInfo = true;
      outer.clearPendingItem();
      outer.showDialog(2);
   }

   final AudioItem item;
   final Shoutcastradio_1615203819_7950423332 outer;
}
