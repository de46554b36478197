package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 206067 uses for a remote file's tags. */
public class TrackInfoTask1 extends TrackInfoTask {
    public TrackInfoTask1(InfoTask.Receiver listener) {
        super(listener);
    }
}
