package com.mivorio.dev315366.app303886;

/** Another name of {@link AudioItem}: a file track with the tags that track info read. */
public class AudioFileStruct extends AudioItem {
    /**
     * Only the fixed fields; tags are set afterwards, for instance by TrackInfo.fill.
     */
    public AudioFileStruct(String uri, String title, String description, TrackType type) {
        super(uri, title, description, type);
    }
}
