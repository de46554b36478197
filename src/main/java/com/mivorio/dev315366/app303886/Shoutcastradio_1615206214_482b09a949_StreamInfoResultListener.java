/*
 * Listener for one AudioItem that forwards a StreamInfo with the item to the activity's
 * showTrackInfo. It keeps the status string in lastBadHtml only for statuses -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206214_482b09a949_StreamInfoResultListener implements StreamInfoTask2.ResultListener
{

    final Shoutcastradio_1615206214_482b09a949 activity;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onStatus(String html, int status)
    {
        if (status == -3 || status == -1)
        {
            activity.lastBadHtml = html;
        }
    }

    Shoutcastradio_1615206214_482b09a949_StreamInfoResultListener(Shoutcastradio_1615206214_482b09a949 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
