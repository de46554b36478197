package com.mivorio.dev315366.app303886;

/** Another name of {@link PlayerType}. */
public interface PlaybackMode {
    /**
     * The same object as PlayerType.STREAM, so either name compares equal with ==.
     */
    PlayerType STREAM = PlayerType.STREAM;
}
