package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_StreamInfoResultListener implements StreamInfoLoader.ResultListener {

    final Shoutcastradio_1615199496_c2d2d982f5 activity;
    final AudioItem item;

    Shoutcastradio_1615199496_c2d2d982f5_StreamInfoResultListener( Shoutcastradio_1615199496_c2d2d982f5 s, AudioItem audioitem )
    {
                super();
                this.activity = s;
                item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(StreamInfo streamInfo)
    {
                Shoutcastradio_1615199496_c2d2d982f5.showStreamInfo(this.activity, item, streamInfo);
    }

    @Override
    public final void onTrackError(String s, int i)
    {
                // Only error codes -3 and -1 are recorded as the last stream error; other codes
                // are ignored.
                if(i == -3 || i == -1)
                                this.activity.lastBadHtml = s;
    }
}
