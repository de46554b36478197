/*
 * Listener handed to a StreamInfoTask2 that passes a successful StreamInfo, together with the
 * AudioItem it was created for, to the activity's showTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202388_2132602457_StreamInfoResultListener
  implements StreamInfoTask2.ResultListener
{
  final Shoutcastradio_1615202388_2132602457 activity;
  final AudioItem item;

  Shoutcastradio_1615202388_2132602457_StreamInfoResultListener(Shoutcastradio_1615202388_2132602457 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void onError(String html, int code) {
    // Only codes -3 and -1 store the html in lastBadHtml; any other code is ignored and the
    // earlier value stays.
    if ((code == -3) || (code == -1)) {
      this.activity.lastBadHtml = html;
    }
  }
  @Override
  public final void onResult(StreamInfo streamInfo) {
    this.activity.showTrackInfo(this.item, streamInfo);
  }
}
