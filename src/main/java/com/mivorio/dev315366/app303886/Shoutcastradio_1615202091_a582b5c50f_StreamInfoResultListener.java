/*
 * Connects a StreamInfoTask2 request for one AudioItem to the activity. onResolved passes the item
 * and StreamInfo to onTrackInfoReady. onError returns early unless responseCode is -3 or -1, and
 * only then saves bodyText in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202091_a582b5c50f_StreamInfoResultListener
        implements StreamInfoTask2.ResultListener
{
    final Shoutcastradio_1615202091_a582b5c50f activity;

    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615202091_a582b5c50f_StreamInfoResultListener(Shoutcastradio_1615202091_a582b5c50f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(com.mivorio.dev315366.app303886.StreamInfo info)
    {
        activity.onTrackInfoReady(item, info);
    }

    @Override
    public final void onError(String bodyText, int responseCode)
    {
        if(responseCode != -3 && responseCode != -1)
            return;

        activity.lastBadHtml = bodyText;
    }
}
