package com.mivorio.dev315366.app303886;

/**
 * Listener for a stream info request made for one audio item.
 */
final class Shoutcastradio_1615202388_2132602457_StreamInfoResultListener
  implements StreamInfoTask2.ResultListener
{
  final Shoutcastradio_1615202388_2132602457 this$0;
  final AudioItem val$item;

  Shoutcastradio_1615202388_2132602457_StreamInfoResultListener(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  @Override
  public final void onError(String html, int assignedId) {
    // Only error ids -3 and -1 keep the returned HTML; other errors leave lastBadHtml unchanged.
    if ((assignedId == -3) || (assignedId == -1)) {
      this.this$0.lastBadHtml = html;
    }
  }
  @Override
  public final void onResult(StreamInfo streamInfo) {
    this.this$0.showTrackInfo(this.val$item, streamInfo);
  }
}
