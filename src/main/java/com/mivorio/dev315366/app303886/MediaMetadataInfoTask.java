package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 203574 uses for a remote file's tags. */
public class MediaMetadataInfoTask extends TrackInfoTask {
    public MediaMetadataInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
