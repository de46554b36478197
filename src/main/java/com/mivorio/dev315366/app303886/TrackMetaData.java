package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name page 205690 uses. */
public class TrackMetaData extends TrackInfo {
    TrackMetaData(TrackInfo info) {
        super(info);
    }

    static TrackMetaData of(TrackInfo info) {
        // A new copy each call; null stays null.
        return info == null ? null : new TrackMetaData(info);
    }
}
