package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name page 202407 uses. */
public class MetaData extends TrackInfo {
    MetaData(TrackInfo info) {
        super(info);
    }

    static MetaData of(TrackInfo info) {
        // Null stays null, so a failed read still reaches the listener as null.
        return info == null ? null : new MetaData(info);
    }
}
