package com.mivorio.dev315366.app303886;

/**
 * Callback for the track info lookup of paramItem; it fills the track info fields and then shows
 * dialog 2.
 */
final class Shoutcastradio_1615202117_a1eff97d3f_TrackInfoCallback
  implements InfoCallback
{
  final Shoutcastradio_1615202117_a1eff97d3f this$0;
  final AudioItem paramItem;
  
  Shoutcastradio_1615202117_a1eff97d3f_TrackInfoCallback(Shoutcastradio_1615202117_a1eff97d3f paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.this$0 = paramShoutcastradio;
    this.paramItem = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is dismissed first, so it is gone before dialog 2 is shown.
    this.this$0.removeDialog(3);
    Shoutcastradio_1615202117_a1eff97d3f.clearInfoTask(this.this$0);
    this.this$0.trackInfoTitle = this.paramItem.title;
    // A null result still shows the dialog, using empty artist, album and year, with the title and
    // description taken from the item.
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.paramItem.description;
    Shoutcastradio_1615202117_a1eff97d3f.resetTrackInfoScroll(this.this$0);
    this.this$0.showingTrackInfo = true;
    Shoutcastradio_1615202117_a1eff97d3f.clearPendingItem(this.this$0);
    // showingTrackInfo is set before the dialog opens, so the outer class knows it is visible.
    this.this$0.showDialog(2);
  }
}
