/*
 * Connects a StreamResolver run for one AudioItem to the activity, passing a resolved stream with
 * that item to initializePlayer.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202307_280050d20e_ShoutcastradioResolveListener implements StreamResolver.ResultListener {
    final Shoutcastradio_1615202307_280050d20e activity;
    final AudioItem item;

    Shoutcastradio_1615202307_280050d20e_ShoutcastradioResolveListener(Shoutcastradio_1615202307_280050d20e activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(StreamInfo stream) {
        this.activity.initializePlayer(this.item, stream);
    }

    @Override
    public final void onError(String bad_html, int error) {
        // Only codes -3 and -1 store the string in lastBadHtml; any other code is ignored.
        if (error == -3 || error == -1) {
            this.activity.lastBadHtml = bad_html;
        }
    }
}
