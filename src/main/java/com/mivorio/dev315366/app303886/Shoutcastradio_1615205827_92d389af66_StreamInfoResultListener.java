package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205827_92d389af66_StreamInfoResultListener
  implements StreamResolver.ResolveListener
{
  final Shoutcastradio_1615205827_92d389af66 outer;
  final AudioItem item;

  Shoutcastradio_1615205827_92d389af66_StreamInfoResultListener(Shoutcastradio_1615205827_92d389af66 paramShoutcastradio_1615205827_92d389af66, AudioItem paramAudioItem)
  {
    this.outer = paramShoutcastradio_1615205827_92d389af66;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResolveFailed(String paramString, int paramInt)
  {
    // Only failure codes -3 and -1 keep the returned text; other failures leave lastBadHtml
    // unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      this.outer.lastBadHtml = paramString;
  }

  @Override
  public final void onResolved(StreamInfo paramStreamInfo)
  {
    // The item and the resolved stream info go to the owning screen to be shown.
    this.outer.showTrackInfo(this.item, ShoutcastInfo.of(paramStreamInfo));
  }
}
