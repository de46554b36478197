package com.mivorio.dev315366.app303886;

/**
 * {@link TrackInfoTask} under the name pages 203481, 203819 and 205587 use for a remote file's
 * tags.
 */
public class UrlInfoTask extends TrackInfoTask {
    /**
     * Only hands the receiver on; all reading is done by TrackInfoTask.
     */
    public UrlInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
