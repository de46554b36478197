package com.mivorio.dev315366.app303886;

/**
 * Result listener for stream info fetched for one item of the activity.
 */
final class Shoutcastradio_1615202198_71b721804d_StreamInfoResultListener
    implements StreamInfoTask2.ResultListener
{
    final Shoutcastradio_1615202198_71b721804d activity;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        activity.onTrackInfoFetched(item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // keep the response text for these error codes
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    Shoutcastradio_1615202198_71b721804d_StreamInfoResultListener(Shoutcastradio_1615202198_71b721804d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
