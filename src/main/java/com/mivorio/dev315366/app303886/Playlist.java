package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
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
public class Playlist extends PlaylistInfo {

    private static final String TAG = "Playlist";

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode implements Mode { SEQUENTIAL, SHUFFLE }

    /** Another name of {@link ShuffleMode}. */
    public interface Mode {
        ShuffleMode SEQUENTIAL = ShuffleMode.SEQUENTIAL;
        ShuffleMode SHUFFLE = ShuffleMode.SHUFFLE;

        /** The constant's name, as {@link ShuffleMode#name()}. */
        String name();
    }

    /** Why the list moves on: the user asked (MANUAL) or the track ended (AUTOMATIC). */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    /** Another name of {@link AdvanceReason}. */
    public interface AdvanceType {
        AdvanceReason MANUAL = AdvanceReason.MANUAL;
    }

    /** Another name of {@link AdvanceReason}. */
    public interface AdvanceMode {
        AdvanceReason MANUAL = AdvanceReason.MANUAL;
    }

    /** Who made the list: built from a page's arrays (AUTOMATIC). */
    public enum PlaylistSource { AUTOMATIC }

    /** Another name of {@link PlaylistSource}. */
    public interface Source {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Another name of {@link PlaylistSource}. */
    public interface UpdateMode {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Another name of {@link PlaylistSource}. */
    public interface Type {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Another name of {@link PlaylistSource}. */
    public interface PlaybackMode {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Another name of {@link PlaylistSource}. */
    public interface LoadMode {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Another name of {@link PlaylistSource}. */
    public interface ExpandMode {
        PlaylistSource AUTOMATIC = PlaylistSource.AUTOMATIC;
    }

    /** Which list this is; pages name it "page/radio_playlist_N". */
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
    /** The class name of the page that made the list. */
    public final String className;
    public final String ownerClassName;
    public final String ownerName;
    public final String owner;
    public final PlaylistSource source;
    public final PlaylistSource type;
    /** The modes the list was built with (the live ones are shuffleMode and repeatMode). */
    public final ShuffleMode shuffle;
    public final RepeatMode repeat;
    public final List<AudioItem> items;
    /** The items' uris, titles, descriptions and track-type words, in list order. */
    public final String[] files;
    public final String[] titles;
    public final String[] descriptions;
    public final String[] trackTypes;
    public final String[] types;
    public RepeatMode repeatMode;
    public ShuffleMode shuffleMode;
    /** The shuffle mode as one page sets it; when set, it is the one that counts. */
    public Mode mode;
    /**
     * The service's playback state, which the pages keep with the list (to save it) under one of
     * these names each; the model itself doesn't read it.
     */
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    /**
     * Four separate fields, not aliases: setting one leaves the others as they were.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
    public AudioService.PlaybackState status = AudioService.PlaybackState.Stopped;

    /**
     * -1 stands for "none current"; every setter keeps it inside the list or at -1.
     */
    private int currentIndex = -1;
    /** Play order while shuffling: a permutation of the indexes, made when first needed. */
    private int[] shuffleOrder;
    /**
     * One generator per list, reused for each new shuffle round.
     */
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
        this.owner = className;
        this.source = source;
        this.type = source;
        // A copy, so later changes to the caller's list don't reach this one. It can't change,
        // which keeps the indexes and the name arrays below valid for the list's whole life.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        // Null modes fall back to SEQUENTIAL and OFF, so the live modes are never null; shuffle
        // and repeat keep these starting values even after the live ones change.
        this.shuffleMode = shuffleMode != null ? shuffleMode : ShuffleMode.SEQUENTIAL;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.shuffle = this.shuffleMode;
        this.repeat = this.repeatMode;
        int n = items.size();
        files = new String[n];
        titles = new String[n];
        descriptions = new String[n];
        trackTypes = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = items.get(i).uri;
            titles[i] = items.get(i).title;
            descriptions[i] = items.get(i).description;
            // Every item needs a track type: its word is taken here for the array.
            trackTypes[i] = items.get(i).type.word();
        }
        // The same array under two names, so a change through one shows in the other.
        types = trackTypes;
    }

    /** A list with no tracks. */
    public static Playlist empty() {
        // No id, so it is the same list (isSameAs) only as another list without an id.
        return new Playlist(null, null, null, null, null, Collections.<AudioItem>emptyList(),
                null, null);
    }

    /**
     * The pages call this before they compare their list with the service's.
     * The model has nothing to set up: its statics are ready once the class is loaded.
     */
    public static void ensureInitialized() {
    }

    public static String getLogTag() {
        return TAG;
    }

    public static boolean isLoggingEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * True when the page's list has a {@code playlist} link to fetch and expand, read from its
     * track-type array. (The files array is not needed to tell.)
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

    /**
     * The uri of the item at index, or null outside the list; it is also the item's key in the
     * audio cache.
     */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /** The index of the current item, or -1 when none is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes index current; an index outside the list makes none current (-1). */
    public void setCurrentIndex(int index) {
        // An index outside the list makes none current, e.g. 5 in a 3-track list gives -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    /** The current item, or null when none is current. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** True when index is the current item's index. */
    public boolean isCurrentIndex(int index) {
        // The -1 check makes isCurrentIndex(-1) false even when none is current.
        return currentIndex != -1 && index == currentIndex;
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

    /**
     * The same object. Pages pass their list as an Object when they ask whether the service holds
     * that very object.
     */
    public boolean isSameInstance(Object other) {
        return this == other;
    }

    /** The same tracks in the same order (see {@link AudioItem#areSame}). */
    public boolean contentEquals(Object other) {
        if (!(other instanceof Playlist) || ((Playlist) other).size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!AudioItem.areSame(items.get(i), ((Playlist) other).items.get(i))) {
                return false;
            }
        }
        return true;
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
        // Only a track that ended repeats itself; with none current, the list starts as if repeat
        // were ALL_TRACKS.
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.AUTOMATIC
                && currentIndex != -1) {
            return currentIndex;
        }
        return move(1);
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

    /** Moves one step (1 or -1) in play order, wrapping unless repeat is OFF. */
    private int move(int step) {
        int[] playOrder = playOrder();
        int n = playOrder.length;
        int position = -1;
        // The loop doesn't run when none is current, so position stays -1.
        for (int i = 0; i < n && currentIndex != -1; i++) {
            if (playOrder[i] == currentIndex) {
                position = i;
            }
        }
        // With none current, the first in play order is taken whatever the step, so previous()
        // also starts at the front.
        if (position == -1) {
            currentIndex = playOrder[0];
            return currentIndex;
        }
        position += step;
        if (position < 0 || position >= n) {
            // Past either end with repeat OFF, -1 is returned and the current item stays as it
            // was.
            if (repeatMode == RepeatMode.OFF) {
                return -1;
            }
            // Only running past the end starts a new round; running back past the start wraps
            // within the same order.
            if (isShuffled() && position >= n) {
                // A new round in a new order, which may start with any track.
                int current = currentIndex;
                // Cleared while the order is rebuilt, so the track just played isn't forced to the
                // front of the new order; it can still come first by chance.
                currentIndex = -1;
                shuffleOrder = null;
                playOrder = playOrder();
                currentIndex = current;
            }
            // Wraps past either end: in a 3-track list, 3 becomes 0 and -1 becomes 2.
            position = (position + n) % n;
        }
        currentIndex = playOrder[position];
        return currentIndex;
    }

    private boolean isShuffled() {
        return getShuffleMode() == ShuffleMode.SHUFFLE;
    }

    /** The live shuffle mode: {@link #mode} where a page keeps it under that name. */
    public ShuffleMode getShuffleMode() {
        // The cast holds for the ShuffleMode constants that Mode names.
        return mode != null ? (ShuffleMode) mode : shuffleMode;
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
        // Kept between calls, so steps follow one fixed order; it is rebuilt only when there is
        // none or its length differs from the list.
        if (shuffleOrder == null || shuffleOrder.length != n) {
            List<Integer> shuffled = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // The current item goes at the front, so a shuffle begins from what is playing;
                // with none current, all n indexes are shuffled.
                if (i != currentIndex) {
                    shuffled.add(i);
                }
            }
            Collections.shuffle(shuffled, random);
            if (currentIndex != -1) {
                shuffled.add(0, currentIndex);
            }
            shuffleOrder = new int[n];
            for (int i = 0; i < n; i++) {
                shuffleOrder[i] = shuffled.get(i);
            }
        }
        return shuffleOrder;
    }

    /** The JSON form of this list, as saved by {@link PlaylistLoader}. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The info fields go first; the keys below are written after them.
        putInfo(json);
        json.put("id", id);
        json.put("name", name);
        json.put("folder", folder);
        json.put("className", className);
        // A null value leaves the key out, and fromJson's optString(..., null) turns a missing key
        // back into null.
        json.put("source", source == null ? null : source.name());
        // The live mode, so a mode a page set through the field mode is the one saved.
        json.put("shuffleMode", getShuffleMode().name());
        json.put("repeatMode", repeatMode.name());
        // The shuffle order and the playback states aren't saved; a read list starts a new shuffle
        // order.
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
            // A missing uri, title or description reads as "".
            tracks.add(new AudioItem(track.optString("uri"), track.optString("title"),
                    track.optString("description"),
                    AudioItem.TrackType.fromWord(track.optString("type"))));
        }
        // valueOf throws IllegalArgumentException for a name that isn't a constant, and so do the
        // two mode reads below; only a missing key falls back to the default.
        String source = json.optString("source", null);
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null),
                json.optString("folder", null), json.optString("className", null),
                source == null ? null : PlaylistSource.valueOf(source), tracks,
                ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name())),
                RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
        playlist.takeInfo(json);
        // Through the setter, so a saved index outside the read list becomes -1.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }

    /**
     * The state of a {@link PlaylistLoader} or a builder and the questions the managers ask about
     * it. A cancel (the state set to CANCELLED, from another thread)
     * stays: no later step changes it.
     */
    interface Job {
        PlaylistLoader.LoaderState jobState();

        default boolean isCancelled() {
            return jobState() == PlaylistLoader.LoaderState.CANCELLED;
        }

        default boolean hasFailed() {
            return jobState() == PlaylistLoader.LoaderState.FAILED;
        }

        /** Made, not yet at work. */
        default boolean isPending() {
            return jobState() == PlaylistLoader.LoaderState.PENDING;
        }

        default boolean isLoading() {
            return jobState() == PlaylistLoader.LoaderState.LOADING;
        }

        default boolean isSaving() {
            return jobState() == PlaylistLoader.LoaderState.SAVING;
        }

        default boolean isExpanding() {
            return jobState() == PlaylistLoader.LoaderState.EXPANDING;
        }

        /** At work: loading, saving or expanding. */
        default boolean isRunning() {
            return isLoading() || isSaving() || isExpanding();
        }

        /** Done, and not cancelled or failed. */
        default boolean isDone() {
            return jobState() == PlaylistLoader.LoaderState.DONE;
        }
    }

    /**
     * Saves a playlist as JSON to a file in the app's files folder and reads it back.
     */
    public static class PlaylistLoader implements Job {

        public enum LoaderState { PENDING, LOADING, SAVING, EXPANDING, DONE, CANCELLED, FAILED }

        /** Another name of {@link LoaderState}. */
        public interface State {
            LoaderState CANCELLED = LoaderState.CANCELLED;
        }

        /**
         * Volatile, so another thread's cancel shows up at the next check.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the opened file was last written (ms since the epoch), or 0. */
        public long timestamp;
        public long lastModified;
        public long loadTime;
        public long loadedAt;
        public long savedMillis;
        public long savedTime;
        public long startTime;
        public long timestampMillis;
        public long _playlistTimestamp;

        private Playlist playlist;
        private File file;

        public PlaylistLoader() {
        }

        /** A loader that saves playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        @Override
        public LoaderState jobState() {
            return state;
        }

        /**
         * Opens the file named filename in the app's files folder for reading and takes its
         * timestamp.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         */
        public void open(Context context, String filename) throws IOException {
            // open must come before read, which reads the file this sets.
            setState(LoaderState.LOADING);
            file = context.getFileStreamPath(filename);
            if (!file.isFile()) {
                // Failed before the throw, so the state matches the exception.
                setState(LoaderState.FAILED);
                throw new java.io.FileNotFoundException(file.getPath());
            }
            // Zero when the time can't be read; the other fields hold the same value under the
            // pages' names.
            timestamp = file.lastModified();
            lastModified = timestamp;
            loadTime = timestamp;
            loadedAt = timestamp;
            savedMillis = timestamp;
            savedTime = timestamp;
            startTime = timestamp;
            timestampMillis = timestamp;
            _playlistTimestamp = timestamp;
        }

        /** Reads the playlist from the opened file. */
        public Playlist read(Context context) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                playlist = fromJson(new JSONObject(DownloadUtils.readText(in)));
                setState(LoaderState.DONE);
                return playlist;
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                // Bad JSON reaches callers as an IOException; the state says FAILED either way.
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        /** Writes the playlist given to the constructor to filename in the app's files folder. */
        public void write(Context context, String filename) throws IOException {
            setState(LoaderState.SAVING);
            // MODE_PRIVATE replaces any earlier file of that name; this needs the constructor that
            // takes a playlist.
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
            // Synchronized with the other state changes, and a CANCELLED state is never replaced.
            if (state != LoaderState.CANCELLED) {
                state = newState;
            }
        }
    }

    /**
     * Builds a playlist from a page's four arrays (files, titles, descriptions, track-type words):
     * {@code playlist} entries are fetched over HTTP and replaced by the streams their {@code .pls}
     * or {@code .m3u} lists; the other entries are kept as they are. Entries already in files,
     * titles, descriptions and trackTypes (or items) when tracks are added stay first.
     * {@link #cancel()} may be called from another thread while {@link #build()} runs. The pages
     * set the list's name, owner, source, folder and modes under several field names each;
     * build() takes the first one set.
     */
    public abstract static class TrackListBuilder<B extends TrackListBuilder<B>>
            extends PlaylistInfo implements Job {

        public String id;
        public String playlistId;
        public String key;
        public String path;
        public String prefsKey;
        public String playlistKey;
        public String name;
        public String title;
        public String folder;
        public String className;
        public String ownerClassName;
        public String ownerClass;
        public String owner;
        public String ownerId;
        public String ownerName;
        public String activityClassName;
        public String activityId;
        public String activityName;
        public String hostClassName;
        public PlaylistSource source;
        public PlaylistSource playlistSource;
        public PlaylistSource sourceType;
        public PlaylistSource type;
        public PlaylistSource playbackMode;
        public PlaylistSource updateMode;
        public PlaylistSource loadMode;
        public PlaylistSource expandMode;
        public ShuffleMode shuffleMode;
        public ShuffleMode shuffle;
        public ShuffleMode playOrder;
        public Mode mode;
        public RepeatMode repeatMode;
        public RepeatMode repeat;

        public List<AudioItem> items = new ArrayList<>();
        public String[] files = {};
        public String[] titles = {};
        public String[] descriptions = {};
        public String[] trackTypes = {};
        public String[] types = {};

        /**
         * Starts PENDING; build moves it to EXPANDING, then to DONE, FAILED or left CANCELLED.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /**
         * The context isn't kept; the tracks come from withResources or addTracks.
         */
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

        @Override
        public PlaylistLoader.LoaderState jobState() {
            return state;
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
            // Each call appends, so tracks added earlier keep their places; titles, descriptions
            // and trackTypes must be at least as long as files.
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
            // Setting EXPANDING doesn't undo a cancel made before build began, so such a build
            // returns null.
            setState(PlaylistLoader.LoaderState.EXPANDING);
            // Items set directly come before the tracks of the arrays.
            List<AudioItem> tracks = new ArrayList<>(items);
            // Any entries in types come before trackTypes, and word i is paired with files[i].
            String[] words = concat(types, trackTypes);
            try {
                // Cancel is checked between entries; a fetch already under way finishes first.
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem.TrackType trackType = AudioItem.TrackType.fromWord(words[i]);
                    if (trackType == AudioItem.TrackType.PLAYLIST) {
                        // One playlist entry becomes every stream its list names, all sharing the
                        // entry's description.
                        tracks.addAll(Playlist.expand(files[i], titles[i], descriptions[i]));
                    } else {
                        tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackType));
                    }
                }
            } catch (IOException e) {
                // One link that can't be fetched or read fails the whole build; no partial list is
                // returned.
                Log.w(TAG, "Can't expand " + Arrays.toString(files), e);
                setState(PlaylistLoader.LoaderState.FAILED);
                return null;
            }
            // Cancelled lists are never built, and the state stays CANCELLED.
            if (isCancelled()) {
                return null;
            }
            setState(PlaylistLoader.LoaderState.DONE);
            // The first of the pages' names that is set; with none set, the id is null. The name
            // falls back to the id.
            String listId = first(id, playlistId, key, path, prefsKey, playlistKey, name, title);
            Playlist playlist = new Playlist(listId, first(name, title, listId), folder,
                    first(className, ownerClassName, ownerClass, owner, ownerId, ownerName,
                            activityClassName, activityId, activityName, hostClassName),
                    first(source, playlistSource, sourceType, type, playbackMode, updateMode, loadMode, expandMode,
                            PlaylistSource.AUTOMATIC),
                    tracks, first(shuffleMode, shuffle, playOrder), first(repeatMode, repeat));
            // Passed on as set, even when null, so the list's own shuffleMode then counts.
            playlist.mode = mode;
            playlist.copyInfo(this);
            return playlist;
        }

        public void cancel() {
            // Not synchronized; the volatile write is seen by build's next check.
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        private synchronized void setState(PlaylistLoader.LoaderState newState) {
            if (state != PlaylistLoader.LoaderState.CANCELLED) {
                state = newState;
            }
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

    /** Another name of {@link PlaylistBuilder}. */
    public static final class Builder extends TrackListBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public Builder(String id, String name) {
            super(id, name);
        }
    }

    /** Another name of {@link PlaylistBuilder}. */
    public static final class PlaylistExpander extends TrackListBuilder<PlaylistExpander> {
        public PlaylistExpander(Context context) {
            super(context);
        }

        public PlaylistExpander(String id, String name) {
            super(id, name);
        }
    }

    /** The first of values that is not null, or null. */
    @SafeVarargs
    private static <T> T first(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * The streams listed by the {@code .pls} or {@code .m3u} file at url, each titled as the list
     * titles it (or with title when it doesn't) and described with description.
     */
    static List<AudioItem> expand(String url, String title, String description) throws IOException {
        // Both timeouts are 15 s, so a stalled server can hold up build, and a cancel, for that
        // long per link.
        HttpURLConnection connection = DownloadUtils.openConnection(url, null, null, 15000, 15000);
        try {
            // Any other status, redirects included, fails the expansion.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = DownloadUtils.readText(in);
            }
            List<AudioItem> streams = new ArrayList<>();
            String pendingTitle = null;
            // Handles .pls and .m3u in one pass, accepting both line ends.
            for (String line : body.split("\r?\n")) {
                line = line.trim();
                if (line.matches("(?i)File\\d+=.*")) {
                    // The number after the four letters of "File", e.g. "2"; it picks "Title2"
                    // from anywhere in the body.
                    String key = line.substring(4, line.indexOf('='));
                    String streamTitle = plsValue(body, "Title" + key);
                    streams.add(new AudioItem(line.substring(line.indexOf('=') + 1).trim(),
                            streamTitle != null ? streamTitle : title, description,
                            AudioItem.TrackType.STREAM));
                } else if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    // An m3u line such as "#EXTINF:-1,Name" titles the next stream line only.
                    pendingTitle = line.substring(line.indexOf(',') + 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("[")
                        && !line.matches("[A-Za-z]+\\d*\\s*=.*")) {
                    streams.add(new AudioItem(line, pendingTitle != null ? pendingTitle : title,
                            description, AudioItem.TrackType.STREAM));
                    // Used once, so a later stream without its own EXTINF line takes the entry's
                    // title.
                    pendingTitle = null;
                }
            }
            // A list with no streams fails like a failed fetch, rather than dropping the entry.
            if (streams.isEmpty()) {
                throw new IOException("No streams in " + url);
            }
            return streams;
        } finally {
            // In finally, so the connection is released on every path, the throws included.
            connection.disconnect();
        }
    }

    /** The value of key in a {@code .pls} body, or null. */
    private static String plsValue(String body, String key) {
        for (String line : body.split("\r?\n")) {
            int eq = line.indexOf('=');
            // Keys match in any case and with spaces around them; the first match wins.
            if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static String[] concat(String[] a, String[] b) {
        // a's entries first, then b's: concat({"x"}, {"y","z"}) gives {"x","y","z"}.
        String[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
