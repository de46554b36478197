package com.mivorio.dev315366.app303886;

/**
 * Listener for the stream info of one item.
 */
final class Shoutcastradio_1615203819_7950423332_StreamInfoResultListener implements StreamInfoTask2.ResultListener {

      Shoutcastradio_1615203819_7950423332_StreamInfoResultListener(Shoutcastradio_1615203819_7950423332 activity, AudioItem item) {
         super();
         outer = activity;
         this.item = item;
      }

      @Override
      public final void onStreamInfo(StreamInfo streamInfo) {
         // Stream info is wrapped with StreamMetadata.of before it goes to showTrackInfo along
         // with the item.
         outer.showTrackInfo(item, StreamMetadata.of(streamInfo));
      }

      @Override
      public final void onError(String error, int resultCode) {
         // The default branch comes first but does nothing.
         switch (resultCode) {
            default: break;

            // Codes -3 and -1 carry the server's response text, which is kept in lastBad7Html; all
            // other error codes are ignored.
            case -3: case -1:
            outer.lastBad7Html = error;
      }
   }

   final AudioItem item;
   final Shoutcastradio_1615203819_7950423332 outer;
}
