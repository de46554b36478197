package com.mivorio.dev315366.app303886;

/**
 * Fills the track-info fields and shows dialog 2. A null info shows empty artist, album and year.
 */
final class Shoutcastradio_1615205874_3db89b838a$16 implements InfoCallback {
  final Shoutcastradio_1615205874_3db89b838a outer;
  final AudioItem item;
  Shoutcastradio_1615205874_3db89b838a$16(Shoutcastradio_1615205874_3db89b838a activity, final AudioItem audioItem) {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    // Dialog 3 is removed before dialog 2 is shown.
    outer.removeDialog(3);
    outer.prepareToShowTrackInfo();
    outer.trackInfoTitle = item.title;
    if(info != null) {
      outer.trackInfoArtist = info.artist;
      outer.trackInfoAlbum = info.album;
      outer.trackInfoYear = info.year;
    }
    else {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.reveal();
    outer.showingTrackInfo = true;
    // Stream info is cleared because this dialog shows track data only.
    outer.removeStreamInfo();
    outer.showDialog(2);
  }

}
