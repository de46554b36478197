package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 203780 uses. */
public class StreamData extends StreamInfo {
    StreamData(StreamInfo info) {
        super(info);
    }

    static StreamData of(StreamInfo info) {
        // Null stays null. Otherwise the result is a copy that keeps the stats but no tags.
        return info == null ? null : new StreamData(info);
    }
}
