/*
 * Resolver that hands a StreamInfo for one item to the activity's static handleStreamInfo, and
 * stores the html string in lastBadHtml for two status codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201562_4dac7d1b23_StreamInfoResolver
implements StreamInfoTask2.ResolveListener
{

    @Override
    public final void onResolved(StreamInfo streamInfo)
    {
        Shoutcastradio_1615201562_4dac7d1b23.handleStreamInfo(radio, item, streamInfo);
    }

    @Override
    public final void onStatus(String html, int code)
    {
        // The default branch returns at once; only -3 and -1 reach the store, so a code of 0
        // changes nothing.
        switch (code)
        {
        default:
            return;

        case -3: 
        case -1: 
            radio.lastBadHtml = html;
            break;
        }
    }

    final Shoutcastradio_1615201562_4dac7d1b23 radio;
    final AudioItem item;

    Shoutcastradio_1615201562_4dac7d1b23_StreamInfoResolver(Shoutcastradio_1615201562_4dac7d1b23 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
}
