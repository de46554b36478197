/*
 * Links a StreamInfoTask2 request for one AudioItem to the activity. onStreamInfo passes the item
 * and StreamInfo to onTrackInfoFetched, and onError copies source into lastBadHtml only for codes
 * -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202198_71b721804d_StreamInfoResultListener
    implements StreamInfoTask2.ResultListener
{
    final Shoutcastradio_1615202198_71b721804d activity;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        activity.onTrackInfoFetched(item, streamInfo);
    }

    @Override
    public final void onError(String source, int code)
    {
        // keep the response text for these error codes
        if(code == -3 || code == -1)
            activity.lastBadHtml = source;
    }

    Shoutcastradio_1615202198_71b721804d_StreamInfoResultListener(Shoutcastradio_1615202198_71b721804d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
