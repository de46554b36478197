package com.mivorio.dev315366.app303886;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: where it is (uri), what it is called (title, description), what kind
 * it is (type) and, once track info has been read, its tags. The location, title and type are
 * fixed; the other names the pages use for them (url, path, name, trackType ...) hold the same
 * values.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a track; each constant is named after its word in a page's
     * {@code <page>_track_types} array.
     */
    public enum TrackType {
        /** A live Shoutcast stream (URL). */
        STREAM,
        /** A {@code .pls} or {@code .m3u} link, expanded into the streams it lists. */
        PLAYLIST,
        /** A remote audio file (URL) that can be downloaded to the cache. */
        FILE,
        /** A file in the app's assets. */
        ASSET;

        /** The type of a track-type word; an unknown word or null is a FILE. */
        public static TrackType fromWord(String word) {
            for (TrackType type : values()) {
                // A null or blank word compares as "", which no type's word equals, so it falls
                // through to FILE; " Stream " matches STREAM because of the trim and the ignored
                // case.
                if (type.word().equalsIgnoreCase(word == null ? "" : word.trim())) {
                    return type;
                }
            }
            return FILE;
        }

        /** The word for this type in the track-type arrays and the saved playlists. */
        public String word() {
            // Locale.US keeps the word the same on every device: under a Turkish locale PLAYLIST
            // would lower-case with a dotless ı and match nothing.
            return name().toLowerCase(java.util.Locale.US);
        }

        /** True for a live stream, or a playlist link that leads to live streams. */
        public boolean isStream() {
            return this == STREAM || this == PLAYLIST;
        }
    }

    /**
     * Every alias is final and set from uri or type in the constructor, so none can differ from
     * uri and type.
     */
    public final String uri;
    public final String url;
    public final String path;
    public final String link;
    public final String location;
    public final String title;
    public final String name;
    public final String description;
    public final TrackType type;
    public final TrackType trackType;
    public final TrackType mediaType;
    public final TrackType sourceType;
    public final TrackType trackKind;
    public final TrackType source;

    /** Tags, filled in by track info; null when unknown. */
    public String artist;
    public String album;
    public String year;
    public String genre;
    public String composer;
    public String trackNumber;
    public String label;
    public String tag;
    public String streamName;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.url = uri;
        this.path = uri;
        this.link = uri;
        this.location = uri;
        this.title = title;
        this.name = title;
        this.description = description;
        this.type = type;
        this.trackType = type;
        this.mediaType = type;
        this.sourceType = type;
        this.trackKind = type;
        this.source = type;
    }

    /**
     * Reads in the exact order writeToParcel writes: uri, title, description, type name, then the
     * nine tags; the aliases are rebuilt by the constructor, not parceled.
     */
    protected AudioItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        genre = in.readString();
        composer = in.readString();
        trackNumber = in.readString();
        label = in.readString();
        tag = in.readString();
        streamName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // Written by name() so valueOf can read it back; renaming a constant changes what a parcel
        // holds.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(genre);
        out.writeString(composer);
        out.writeString(trackNumber);
        out.writeString(label);
        out.writeString(tag);
        out.writeString(streamName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /** An item that stands for no track: empty uri, title and description, a FILE. */
    public static AudioItem empty() {
        return new AudioItem("", "", "", TrackType.FILE);
    }

    /**
     * True when both are the same track: the same object, or both non-null with the same uri and
     * type. Titles and tags don't count, so an item still matches after its tags are read.
     */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // Two nulls count as the same (a == b); one null never does. The same uri as a STREAM and
        // as a FILE are different tracks.
        return a == b || (a != null && b != null && a.type == b.type && TextUtils.equals(a.uri, b.uri));
    }

    /** The same track as other (see {@link #areSame}). */
    public boolean isSameAs(AudioItem other) {
        return areSame(this, other);
    }

    public boolean matches(AudioItem other) {
        return areSame(this, other);
    }

    public boolean isSameTrack(AudioItem other) {
        return areSame(this, other);
    }

    public boolean isSameItem(AudioItem other) {
        return areSame(this, other);
    }

    public boolean isSame(AudioItem other) {
        return areSame(this, other);
    }

    public boolean sameAs(AudioItem other) {
        return areSame(this, other);
    }

    public boolean matchesTrack(AudioItem other) {
        return areSame(this, other);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isStream() {
        return type.isStream();
    }

    /** A remote file that can be downloaded to the cache (not a stream, not an asset). */
    public boolean isDownloadable() {
        return type == TrackType.FILE;
    }

    /**
     * True when the uri is a network address (a stream, playlist link or remote file, not an
     * asset): such an item is shared with its uri, and, if not live, can be fetched.
     */
    public boolean isRemote() {
        // True for STREAM, PLAYLIST and FILE alike.
        return type != TrackType.ASSET;
    }

    /** True when other has the same uri (whatever its type). */
    public boolean hasSameUri(AudioItem other) {
        // Two null uris count as equal here, as TextUtils.equals treats them.
        return other != null && TextUtils.equals(uri, other.uri);
    }
}
