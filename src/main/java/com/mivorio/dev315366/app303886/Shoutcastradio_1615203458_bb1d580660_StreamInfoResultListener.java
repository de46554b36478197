/*
 * Receives a stream resolve result for one item. onResolved passes the item and the StreamInfo to
 * the activity's static showStreamInfo, and onError only stores text for two codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203458_bb1d580660_StreamInfoResultListener implements StreamInfoTask2.ResolveListener
{
    final Shoutcastradio_1615203458_bb1d580660 activity;
    final AudioItem item;

    Shoutcastradio_1615203458_bb1d580660_StreamInfoResultListener(Shoutcastradio_1615203458_bb1d580660 activity, AudioItem item){
        this.activity = activity;
        this.item = item;
        return;
    }

    @Override
    public final void onError(String html, int code)
    {
        // For code -3 or -1 the html replaces lastBadHtml, and any other code leaves it as it was.
        if ((code == -3) || (code == -1))
            this.activity.lastBadHtml = html;
        return;
    }

    @Override
    public final void onResolved(StreamInfo info)
    {
        Shoutcastradio_1615203458_bb1d580660.showStreamInfo(this.activity, this.item, info);
        return;
    }
}
