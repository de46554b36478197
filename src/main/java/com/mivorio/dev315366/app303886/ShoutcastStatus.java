package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 202218 uses. */
public class ShoutcastStatus extends StreamInfo {
    private static final ShoutcastStatus EMPTY = new ShoutcastStatus(StreamInfo.empty());

    ShoutcastStatus(StreamInfo info) {
        super(info);
    }

    public static ShoutcastStatus empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static ShoutcastStatus of(StreamInfo info) {
        // By identity: only the StreamInfo.empty() object maps to EMPTY; every other info is
        // wrapped on each call.
        return info == null ? null : info == StreamInfo.empty() ? EMPTY : new ShoutcastStatus(info);
    }
}
