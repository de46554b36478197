/*
 * Copies a TrackInfo result for one AudioItem into the activity's trackInfo fields and opens
 * dialog 2; title and description always come from the item, and shoutcast is always blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202287_73392f6a64_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202287_73392f6a64 activity;
    final AudioItem item;

    Shoutcastradio_1615202287_73392f6a64_TrackInfoCallback(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
      activity.removeDialog(3);
      // The info task is cleared right after dialog 3 closes, before any field is written.
      Shoutcastradio_1615202287_73392f6a64.clearInfoTask(activity);
      activity.trackInfoTitle = item.title;
      // With a null result, artist, album and year become empty strings, so the dialog shows only
      // the item's own title and description.
      if (trackInfo != null)
      {
        activity.trackInfoArtist = trackInfo.artist;
        activity.trackInfoAlbum = trackInfo.album;
        activity.trackInfoYear = trackInfo.year;
      } else
      {
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      Shoutcastradio_1615202287_73392f6a64.resetTrackInfoScroll(activity);
      // Set before clearPendingItem is called, in contrast to ShowTrackInfoTask, which calls it
      // before filling the fields.
      activity.trackInfoShowing = true;
      Shoutcastradio_1615202287_73392f6a64.clearPendingItem(activity);
      activity.showDialog(2);
    }
}
