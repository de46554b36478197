/*
 * Passes a stream resolver's outcome for one item back to the activity: stream info goes to
 * showStreamInfo, and some error messages are stored.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_ResolveListener
        implements StreamResolver.ResultListener {
    final AudioItem item;
    final ShoutcastradioActivity owner;

    ShoutcastradioActivity_ResolveListener(ShoutcastradioActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        ShoutcastradioActivity.showStreamInfo(owner, item, info);
    }

    @Override
    public final void onError(String str, int type) {
        // Only the messages of result types -3 and -1 are kept
        if (type == -3 || type == -1) {
            // Other types are dropped, and a later matching error overwrites an earlier stored
            // message.
            owner.streamErrorMessage = str;
        }
    }
}
