package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 202407 uses for an asset's tags. */
public class AudioMetaData extends TrackInfoTask {
    public AudioMetaData(InfoTask.Receiver listener) {
        super(listener);
    }

    /** A listener of the tags as MetaData. */
    public interface OnTaskCompleted extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            // Unlike AsyncCallback, a null info still calls onTaskCompleted, with whatever
            // MetaData.of gives for it.
            onTaskCompleted(MetaData.of(info));
        }

        default void onTaskCompleted(MetaData result) {
        }
    }
}
