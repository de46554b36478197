package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name pages 203699 and 205924 use for a remote file's tags. */
public class MetadataInfoTask extends TrackInfoTask {
    public MetadataInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
