/*
 * Passes a loaded stream-info result, with the item it was built for, to the activity's static
 * showStreamInfo. On a load error it records the message in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204333_201a590511_StreamInfoResultListener
    implements StreamInfoLoader.ResultListener
{

    @Override
    public final void onLoadResult(StreamInfo streamInfo)
    {
        Shoutcastradio_1615204333_201a590511.showStreamInfo(activity, audioItem, streamInfo);
    }

    @Override
    public final void onLoadError(String s, int i)
    {
        // Codes other than -3 and -1 leave lastBadHtml unchanged.
        if (i == -3 || i == -1)
            activity.lastBadHtml = s;
    }

    Shoutcastradio_1615204333_201a590511_StreamInfoResultListener(Shoutcastradio_1615204333_201a590511 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final Shoutcastradio_1615204333_201a590511 activity;
    final AudioItem audioItem;
}
