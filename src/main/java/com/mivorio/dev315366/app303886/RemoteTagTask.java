package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 204353 uses for a remote file's tags. */
public class RemoteTagTask extends TrackInfoTask {
    /**
     * Forwards listener unchanged and adds no behaviour to TrackInfoTask.
     */
    public RemoteTagTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
