package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 202503 uses for an asset's tags. */
public class AudioFileInfoTask extends TrackInfoTask {
    public AudioFileInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /** A listener of the tags as an item (null when unreadable). */
    public interface AudioFileInfoTaskCallback extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(String source, TrackInfo info) {
            // TrackInfo.item builds the item from source and tags; onFileInfo hears null when that
            // gives null.
            onFileInfo(TrackInfo.item(source, info));
        }

        default void onFileInfo(AudioItem info) {
        }
    }
}
