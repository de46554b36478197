/*
 * Passes a resolved stream for the captured item to the activity's static showStreamInfo, and
 * keeps the error message only for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203699_df2c153061_StreamInfoResultListener implements StreamInfoTask2.ResolveListener
{
    final Shoutcastradio_1615203699_df2c153061 owner;
    final AudioItem item;

    Shoutcastradio_1615203699_df2c153061_StreamInfoResultListener(Shoutcastradio_1615203699_df2c153061 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo streamInfo)
    {
        Shoutcastradio_1615203699_df2c153061.showStreamInfo(owner, item, streamInfo);
    }

    @Override
    public final void onError(String message, int resultCode)
    {
        // Any other code is ignored, so lastBadHtml keeps its earlier value.
        if(resultCode == -3 || resultCode == -1)
        {
            owner.lastBadHtml = message;
        }
    }
}
