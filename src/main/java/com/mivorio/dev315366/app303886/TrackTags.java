package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name page 206186 uses. */
public class TrackTags extends TrackInfo {
    TrackTags(TrackInfo info) {
        super(info);
    }

    /**
     * A null info gives null rather than a wrapper, so callers can keep their null checks.
     */
    static TrackTags of(TrackInfo info) {
        return info == null ? null : new TrackTags(info);
    }
}
