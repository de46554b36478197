/*
 * Listener that passes a stream-info result for one item to the activity's static showStreamInfo,
 * and records the url in lastBadHtml for selected status codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201457_271519784e_StreamInfoResultListener implements StreamInfoTask2.ResultListener
{
    final Shoutcastradio_1615201457_271519784e activity;
    final AudioItem item;
    
    Shoutcastradio_1615201457_271519784e_StreamInfoResultListener(Shoutcastradio_1615201457_271519784e activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        Shoutcastradio_1615201457_271519784e.showStreamInfo(activity, item, info);
    }


    @Override
    public final void onStatus(String url, int connCode)
    {
        // Cases -3 and -1 fall through to the same store; every other code hits the empty default
        // and changes nothing.
        switch (connCode)
        {
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;

            default:
        }
    }
}
