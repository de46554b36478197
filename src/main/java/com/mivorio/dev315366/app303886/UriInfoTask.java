package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name pages 204311 and 204333 use for a remote file's tags. */
public class UriInfoTask extends TrackInfoTask {
    /**
     * Only hands the receiver on; all reading is done by TrackInfoTask.
     */
    public UriInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
