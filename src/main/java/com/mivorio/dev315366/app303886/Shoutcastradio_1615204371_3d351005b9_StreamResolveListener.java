/*
 * Resolves stream info for one fixed item. A result is handed, with that item, to the activity's
 * showTrackInfo. An error stores its message in lastErrorHtml, and only for causes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204371_3d351005b9_StreamResolveListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615204371_3d351005b9 activity;
    final AudioItem item;

    Shoutcastradio_1615204371_3d351005b9_StreamResolveListener(Shoutcastradio_1615204371_3d351005b9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamInfo info) {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String message, int cause) {
        switch (cause) {
            case -3:
            case -1:
                activity.lastErrorHtml = message;
                return;
            // Any other cause reaches this empty branch and is ignored.
            default:
        }
    }
}
