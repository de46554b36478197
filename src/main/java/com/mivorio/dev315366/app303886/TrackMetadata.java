package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name pages 199446 and 203699 use. */
public class TrackMetadata extends TrackInfo {
    TrackMetadata(TrackInfo info) {
        super(info);
    }

    /**
     * A null info gives null rather than a wrapper, so callers can keep their null checks.
     */
    static TrackMetadata of(TrackInfo info) {
        return info == null ? null : new TrackMetadata(info);
    }
}
