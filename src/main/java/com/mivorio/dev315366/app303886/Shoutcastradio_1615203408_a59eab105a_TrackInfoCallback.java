/*
 * Callback that fills the activity's track info fields from one AudioItem plus an optional
 * TrackInfo and shows dialog 2. It first removes dialog 3 and nulls pendingTask, and it resets
 * trackInfoScrollY to 0 before setting showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203408_a59eab105a_TrackInfoCallback implements InfoCallback
{
  Shoutcastradio_1615203408_a59eab105a_TrackInfoCallback(Shoutcastradio_1615203408_a59eab105a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    activity.removeDialog(3);
    activity.pendingTask = null;
    activity.trackInfoTitle = item.title;
    // A null info leaves artist, album and year as empty strings instead of null.
    // trackInfoShoutcast is emptied on both branches.
    if (info != null)
    {
      activity.trackInfoArtist = info.artist;
      activity.trackInfoAlbum = info.album;
      activity.trackInfoYear = info.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The pending item is cleared after the fields are filled here, whereas the fallback runnable
    // clears it before filling them.
    activity.pendingAudioItem = null;
    activity.showDialog(2);
  }

  final Shoutcastradio_1615203408_a59eab105a activity;
  final AudioItem item;
}
