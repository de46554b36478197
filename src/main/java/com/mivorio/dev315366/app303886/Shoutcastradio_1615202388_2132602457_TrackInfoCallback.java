/*
 * Handles the result of a track info lookup for one AudioItem. It closes dialog 3, writes the
 * activity's track info fields and opens dialog 2. The title and description always come from the
 * item, while artist, album and year come from the lookup.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202388_2132602457_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615202388_2132602457 activity;
  final AudioItem item;

  Shoutcastradio_1615202388_2132602457_TrackInfoCallback(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    this.activity.infoTask = null;
    this.activity.trackInfoTitle = this.item.title;
    // A null result still opens dialog 2, with artist, album and year set to empty strings so no
    // values from a previous track remain.
    if (trackInfo != null) {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoYear = trackInfo.year;
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // pendingItem is cleared only after every field is written, just before dialog 2 is shown.
    this.activity.pendingItem = null;
    this.activity.showDialog(2);
  }
}
