package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206214_482b09a949_StreamInfoResultListener implements StreamInfoTask2.ResultListener
{

    final Shoutcastradio_1615206214_482b09a949 activity;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        // Passes the stream info for the captured item to the activity's display routine.
        activity.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 store the message; other codes are ignored.
        if (i == -3 || i == -1)
        {
            activity.lastBadHtml = s;
        }
    }

    Shoutcastradio_1615206214_482b09a949_StreamInfoResultListener(Shoutcastradio_1615206214_482b09a949 activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
