package com.mivorio.dev315366.app303886;

/**
 * Callback that fills the activity's track info fields for one item and shows the info dialog.
 */
final class Shoutcastradio_1615202388_2132602457_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615202388_2132602457 this$0;
  final AudioItem val$item;

  Shoutcastradio_1615202388_2132602457_TrackInfoCallback(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
    this.this$0.removeDialog(3);
    this.this$0.infoTask = null;
    this.this$0.trackInfoTitle = this.val$item.title;
    // With no track info, the fields are cleared so text from an earlier item is not shown.
    if (trackInfo != null) {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    } else {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.trackInfoScrollY = 0;
    this.this$0.showingTrackInfo = true;
    this.this$0.pendingItem = null;
    this.this$0.showDialog(2);
  }
}
