/*
 * Forwards the result of a stream-info lookup for one AudioItem to the owner's showTrackInfo. On
 * error, only the codes -3 and -1 keep the returned HTML in mLastBadHtml, replacing any earlier
 * value; other codes are dropped.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205874_3db89b838a_StreamInfoResultListener implements StreamInfoLoader.ResultListener {
  final Shoutcastradio_1615205874_3db89b838a outer;
  final AudioItem item;
  Shoutcastradio_1615205874_3db89b838a_StreamInfoResultListener(Shoutcastradio_1615205874_3db89b838a activity, final AudioItem audioItem) {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onResult(final StreamInfo streamInfo) {
    outer.showTrackInfo(item, streamInfo);
  }

  @Override
  public final void onError(final String html, final int responseCode) {
    if(responseCode == -3 || responseCode == -1) {
      outer.mLastBadHtml = html;
    }
  }

}
