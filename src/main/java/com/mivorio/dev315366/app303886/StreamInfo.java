package com.mivorio.dev315366.app303886;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Shoutcast server's stats for a live stream, as its {@code /7.html} page gives them:
 * {@code current listeners, status, peak listeners, max listeners, unique listeners, bitrate,
 * song title}. {@link #empty()} is the one shared "no stats" value, which the pages compare by
 * identity. The pages read the same values under several names: each other name below holds the
 * value of the field it names.
 */
public class StreamInfo {
    /**
     * Matches only a bare <body> tag, in any case; a body tag with attributes makes parse return
     * null. DOTALL lets the body span lines.
     */
    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The only instance the pages treat as "no stats". Another all-zero StreamInfo is not
     * identical to it.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "", null);

    public final int currentListeners;
    /** 1 while the stream's source is on the air, 0 when not. */
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    /** In kbit/s. */
    public final int bitrate;
    private final String songTitle;

    /** Other names of {@link #status}. */
    public final int streamStatus;
    public final int serverStatus;
    public final int online;
    public final int onlineStatus;
    /** Other name of {@link #currentListeners}. */
    public final int listeners;
    /** Other names of {@link #uniqueListeners}, which the pages show as the unique count. */
    public final int totalListeners;
    public final int listenerLimit;
    /** Other name of {@link #bitrate}. */
    public final int bitRate;

    /**
     * A file track's tags, for the one listener of stream info that reads them (see
     * {@link #withTags}); "" in stats.
     */
    public final String title;
    public final String artist;
    public final String album;
    public final String albumArtist;
    public final String year;

    private StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle, TrackInfo tags) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
        streamStatus = status;
        serverStatus = status;
        online = status;
        onlineStatus = status;
        listeners = currentListeners;
        totalListeners = uniqueListeners;
        listenerLimit = uniqueListeners;
        bitRate = bitrate;
        // With no tags every tag field is "", never null. With tags, each field is copied as the
        // tags hold it, null included.
        title = tags != null ? tags.title : "";
        artist = tags != null ? tags.artist : "";
        album = tags != null ? tags.album : "";
        albumArtist = tags != null ? tags.albumArtist : "";
        year = tags != null ? tags.year : "";
    }

    /** A copy, for the other names of this class. */
    StreamInfo(StreamInfo info) {
        // Tags are not copied, so a copy of a withTags result has "" in every tag field.
        this(info.currentListeners, info.status, info.peakListeners, info.maxListeners,
                info.uniqueListeners, info.bitrate, info.songTitle, null);
    }

    /**
     * The stats in a {@code 7.html} answer: the seven comma-separated values inside its body (the
     * song title may hold commas), or null when the answer is something else.
     */
    static StreamInfo parse(String html) {
        // html must not be null, since Pattern.matcher throws for null.
        Matcher body = BODY.matcher(html);
        if (!body.find()) {
            return null;
        }
        // The limit keeps commas in the last value: "12,1,50,100,30,128,Song, Live" gives "Song,
        // Live" as values[6].
        String[] values = body.group(1).split(",", 7);
        if (values.length < 7) {
            return null;
        }
        // A value that is empty or not an int, or that overflows int, gives null instead of
        // throwing. Spaces around values are trimmed.
        try {
            return new StreamInfo(number(values[0]), number(values[1]), number(values[2]),
                    number(values[3]), number(values[4]), number(values[5]), values[6].trim(),
                    null);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(String value) {
        return Integer.parseInt(value.trim());
    }

    /** A file track's tags as stream info with no stats; null for null. */
    static StreamInfo withTags(TrackInfo tags) {
        // A new instance with all-zero stats, so it is never identical to empty().
        return tags == null ? null : new StreamInfo(0, 0, 0, 0, 0, 0, "", tags);
    }

    /** The shared "no stats" value. */
    public static StreamInfo empty() {
        return EMPTY;
    }

    /** Other names of {@link #empty()}. */
    public static StreamInfo none() {
        return EMPTY;
    }

    public static StreamInfo unknown() {
        return EMPTY;
    }

    public static StreamInfo getEmpty() {
        return EMPTY;
    }

    /** The song on the air, "" when the server names none. */
    public String getSongTitle() {
        // Never null: parse gives a trimmed string and the other constructors give "" or copy one
        // of these.
        return songTitle;
    }

    /** Other names of {@link #getSongTitle()}. */
    public String getName() {
        return songTitle;
    }

    public String getTitle() {
        return songTitle;
    }

    public String getDescription() {
        return songTitle;
    }

    public String description() {
        return songTitle;
    }

    public String getServerTitle() {
        return songTitle;
    }

    public String getStreamTitle() {
        return songTitle;
    }

    public String getCurrentSong() {
        return songTitle;
    }

    public String getNowPlaying() {
        return songTitle;
    }

    public String getServerName() {
        return songTitle;
    }

    /** A listener of stats that hears the stream's address with them (page 205690). */
    public interface AsyncCallback extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(String source, StreamInfo info) {
            // info is null after a failure, which onError reports first.
            onFinished(source, info);
        }

        default void onFinished(String url, StreamInfo info) {
        }
    }
}
