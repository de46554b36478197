/*
 * Routes a StreamInfoTask2 outcome for one AudioItem to the activity, showing a result through the
 * static showStreamInfo with that item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202287_73392f6a64_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615202287_73392f6a64 activity;
    final AudioItem item;

    Shoutcastradio_1615202287_73392f6a64_StreamInfoResultListener(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onResult(StreamInfo streamInfo)
    {
      Shoutcastradio_1615202287_73392f6a64.showStreamInfo(activity, item, streamInfo);
    }

    @Override
    public final void onError(String source, int code)
    {
      // Only codes -3 and -1 record the source in lastBadHtml; any other code leaves it as it was.
      if (code == -3 || code == -1)
        activity.lastBadHtml = source;
    }
}
