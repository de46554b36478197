/*
 * Connects a StreamResolver run for one AudioItem back to the activity, passing a result together
 * with that item to the static onStreamInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202239_31b89c85a9_StreamResolveListener implements StreamResolver.ResultListener {
    final Shoutcastradio_1615202239_31b89c85a9 outer;
    final AudioItem item;

    Shoutcastradio_1615202239_31b89c85a9_StreamResolveListener(Shoutcastradio_1615202239_31b89c85a9 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(StreamInfo streaminfo)
    {
        Shoutcastradio_1615202239_31b89c85a9.onStreamInfo(outer, item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the string in errorMessage; any other code is dropped without
        // effect.
        if (i == -3 || i == -1)
        {
            outer.errorMessage = s;
        }
    }
}
