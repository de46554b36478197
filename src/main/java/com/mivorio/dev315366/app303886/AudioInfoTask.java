package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 201515 uses for an asset's tags. */
public class AudioInfoTask extends TrackInfoTask {
    public AudioInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /** A listener of the tags as title, artist, album and year (null ones when unreadable). */
    public interface Listener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            // orUnread stands in for a null info, so the four-argument callback always runs, with
            // nulls for tags not read.
            TrackInfo tags = TrackInfo.orUnread(info);
            onTrackInfo(tags.title, tags.artist, tags.album, tags.year);
        }

        default void onTrackInfo(String title, String artist, String album, String year) {
        }
    }
}
