/*
 * Forwards a stream info result for one track to ShoutcastradioActivity.showStreamInfo; on failure
 * it stores the response text in the activity, but only for error codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
        final ShoutcastradioActivity activity; final AudioItem track;

    ShoutcastradioActivity_StreamInfoResultListener(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.track = item;
    }

    @Override
    public final void onResult(StreamInfo info) {
        ShoutcastradioActivity.showStreamInfo(activity, this.track, info);
    }

    @Override
    public final void onFailure(String response, int error) {
        // Any other code leaves lastErrorResponse as it was.
        if (error == -3 || error == -1) {
            activity.lastErrorResponse = response;
        }
    }
}
