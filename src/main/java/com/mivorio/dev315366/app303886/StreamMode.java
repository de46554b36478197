package com.mivorio.dev315366.app303886;

/** Another name of {@link PlayerType}. */
public interface StreamMode {
    /**
     * The same constant as PlayerType.STREAM, so comparisons with == hold either way.
     */
    PlayerType STREAM = PlayerType.STREAM;
}
