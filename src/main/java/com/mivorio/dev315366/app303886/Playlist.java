package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A page's station list: its tracks, which one is current, how next and previous move through
 * them (shuffle and repeat modes), and which list it is (id, name). A {@link PlaylistBuilder}
 * makes one from a page's four arrays, fetching and expanding its {@code playlist} links; a
 * {@link PlaylistLoader} saves and reads it as JSON in the app's files.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** Why the list moves on: the user asked (MANUAL) or the track ended (AUTOMATIC). */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /** Who made the list: built from a page's arrays (AUTOMATIC). */
    public enum PlaylistSource { AUTOMATIC }

    public interface Source {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    public final String id;
    public final String playlistId;
    public final String name;
    public final String title;
    public final String playlistName;
    /** Asset folder: an asset's path is relative to it; null or empty means the assets root. */
    public final String folder;
    public final String audioFolder;
    public final String assetFolder;
    public final String folderPath;
    public final String className;
    public final String ownerClassName;
    public final String ownerName;
    public final PlaylistSource source;
    public final List<AudioItem> items;
    public RepeatMode repeatMode;
    public ShuffleMode shuffleMode;

    private int currentIndex = -1;
    /** Play order while shuffling: a permutation of the indexes, made when first needed. */
    private int[] order;
    private final Random random = new Random();

    Playlist(String id, String name, String folder, String className, PlaylistSource source,
             List<AudioItem> items, ShuffleMode shuffleMode, RepeatMode repeatMode) {
        this.id = id;
        this.playlistId = id;
        this.name = name;
        this.title = name;
        this.playlistName = name;
        this.folder = folder;
        this.audioFolder = folder;
        this.assetFolder = folder;
        this.folderPath = folder;
        this.className = className;
        this.ownerClassName = className;
        this.ownerName = className;
        this.source = source;
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.shuffleMode = shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
    }

    /**
     * True when the page's list has a {@code playlist} link to fetch and expand, read from its
     * track-type array.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        for (String word : context.getResources().getStringArray(trackTypesRes)) {
            if (AudioItem.TrackType.fromWord(word) == AudioItem.TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem get(int index) {
        return getItem(index);
    }

    public AudioItem itemAt(int index) {
        return getItem(index);
    }

    /** The uri of the item at index, or null outside the list. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /** The index of the current item, or -1 when none is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int currentIndex() {
        return getCurrentIndex();
    }

    /** Makes index current; an index outside the list makes none current (-1). */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public AudioItem getCurrent() {
        return getCurrentItem();
    }

    public AudioItem currentItem() {
        return getCurrentItem();
    }

    public boolean isCurrentIndex(int index) {
        return currentIndex != -1 && index == currentIndex;
    }

    public boolean isCurrentTrack(int index) {
        return isCurrentIndex(index);
    }

    public boolean isCurrent(int index) {
        return isCurrentIndex(index);
    }

    /** The index of the first item that is the same track as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first item with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same list: the same id. Its items, current index and modes may differ. */
    public boolean isSameAs(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    public boolean matches(Playlist other) {
        return isSameAs(other);
    }

    public boolean isSamePlaylist(Playlist other) {
        return isSameAs(other);
    }

    /**
     * Makes the next item current and returns its index. Shuffling follows a shuffled order of
     * the whole list. At the end of the list (or of the shuffled order), repeat ALL_TRACKS starts
     * again from the beginning; with repeat OFF nothing changes and -1 is returned. When a track
     * ends (AUTOMATIC) under ONE_TRACK it stays current; a MANUAL move under ONE_TRACK goes on as
     * under ALL_TRACKS. With none current, the first item in play order becomes current.
     */
    public int next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return -1;
        }
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.AUTOMATIC
                && currentIndex != -1) {
            return currentIndex;
        }
        return move(1);
    }

    public int advance(AdvanceReason reason) {
        return next(reason);
    }

    public int moveToNext(AdvanceReason reason) {
        return next(reason);
    }

    /**
     * Makes the previous item current and returns its index: the mirror of a MANUAL
     * {@link #next}. At the start, repeat OFF leaves it unchanged and returns -1; ONE_TRACK and
     * ALL_TRACKS go to the end.
     */
    public int previous() {
        if (items.isEmpty()) {
            return -1;
        }
        return move(-1);
    }

    public int moveToPrevious() {
        return previous();
    }

    /** Moves one step (1 or -1) in play order, wrapping unless repeat is OFF. */
    private int move(int step) {
        int[] playOrder = playOrder();
        int n = playOrder.length;
        int position = -1;
        for (int i = 0; i < n && currentIndex != -1; i++) {
            if (playOrder[i] == currentIndex) {
                position = i;
            }
        }
        if (position == -1) {
            currentIndex = playOrder[0];
            return currentIndex;
        }
        position += step;
        if (position < 0 || position >= n) {
            if (repeatMode == RepeatMode.OFF) {
                return -1;
            }
            if (isShuffled() && position >= n) {
                order = null;
                playOrder = playOrder();
            }
            position = (position + n) % n;
        }
        currentIndex = playOrder[position];
        return currentIndex;
    }

    private boolean isShuffled() {
        return shuffleMode == ShuffleMode.SHUFFLE;
    }

    /** The indexes in play order: in order, or shuffled with the current item first. */
    private int[] playOrder() {
        int n = items.size();
        if (!isShuffled()) {
            int[] inOrder = new int[n];
            for (int i = 0; i < n; i++) {
                inOrder[i] = i;
            }
            return inOrder;
        }
        if (order == null || order.length != n) {
            List<Integer> shuffled = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (i != currentIndex) {
                    shuffled.add(i);
                }
            }
            Collections.shuffle(shuffled, random);
            if (currentIndex != -1) {
                shuffled.add(0, currentIndex);
            }
            order = new int[n];
            for (int i = 0; i < n; i++) {
                order[i] = shuffled.get(i);
            }
        }
        return order;
    }

    /** The JSON form of this list, as saved by {@link PlaylistLoader}. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("folder", folder);
        json.put("className", className);
        json.put("source", source == null ? null : source.name());
        json.put("shuffleMode", shuffleMode.name());
        json.put("repeatMode", repeatMode.name());
        json.put("currentIndex", currentIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            JSONObject track = new JSONObject();
            track.put("uri", item.uri);
            track.put("title", item.title);
            track.put("description", item.description);
            track.put("type", item.type.word());
            tracks.put(track);
        }
        json.put("items", tracks);
        return json;
    }

    /** A list from its JSON form (see {@link #toJson}). */
    static Playlist fromJson(JSONObject json) throws JSONException {
        List<AudioItem> tracks = new ArrayList<>();
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            tracks.add(new AudioItem(track.optString("uri"), track.optString("title"),
                    track.optString("description"),
                    AudioItem.TrackType.fromWord(track.optString("type"))));
        }
        String source = json.optString("source", null);
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null),
                json.optString("folder", null), json.optString("className", null),
                source == null ? null : PlaylistSource.valueOf(source), tracks,
                ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name())),
                RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }

    /**
     * Saves a playlist as JSON to a file in the app's files folder and reads it back. The state
     * tells where it is; a cancel (state set to CANCELLED from another thread) is seen by the
     * caller through {@link #isCancelled()}.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, LOADING, SAVING, DONE, CANCELLED, FAILED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the opened file was last written (ms since the epoch), or 0. */
        public long timestamp;

        private Playlist playlist;
        private File file;

        public PlaylistLoader() {
        }

        /** A loader that saves playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Opens the file named filename in the app's files folder for reading and takes its
         * timestamp.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         */
        public void open(Context context, String filename) throws IOException {
            setState(LoaderState.LOADING);
            file = context.getFileStreamPath(filename);
            if (!file.isFile()) {
                setState(LoaderState.FAILED);
                throw new java.io.FileNotFoundException(file.getPath());
            }
            timestamp = file.lastModified();
        }

        /** Reads the playlist from the opened file. */
        public Playlist read(Context context) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                playlist = fromJson(new JSONObject(readAll(in)));
                setState(LoaderState.DONE);
                return playlist;
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        /** Writes the playlist given to the constructor to filename in the app's files folder. */
        public void write(Context context, String filename) throws IOException {
            setState(LoaderState.SAVING);
            try (OutputStreamWriter out = new OutputStreamWriter(
                    context.openFileOutput(filename, Context.MODE_PRIVATE),
                    StandardCharsets.UTF_8)) {
                out.write(playlist.toJson().toString());
                setState(LoaderState.DONE);
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        /** Moves to newState unless cancelled, which stays. */
        private synchronized void setState(LoaderState newState) {
            if (state != LoaderState.CANCELLED) {
                state = newState;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        public boolean isRunning() {
            return isLoading() || isSaving();
        }
    }

    /**
     * Builds a playlist from a page's four arrays (files, titles, descriptions, track-type words):
     * {@code playlist} entries are fetched over HTTP and replaced by the streams their {@code .pls}
     * or {@code .m3u} lists; the other entries are kept as they are. {@link #cancel()} may be
     * called from another thread while {@link #build()} runs.
     */
    public abstract static class TrackListBuilder<B extends TrackListBuilder<B>> {

        enum BuilderState { PENDING, RUNNING, DONE, CANCELLED, FAILED }

        public String id;
        public String name;
        public String folder;
        public String className;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;

        public String[] files = {};
        public String[] titles = {};
        public String[] descriptions = {};
        public String[] trackTypes = {};

        private volatile BuilderState state = BuilderState.PENDING;

        TrackListBuilder(Context context) {
        }

        TrackListBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /** Adds the tracks of the page's four arrays, given by resource id. */
        public B withResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
                               int trackTypesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(trackTypesRes));
        }

        /** Adds tracks: entry i of each array describes track i. */
        public B addTracks(String[] files, String[] titles, String[] descriptions,
                           String[] trackTypes) {
            this.files = concat(this.files, files);
            this.titles = concat(this.titles, titles);
            this.descriptions = concat(this.descriptions, descriptions);
            this.trackTypes = concat(this.trackTypes, trackTypes);
            return self();
        }

        /**
         * The playlist, with its {@code playlist} links expanded; null when cancelled or when a
         * link could not be fetched or read.
         */
        public Playlist build() {
            setState(BuilderState.RUNNING);
            List<AudioItem> tracks = new ArrayList<>();
            try {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.fromWord(trackTypes[i]);
                    if (type == AudioItem.TrackType.PLAYLIST) {
                        tracks.addAll(expand(files[i], titles[i], descriptions[i]));
                    } else {
                        tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    }
                }
            } catch (IOException e) {
                setState(BuilderState.FAILED);
                return null;
            }
            if (isCancelled()) {
                return null;
            }
            setState(BuilderState.DONE);
            return new Playlist(id != null ? id : name, name, folder, className, source, tracks,
                    shuffleMode, repeatMode);
        }

        public void cancel() {
            state = BuilderState.CANCELLED;
        }

        private synchronized void setState(BuilderState newState) {
            if (state != BuilderState.CANCELLED) {
                state = newState;
            }
        }

        public boolean isCancelled() {
            return state == BuilderState.CANCELLED;
        }

        public boolean isPending() {
            return state == BuilderState.PENDING;
        }

        public boolean isRunning() {
            return state == BuilderState.RUNNING;
        }
    }

    /** The builder under the name most pages and managers use. */
    public static final class PlaylistBuilder extends TrackListBuilder<PlaylistBuilder> {
        public PlaylistBuilder(Context context) {
            super(context);
        }

        public PlaylistBuilder(String id, String name) {
            super(id, name);
        }
    }

    /**
     * The streams listed by the {@code .pls} or {@code .m3u} file at url, each titled as the list
     * titles it (or with title when it doesn't) and described with description.
     */
    static List<AudioItem> expand(String url, String title, String description) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = readAll(in);
            }
            List<AudioItem> streams = new ArrayList<>();
            String pendingTitle = null;
            for (String line : body.split("\r?\n")) {
                line = line.trim();
                if (line.matches("(?i)File\\d+=.*")) {
                    String key = line.substring(4, line.indexOf('='));
                    String streamTitle = plsValue(body, "Title" + key);
                    streams.add(new AudioItem(line.substring(line.indexOf('=') + 1).trim(),
                            streamTitle != null ? streamTitle : title, description,
                            AudioItem.TrackType.STREAM));
                } else if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    pendingTitle = line.substring(line.indexOf(',') + 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("[")
                        && !line.contains("=")) {
                    streams.add(new AudioItem(line, pendingTitle != null ? pendingTitle : title,
                            description, AudioItem.TrackType.STREAM));
                    pendingTitle = null;
                }
            }
            if (streams.isEmpty()) {
                throw new IOException("No streams in " + url);
            }
            return streams;
        } finally {
            connection.disconnect();
        }
    }

    /** The value of key in a {@code .pls} body, or null. */
    private static String plsValue(String body, String key) {
        for (String line : body.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    private static String[] concat(String[] a, String[] b) {
        String[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
