/*
 * Called with a loaded track-info result. It removes dialog 3 and clears the info task, then fills
 * the activity's fields: the title and description come from the item, and artist, album and year
 * come from the result. The shoutcast field is blanked, showingTrackInfo is set, and the pending
 * item is cleared before dialog 2 is shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205827_92d389af66_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615205827_92d389af66 outer;
  final AudioItem item;

  Shoutcastradio_1615205827_92d389af66_TrackInfoCallback(Shoutcastradio_1615205827_92d389af66 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1615205827_92d389af66.clearInfoTask(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    // When the result is null, the three fields become empty strings, so no values from a previous
    // item remain.
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    Shoutcastradio_1615205827_92d389af66.resetTrackInfoScroll(this.outer);
    this.outer.showingTrackInfo = true;
    // The pending item is cleared only after the dialog state is ready, just before the dialog is
    // requested.
    Shoutcastradio_1615205827_92d389af66.clearPendingItem(this.outer);
    this.outer.showDialog(2);
  }
}
