/*
 * Handles a track info lookup result for one AudioItem. It closes dialog 3, writes the activity's
 * track info fields, calls updateNowPlaying and opens dialog 2. The title and description come
 * from the item, and artist, album and year come from the lookup.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202464_a7265af719_TrackInfoCallback implements InfoCallback {
   final Shoutcastradio_1615202464_a7265af719 activity;
   final AudioItem item;
   
   Shoutcastradio_1615202464_a7265af719_TrackInfoCallback(Shoutcastradio_1615202464_a7265af719 activity_, AudioItem item_) {
      this.activity = activity_;
      this.item = item_;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo info) {
      activity.removeDialog(3);
      // The scroll position is saved here before the fields change and restored only after
      // showingTrackInfo is set.
      activity.saveScrollPosition();
      activity.trackInfoTitle = item.title;
      // With a null info, artist, album and year become empty strings, so nothing from the
      // previous track carries over.
      if (info != null) {
         activity.trackInfoArtist = info.artist;
         activity.trackInfoAlbum = info.album;
         activity.trackInfoYear = info.year;
      } else {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      activity.updateNowPlaying();
      activity.showingTrackInfo = true;
      activity.restoreScrollPosition();
      activity.showDialog(2);
   }
}
