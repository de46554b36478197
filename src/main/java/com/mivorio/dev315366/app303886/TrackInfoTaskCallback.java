/*
 * Forwards the receiver's one-argument tag callback to onTaskComplete, which does nothing unless
 * overridden.
 */
package com.mivorio.dev315366.app303886;

/** A listener of tags (page 206239). */
public interface TrackInfoTaskCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        onTaskComplete(info);
    }

    default void onTaskComplete(TrackInfo result) {
    }
}
