package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 206067 uses for an asset's tags. */
public class TrackInfoTask2 extends TrackInfoTask {
    public TrackInfoTask2(InfoTask.Receiver listener) {
        super(listener);
    }
}
