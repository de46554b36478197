package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name pages 202388 and 203634 use for a remote file's tags. */
public class FileInfoTask extends TrackInfoTask {
    /**
     * Same task and listener contract as TrackInfoTask; only the name differs.
     */
    public FileInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
