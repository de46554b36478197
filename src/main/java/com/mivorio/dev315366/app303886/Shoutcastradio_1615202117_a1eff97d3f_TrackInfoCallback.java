/*
 * Applies a track info lookup result for one AudioItem to the activity. Dialog 3 is removed and
 * clearInfoTask is called first. The title and description come from the item, and artist, album
 * and year from the TrackInfo. resetTrackInfoScroll then runs, showingTrackInfo is set, and
 * clearPendingItem is called just before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

/**
 * Callback for the track info lookup of the item; it fills the track info fields and then shows
 * dialog 2.
 */
final class Shoutcastradio_1615202117_a1eff97d3f_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615202117_a1eff97d3f activity;
  final AudioItem item;
  
  Shoutcastradio_1615202117_a1eff97d3f_TrackInfoCallback(Shoutcastradio_1615202117_a1eff97d3f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1615202117_a1eff97d3f.clearInfoTask(this.activity);
    this.activity.trackInfoTitle = this.item.title;
    // When trackInfo is null the dialog still opens, with empty strings for artist, album and
    // year.
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    Shoutcastradio_1615202117_a1eff97d3f.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    Shoutcastradio_1615202117_a1eff97d3f.clearPendingItem(this.activity);
    this.activity.showDialog(2);
  }
}
