package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name pages 204892 and 205850 use. */
public class AudioInfo extends TrackInfo {
    AudioInfo(TrackInfo info) {
        super(info);
    }

    static AudioInfo of(TrackInfo info) {
        // Null stays null, so a listener can tell a track that wasn't read.
        return info == null ? null : new AudioInfo(info);
    }
}
