package com.mivorio.dev315366.app303886;

/** Another name of {@link PlaylistStatus}: its values are PlaylistStatus values. */
public interface PlaylistState {
    PlaylistStatus EXPANDED = PlaylistStatus.EXPANDED;
    PlaylistStatus SAVED = PlaylistStatus.SAVED;
    PlaylistStatus ERROR_EXPANDING = PlaylistStatus.ERROR_EXPANDING;

    /**
     * Throws IllegalArgumentException for a name that is no PlaylistStatus constant, and
     * NullPointerException for null.
     */
    static PlaylistStatus valueOf(String name) {
        return PlaylistStatus.valueOf(name);
    }
}
