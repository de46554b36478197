/*
 * StreamInfoTask2 listener for one AudioItem. onTrackLoaded passes the item and StreamInfo to the
 * static showStreamInfo. onLoadFailed writes nothing but lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203352_9c67c63c3a_StreamInfoResultListener
    implements StreamInfoTask2.ResultListener
{

    final Shoutcastradio_1615203352_9c67c63c3a activity;
    final AudioItem item;

    @Override
    public final void onTrackLoaded(StreamInfo streaminfo)
    {
        Shoutcastradio_1615203352_9c67c63c3a.showStreamInfo(activity, item, streaminfo);
    }

    @Override
    public final void onLoadFailed(String s, int i)
    {
        // Only i of -3 or -1 stores s; every other value leaves lastBadHtml as it was.
        if(i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    Shoutcastradio_1615203352_9c67c63c3a_StreamInfoResultListener(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a,
            AudioItem audioitem)
    {
        activity = final_shoutcastradio_1615203352_9c67c63c3a;
        item = audioitem;
    }
}
