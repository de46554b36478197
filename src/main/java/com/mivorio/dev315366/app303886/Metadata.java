package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name page 205850 uses. */
public class Metadata extends StreamInfo {
    Metadata(StreamInfo info) {
        super(info);
    }

    static Metadata of(StreamInfo info) {
        // Null stays null, so a failed read still reaches the listener as null.
        return info == null ? null : new Metadata(info);
    }
}
