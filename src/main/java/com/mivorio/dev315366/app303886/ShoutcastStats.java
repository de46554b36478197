package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 206324 uses. */
public class ShoutcastStats extends StreamInfo {
    private static final ShoutcastStats EMPTY = new ShoutcastStats(StreamInfo.empty());

    ShoutcastStats(StreamInfo info) {
        super(info);
    }

    public static ShoutcastStats empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static ShoutcastStats of(StreamInfo info) {
        // Compared by identity, so only the StreamInfo.empty() object yields EMPTY; other info is
        // wrapped anew.
        return info == null ? null : info == StreamInfo.empty() ? EMPTY : new ShoutcastStats(info);
    }
}
