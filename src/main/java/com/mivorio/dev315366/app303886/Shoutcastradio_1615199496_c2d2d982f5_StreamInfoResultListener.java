/*
 * Listener for a StreamInfoLoader request tied to one item. A loaded StreamInfo goes to the
 * activity's static showStreamInfo along with that item, and a failure only stores the returned
 * text.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_StreamInfoResultListener implements StreamInfoLoader.ResultListener {

    final Shoutcastradio_1615199496_c2d2d982f5 activity;
    final AudioItem item;

    Shoutcastradio_1615199496_c2d2d982f5_StreamInfoResultListener( Shoutcastradio_1615199496_c2d2d982f5 activity, AudioItem item )
    {
                super();
                this.activity = activity;
                this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(StreamInfo streamInfo)
    {
                Shoutcastradio_1615199496_c2d2d982f5.showStreamInfo(this.activity, item, streamInfo);
    }

    @Override
    public final void onTrackError(String html, int code)
    {
                // Codes other than -3 and -1 are ignored, leaving any earlier lastBadHtml in
                // place.
                if(code == -3 || code == -1)
                                this.activity.lastBadHtml = html;
    }
}
