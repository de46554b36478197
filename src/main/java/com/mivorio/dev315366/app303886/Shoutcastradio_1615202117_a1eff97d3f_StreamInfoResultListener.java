package com.mivorio.dev315366.app303886;

/**
 * Callback for resolving the stream of paramItem; a resolved stream is handed back to the outer
 * activity.
 */
final class Shoutcastradio_1615202117_a1eff97d3f_StreamInfoResultListener
  implements StreamInfoTask2.ResolveListener
{
  final Shoutcastradio_1615202117_a1eff97d3f activity;
  final AudioItem paramItem;
  
  Shoutcastradio_1615202117_a1eff97d3f_StreamInfoResultListener(Shoutcastradio_1615202117_a1eff97d3f paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradio;
    this.paramItem = paramAudioItem;
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only for error codes -3 and -1 is the text kept as lastBadHtml; other errors are ignored
    // here.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.activity.lastBadHtml = paramString;
    }
  }
  
  @Override
  public final void onResolved(StreamInfo paramStreamInfo)
  {
    Shoutcastradio_1615202117_a1eff97d3f.showStreamInfo(this.activity, this.paramItem, paramStreamInfo);
  }
}
