/*
 * Resolve listener for one activity and item. On success it wraps the StreamInfo with
 * ShoutcastInfo.of and passes the wrapped value, with the item, to showTrackInfo. On failure it
 * stores the html text in lastBadHtml, but only for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205827_92d389af66_StreamInfoResultListener
  implements StreamResolver.ResolveListener
{
  final Shoutcastradio_1615205827_92d389af66 outer;
  final AudioItem item;

  Shoutcastradio_1615205827_92d389af66_StreamInfoResultListener(Shoutcastradio_1615205827_92d389af66 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onResolveFailed(String html, int errorCode)
  {
    if ((errorCode == -3) || (errorCode == -1))
      this.outer.lastBadHtml = html;
  }

  @Override
  public final void onResolved(StreamInfo streamInfo)
  {
    this.outer.showTrackInfo(this.item, ShoutcastInfo.of(streamInfo));
  }
}
