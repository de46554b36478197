/*
 * Listener for a StreamInfoTask request on one item. onResult forwards the item and the StreamInfo
 * to the activity's static showStreamInfo; onError only records the returned text.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199583_321ad63ff0_StreamInfoResultListener implements StreamInfoTask.ResultListener
{
    final Shoutcastradio_1615199583_321ad63ff0 activity;
    final AudioItem item;
    
    Shoutcastradio_1615199583_321ad63ff0_StreamInfoResultListener(Shoutcastradio_1615199583_321ad63ff0 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamInfo info)
    {
        Shoutcastradio_1615199583_321ad63ff0.showStreamInfo(activity, item, info);
    }

    @Override
    public final void onError(String json, int error)
    {
        // Only -3 and -1 store the text; other codes are ignored.
        if (error == -3 || error == -1) 
            activity.lastBadHtml = json;
    }
}
