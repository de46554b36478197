package com.mivorio.dev315366.app303886;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a file track, as {@link MediaMetadataRetriever} reads them. A tag the file lacks
 * is "" (never null). {@link #none()} is the shared "no tags" value.
 */
public class TrackInfo {
    /**
     * Shared, so none() always returns this one object.
     */
    private static final TrackInfo NONE = new TrackInfo("", "", "", "", "", "", "");
    /**
     * All null, unlike NONE, so listeners can tell an unreadable file from a file that has no
     * tags.
     */
    private static final TrackInfo UNREAD = new TrackInfo(null, null, null, null, null, null, null);

    public final String title;
    public final String artist;
    public final String album;
    public final String albumArtist;
    public final String year;
    public final String genre;
    /** The disc of the album the track is on. */
    public final String albumDetail;
    /** Files carry no description tag: always "", so the pages show the item's own. */
    public final String description = "";

    private TrackInfo(String title, String artist, String album, String albumArtist, String year,
            String genre, String albumDetail) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumArtist = albumArtist;
        this.year = year;
        this.genre = genre;
        this.albumDetail = albumDetail;
    }

    /** The tags of the file a retriever has been set to. */
    TrackInfo(MediaMetadataRetriever retriever) {
        // The order must match the private constructor, where the disc number goes to albumDetail.
        this(tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
    }

    /** A copy, for the other names of this class. */
    TrackInfo(TrackInfo info) {
        // Copies the fields as they are, so the nulls of UNREAD are kept; description is "" in
        // every copy.
        this(info.title, info.artist, info.album, info.albumArtist, info.year, info.genre,
                info.albumDetail);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A missing tag becomes "", which keeps the rule that tags read from a file are never
        // null.
        return value != null ? value : "";
    }

    /** The shared "no tags" value. */
    public static TrackInfo none() {
        return NONE;
    }

    /**
     * The tags, or for a file that couldn't be read (null) all null: for the listeners that take
     * them one by one.
     */
    static TrackInfo orUnread(TrackInfo info) {
        return info != null ? info : UNREAD;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * The tags as an item, for listeners that take one: the file at source ("" for an asset
     * descriptor) titled by its title tag; null for null.
     */
    static AudioItem item(String source, TrackInfo info) {
        if (info == null) {
            return null;
        }
        // A null source marks an asset descriptor. The item's description is "", and its title is
        // "" when the file has no title tag.
        return info.fill(new AudioItem(source != null ? source : "", info.title, "",
                source != null ? AudioItem.TrackType.FILE : AudioItem.TrackType.ASSET));
    }

    /** Sets the tags of an item from these. */
    <T extends AudioItem> T fill(T item) {
        // Title and albumDetail are not copied, so the item keeps its own title.
        item.artist = artist;
        item.album = album;
        item.year = year;
        item.genre = genre;
        return item;
    }
}
