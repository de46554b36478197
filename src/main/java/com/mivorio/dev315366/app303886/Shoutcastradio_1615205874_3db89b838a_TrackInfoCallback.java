/*
 * Fills the owner's track-info fields when a TrackInfo lookup for one AudioItem returns, then
 * opens dialog 2. Title and description always come from the item; artist, album and year come
 * from the lookup.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205874_3db89b838a_TrackInfoCallback implements InfoCallback {
  final Shoutcastradio_1615205874_3db89b838a outer;
  final AudioItem item;
  Shoutcastradio_1615205874_3db89b838a_TrackInfoCallback(Shoutcastradio_1615205874_3db89b838a activity, final AudioItem audioItem) {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    // Dialog 3 is removed before any field changes, and dialog 2 is shown only at the end, once
    // every field is set.
    outer.removeDialog(3);
    outer.clearInfoTask();
    outer.mTrackInfoTitle = item.title;
    if(info != null) {
      outer.mTrackInfoArtist = info.artist;
      outer.mTrackInfoAlbum = info.album;
      outer.mTrackInfoYear = info.year;
    }
    else {
      outer.mTrackInfoArtist = "";
      outer.mTrackInfoAlbum = "";
      outer.mTrackInfoYear = "";
    }
    outer.mTrackInfoShoutcast = "";
    outer.mTrackInfoDescription = item.description;
    outer.resetTrackInfoScroll();
    outer.mShowingTrackInfo = true;
    outer.clearPendingItem();
    outer.showDialog(2);
  }

}
