/*
 * Hands fetched StreamData for the captured item to the activity's static showStreamInfo, and on
 * error stores the message in lastBadHtml for two codes only.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203780_66d3112b45_ItemStreamResultListener implements StreamFetcher.ResultListener {

  private Shoutcastradio_1615203780_66d3112b45 activity;
  private AudioItem item;

  Shoutcastradio_1615203780_66d3112b45_ItemStreamResultListener(final Shoutcastradio_1615203780_66d3112b45 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(final StreamData data) {
	  Shoutcastradio_1615203780_66d3112b45.showStreamInfo(activity, item, data);
  }

  @Override
  public final void onError(final String err, final int statusCode) {
    // Only keep the message for status codes -3 and -1
    if (statusCode == -3 || statusCode == -1) {
    	// Overwrites whatever an earlier error stored; other codes leave it in place.
    	activity.lastBadHtml = err;
   }
  }
}
