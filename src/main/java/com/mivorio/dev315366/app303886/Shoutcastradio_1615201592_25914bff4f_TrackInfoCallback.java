/*
 * Callback that removes dialog 3, clears the info task, and fills the activity's track-info fields
 * from one item and its TrackInfo. It then sets trackInfoReady, clears the pending item and shows
 * dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201592_25914bff4f_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615201592_25914bff4f outer;
  final AudioItem item;

  Shoutcastradio_1615201592_25914bff4f_TrackInfoCallback(Shoutcastradio_1615201592_25914bff4f outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1615201592_25914bff4f.clearInfoTask(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    // A null result blanks artist, album and genre; otherwise they are copied from the result.
    // trackInfoComment is emptied on both paths.
    if (trackInfo == null)
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoGenre = "";
    }
    else
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoGenre = trackInfo.genre;
    }
    this.outer.trackInfoComment = "";
    this.outer.trackInfoDescription = this.item.description;
    Shoutcastradio_1615201592_25914bff4f.resetTrackInfoScroll(this.outer);
    this.outer.trackInfoReady = true;
    Shoutcastradio_1615201592_25914bff4f.clearPendingItem(this.outer);
    this.outer.showDialog(2);
  }
}
