package com.mivorio.dev315366.app303886;

/** {@link StreamInfoReader} under the name page 203667 uses. */
public class ShoutcastStatusTask extends StreamInfoReader {
    /**
     * Adds nothing; listener gets results as StreamInfoReader delivers them.
     */
    public ShoutcastStatusTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
