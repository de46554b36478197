package com.mivorio.dev315366.app303886;

/** {@link StreamInfo} under the name pages 199496 and 201653 use. */
public class ShoutcastMetadata extends StreamInfo {
    private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(StreamInfo.empty());

    ShoutcastMetadata(StreamInfo info) {
        super(info);
    }

    public static ShoutcastMetadata empty() {
        return EMPTY;
    }

    /** info under this name: null stays null and StreamInfo.empty() becomes empty(). */
    static ShoutcastMetadata of(StreamInfo info) {
        // Identity check: only the StreamInfo.empty() object itself becomes EMPTY; any other info
        // gets a new wrapper.
        return info == null ? null
                : info == StreamInfo.empty() ? EMPTY : new ShoutcastMetadata(info);
    }
}
