/*
 * StreamInfoLoader.StreamInfoCallback for one AudioItem. onResult passes the item and StreamInfo
 * to the activity's applyTrackInfo. onError stores the message in lastBadHtml only for code -3 or
 * -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203408_a59eab105a_StreamInfoResultListener implements StreamInfoLoader.StreamInfoCallback
{
  Shoutcastradio_1615203408_a59eab105a_StreamInfoResultListener(Shoutcastradio_1615203408_a59eab105a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(StreamInfo info)
  {
    activity.applyTrackInfo(item, info);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
    {
      activity.lastBadHtml = message;
    }
  }

  final Shoutcastradio_1615203408_a59eab105a activity;
  final AudioItem item;
}
