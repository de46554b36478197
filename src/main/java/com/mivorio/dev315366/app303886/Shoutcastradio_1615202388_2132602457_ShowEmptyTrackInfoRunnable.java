package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the item's own title and description with every other field left empty.
 */
final class Shoutcastradio_1615202388_2132602457_ShowEmptyTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615202388_2132602457 this$0;
  final AudioItem val$item;

  Shoutcastradio_1615202388_2132602457_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.infoTask = null;
    this.this$0.pendingItem = null;
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.trackInfoScrollY = 0;
    this.this$0.showingTrackInfo = true;
    // The fields are filled before showDialog so the dialog is built from this item's text.
    this.this$0.showDialog(2);
  }
}
