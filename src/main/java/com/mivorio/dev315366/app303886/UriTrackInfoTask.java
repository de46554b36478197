package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 206090 uses for a remote file's tags. */
public class UriTrackInfoTask extends TrackInfoTask {
    /**
     * Only hands the receiver on; all reading is done by TrackInfoTask.
     */
    public UriTrackInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
