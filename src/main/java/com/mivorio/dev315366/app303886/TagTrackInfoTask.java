package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 201653 uses for a remote file's tags. */
public class TagTrackInfoTask extends TrackInfoTask {
    /**
     * Adds nothing: it reads, delivers and fails exactly as TrackInfoTask does.
     */
    public TagTrackInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
