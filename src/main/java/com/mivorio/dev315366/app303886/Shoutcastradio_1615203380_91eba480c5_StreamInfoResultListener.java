/*
 * StreamInfoTask2 listener holding one activity and one AudioItem. A result is sent to the static
 * showStreamInfo, and an error may set lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203380_91eba480c5_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    
    // instance of outer object
    final Shoutcastradio_1615203380_91eba480c5 outer;
    final AudioItem item;

    Shoutcastradio_1615203380_91eba480c5_StreamInfoResultListener(Shoutcastradio_1615203380_91eba480c5 activity,
            AudioItem audioItem)
    {
         outer = activity;
         item = audioItem;
    }

    @Override
    public final void onResult(StreamInfo streamInfo)
    {
        // The item stored at construction travels with the StreamInfo, so the activity gets both
        // the item and its stream info in one call.
        Shoutcastradio_1615203380_91eba480c5.showStreamInfo(outer, item, streamInfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        // keep the text reported with these codes
        if (code == -3 || code == -1) {
            outer.lastBadHtml = html;
        }
    }
}
