package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name pages 204333 and 205827 use. */
public class ShoutcastInfo extends StreamInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(StreamInfo.empty());

    ShoutcastInfo(StreamInfo info) {
        super(info);
    }

    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static ShoutcastInfo of(StreamInfo info) {
        // Compared by identity: only the very StreamInfo.empty() object maps to EMPTY; other info
        // is wrapped anew each call.
        return info == null ? null : info == StreamInfo.empty() ? EMPTY : new ShoutcastInfo(info);
    }
}
