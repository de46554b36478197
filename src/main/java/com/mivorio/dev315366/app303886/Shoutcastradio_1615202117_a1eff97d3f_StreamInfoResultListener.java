package com.mivorio.dev315366.app303886;

/**
 * Callback for resolving the stream of the item; a resolved stream is handed back to the outer
 * activity.
 */
final class Shoutcastradio_1615202117_a1eff97d3f_StreamInfoResultListener
  implements StreamInfoTask2.ResolveListener
{
  final Shoutcastradio_1615202117_a1eff97d3f activity;
  final AudioItem item;
  
  Shoutcastradio_1615202117_a1eff97d3f_StreamInfoResultListener(Shoutcastradio_1615202117_a1eff97d3f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String source, int code)
  {
    // Only for error codes -3 and -1 is the text kept as lastBadHtml; other errors are ignored
    // here.
    if ((code == -3) || (code == -1)) {
      // A later -3 or -1 error replaces text kept earlier.
      this.activity.lastBadHtml = source;
    }
  }
  
  @Override
  public final void onResolved(StreamInfo streamInfo)
  {
    // The item captured at construction goes with the result, through the activity's static
    // showStreamInfo.
    Shoutcastradio_1615202117_a1eff97d3f.showStreamInfo(this.activity, this.item, streamInfo);
  }
}
