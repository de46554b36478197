package com.mivorio.dev315366.app303886;

/** Another name of {@link AudioItem}: a track with the tags that track info read. */
public class StrategoTrack extends AudioItem {
    /**
     * Adds nothing to AudioItem; the four values go to its constructor unchanged.
     */
    public StrategoTrack(String uri, String title, String description, TrackType type) {
        super(uri, title, description, type);
    }
}
