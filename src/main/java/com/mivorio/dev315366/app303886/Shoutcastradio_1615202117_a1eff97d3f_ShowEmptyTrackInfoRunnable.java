package com.mivorio.dev315366.app303886;

/**
 * Fallback when no track info is available: shows dialog 2 with only the item's title and
 * description, and the other fields empty.
 */
final class Shoutcastradio_1615202117_a1eff97d3f_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615202117_a1eff97d3f this$0;
  final AudioItem paramItem;
  
  Shoutcastradio_1615202117_a1eff97d3f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202117_a1eff97d3f paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.this$0 = paramShoutcastradio;
    this.paramItem = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Shoutcastradio_1615202117_a1eff97d3f.clearInfoTask(this.this$0);
    Shoutcastradio_1615202117_a1eff97d3f.clearPendingItem(this.this$0);
    this.this$0.trackInfoTitle = this.paramItem.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.paramItem.description;
    Shoutcastradio_1615202117_a1eff97d3f.resetTrackInfoScroll(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
