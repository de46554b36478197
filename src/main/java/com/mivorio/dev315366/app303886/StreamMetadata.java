package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 203819 uses. */
public class StreamMetadata extends StreamInfo {
    /**
     * One shared instance, and of() compares by identity, so StreamInfo.empty() always maps to
     * this same object.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(StreamInfo.empty());

    StreamMetadata(StreamInfo info) {
        super(info);
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static StreamMetadata of(StreamInfo info) {
        return info == null ? null : info == StreamInfo.empty() ? EMPTY : new StreamMetadata(info);
    }
}
