package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 202503 uses for a remote file's tags. */
public class AudioUrlInfoTask extends TrackInfoTask {
    /**
     * Passes the listener unchanged to the TrackInfoTask constructor.
     */
    public AudioUrlInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
