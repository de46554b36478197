/*
 * Routes a stream-info result for the captured item to the activity's static showStreamInfo;
 * onMessage stores the text only when the code is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203735_a77c4b9d7f_StreamInfoResultListener implements StreamInfoFetcher.ResultListener
{

    Shoutcastradio_1615203735_a77c4b9d7f_StreamInfoResultListener(Shoutcastradio_1615203735_a77c4b9d7f activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        Shoutcastradio_1615203735_a77c4b9d7f.showStreamInfo(this.outer, this.item, streamInfo);
    }

    @Override
    public final void onMessage(String s, int i)
    {
        // Other codes, 0 for instance, leave lastBadHtml unchanged.
        if (i == -3 || i == -1)
            outer.lastBadHtml = s;
    }

    final AudioItem item;
    final Shoutcastradio_1615203735_a77c4b9d7f outer;
}
