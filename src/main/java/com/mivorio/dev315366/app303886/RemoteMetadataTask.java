package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 199728 uses for a remote file's tags. */
public class RemoteMetadataTask extends TrackInfoTask {
    /**
     * Only the listener form; there is no Handler.Callback constructor here.
     */
    public RemoteMetadataTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
