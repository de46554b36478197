package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name pages 203552 and 205985 use for a remote file's tags. */
public class MediaInfoTask extends TrackInfoTask {
    public MediaInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
