/*
 * Shows the track-info dialog for the captured item once a lookup returns. Dialog 3 is removed,
 * the info task is cleared, title and description come from the item, artist, album and year come
 * from the result, and dialog 2 is opened last.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203780_66d3112b45_ItemTrackInfoCallback implements InfoCallback {

  private Shoutcastradio_1615203780_66d3112b45 activity;
  private AudioItem item;

  Shoutcastradio_1615203780_66d3112b45_ItemTrackInfoCallback(final Shoutcastradio_1615203780_66d3112b45 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo item_ti) {
    activity.removeDialog(3);
    Shoutcastradio_1615203780_66d3112b45.clearInfoTask(activity);

    // Fill in the track details from the result.
    activity.trackInfoTitle = item.title;
    // A null result is handled by emptying the three fields rather than failing.
    if (item_ti != null) {
      activity.trackInfoArtist = item_ti.artist;
      activity.trackInfoAlbum = item_ti.album;
      activity.trackInfoYear = item_ti.year;
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // The stream status is always blank; nothing here supplies it.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;

    Shoutcastradio_1615203780_66d3112b45.resetTrackInfoScroll(activity);
    // Set before clearPendingItem, which runs just ahead of showDialog(2).
    activity.showingTrackInfo = true;
    Shoutcastradio_1615203780_66d3112b45.clearPendingItem(activity);
    activity.showDialog(2);
  }
}
