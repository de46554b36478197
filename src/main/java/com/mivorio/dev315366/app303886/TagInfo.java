package com.mivorio.dev315366.app303886;

/** {@link TrackInfo} under the name page 204311 uses. */
public class TagInfo extends TrackInfo {
    TagInfo(TrackInfo info) {
        super(info);
    }

    static TagInfo of(TrackInfo info) {
        // null stays null; otherwise each call makes a new copy.
        return info == null ? null : new TagInfo(info);
    }
}
