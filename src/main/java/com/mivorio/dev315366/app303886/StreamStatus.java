package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 203699 uses. */
public class StreamStatus extends StreamInfo {
    /**
     * One shared instance, and of() compares by identity, so StreamInfo.empty() always maps to
     * this object.
     */
    private static final StreamStatus EMPTY = new StreamStatus(StreamInfo.empty());

    StreamStatus(StreamInfo info) {
        super(info);
    }

    public static StreamStatus empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static StreamStatus of(StreamInfo info) {
        return info == null ? null : info == StreamInfo.empty() ? EMPTY : new StreamStatus(info);
    }
}
