package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 199496 uses for a remote file's tags. */
public class UrlTagsTask extends TrackInfoTask {
    /**
     * Only hands the receiver on; all reading is done by TrackInfoTask.
     */
    public UrlTagsTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
