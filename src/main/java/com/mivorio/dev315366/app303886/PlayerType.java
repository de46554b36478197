package com.mivorio.dev315366.app303886;

/**
 * How a page plays its list: as streams. The pages' other names for it (PlaybackMode,
 * PlayerMode, PodcastPlaybackMode, StreamMode, PlaybackSource) are interfaces it implements, so
 * a PlayerType is assignable to each.
 */
public enum PlayerType implements PlaybackMode, PlayerMode, PodcastPlaybackMode, StreamMode,
        PlaybackSource {
    /**
     * Each interface's STREAM refers back to this constant, so every name yields the same object
     * and == holds between them.
     */
    STREAM
}
