/*
 * Runnable that shows dialog 2 for one AudioItem with no looked-up metadata. It blanks artist,
 * album, year and trackInfoShoutcast and takes the title and description from the item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203408_a59eab105a_ShowEmptyTrackInfoRunnable implements Runnable
{
  Shoutcastradio_1615203408_a59eab105a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203408_a59eab105a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // pendingTask and pendingAudioItem are both nulled before any field is written.
    activity.pendingTask = null;
    activity.pendingAudioItem = null;
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }

  final Shoutcastradio_1615203408_a59eab105a activity;
  final AudioItem item;
}
