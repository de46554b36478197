/*
 * Listener that forwards a StreamInfo for one item to the activity's static showStreamInfo, and
 * keeps a status message for two codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201592_25914bff4f_StreamInfoResultListener
  implements StreamInfoTask2.ResultListener
{
  final Shoutcastradio_1615201592_25914bff4f outer;
  final AudioItem item;

  Shoutcastradio_1615201592_25914bff4f_StreamInfoResultListener(Shoutcastradio_1615201592_25914bff4f outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStatusMessage(String message, int code)
  {
    // Only -3 and -1 store the message in streamStatusMessage; other codes leave it as it was.
    if ((code == -3) || (code == -1))
      this.outer.streamStatusMessage = message;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    Shoutcastradio_1615201592_25914bff4f.showStreamInfo(this.outer, this.item, streamInfo);
  }
}
