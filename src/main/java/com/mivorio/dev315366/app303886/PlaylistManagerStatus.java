package com.mivorio.dev315366.app303886;

/**
 * The {@link PlaylistStatus} values under the name one page uses. It is an enum of its own (the
 * page switches over it); {@code valueOf(status.name())} turns a PlaylistStatus into one.
 */
public enum PlaylistManagerStatus {
    /**
     * Every PlaylistStatus name must also appear here, or valueOf(status.name()) throws
     * IllegalArgumentException.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
