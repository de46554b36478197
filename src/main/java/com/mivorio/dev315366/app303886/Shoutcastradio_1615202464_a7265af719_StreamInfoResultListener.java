package com.mivorio.dev315366.app303886;

/**
 * Listener for StreamInfoTask2 bound to one AudioItem: onResolved forwards the StreamInfo and that
 * item to the activity's showTrackInfo.
 */
final class Shoutcastradio_1615202464_a7265af719_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
   final Shoutcastradio_1615202464_a7265af719 activity;
   final AudioItem item;
   
   Shoutcastradio_1615202464_a7265af719_StreamInfoResultListener(Shoutcastradio_1615202464_a7265af719 activity_, AudioItem item_) {
      this.activity = activity_;
      this.item = item_;
   }
   
   @Override
   public final void onResolved(StreamInfo info) {
      activity.showTrackInfo(item, info);
   }
   
   @Override
   public final void onError(String html, int responseStatus) {
      // Codes -3 and -1 store the html in lastBadHtml; for any other status, the earlier value is
      // kept.
      if (responseStatus == -3 || responseStatus == -1) {
         activity.lastBadHtml = html;
      }
   }
}
