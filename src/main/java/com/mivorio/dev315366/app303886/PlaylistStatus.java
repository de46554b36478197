package com.mivorio.dev315366.app303886;

/**
 * Where a PlaylistManager is with a page's station list: loading a saved list (FRESH when it was
 * young enough, STALE when too old, NOT_FOUND when there was none), expanding its links, saving
 * it, or how that failed or was cancelled. Managers store its name in their preferences and send
 * it in their broadcasts.
 */
public enum PlaylistStatus implements PlaylistState {
    /**
     * Names are stored in preferences and sent in broadcasts, so renaming a constant makes stored
     * names fail valueOf.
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
