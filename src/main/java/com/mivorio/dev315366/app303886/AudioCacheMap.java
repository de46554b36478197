package com.mivorio.dev315366.app303886;

import android.os.Environment;
import android.webkit.URLUtil;

import com.mivorio.dev315366.app303886.CacheItem.CacheState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: one CacheItem per track uri, in the order they were added and at most
 * maxSize of them (adding one more drops the oldest and deletes its file, told to the
 * deleteListener). Status changes go to the statusListener. It reads and writes itself as a JSON
 * file.
 */
public final class AudioCacheMap {
    /**
     * Told when a file of an entry that the cache dropped has been deleted, or could not be.
     */
    public interface DeleteListener {
        void onDelete(String key, String fullPath, boolean deleted);
    }

    /**
     * With maxSize 0 every put drops the entry it just added, so this map stays empty; with no
     * deleteListener a drop is told to no one.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    DeleteListener deleteListener;
    ItemStatusListener statusListener;
    private final int maxSize;
    /**
     * Insertion order, not access order: putting an existing uri again keeps its place, so the
     * eldest is the first one added.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // Called after each put: with maxSize 3, a fourth new uri makes size 4 and drops the
            // first one added.
            boolean full = size() > maxSize;
            if (full) {
                drop(eldest.getKey(), eldest.getValue());
            }
            return full;
        }
    };

    AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * Runs inside put, under the map's lock; the file is deleted on a FileDeleteTask and the
     * listener is told from its callback. Entries not downloaded, or with no file on disk, are
     * dropped without a word.
     */
    private void drop(final String key, CacheItem item) {
        final String fullPath = new File(getDirectory(), item.fileName).getPath();
        if (item.cached && new File(fullPath).exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onDeleted(boolean deleted) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(key, fullPath, deleted);
                    }
                }
            }).execute(fullPath);
        }
    }

    /** The folder that holds the downloaded files. */
    String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioCache").getPath();
    }

    /** A file name for the uri: its own name after a hash of the whole uri, so names don't clash. */
    String createFilename(String uri) {
        // A hashCode of -1, for example, gives "ffffffff_" before the guessed name, so uris ending
        // in the same name get different files.
        return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
    }

    synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    /** The entry of the uri, or an empty one. */
    synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    boolean isDownloaded(String uri) {
        return getItem(uri).cached;
    }

    String getFilename(String uri) {
        return getItem(uri).fileName;
    }

    /** The full path of the uri's file, or "" when it has none. */
    String getPath(String uri) {
        String filename = getFilename(uri);
        return filename.length() > 0 ? new File(getDirectory(), filename).getPath() : "";
    }

    /** Stores the entry and tells the status listener when its state or kept file changed. */
    private void put(String uri, CacheState state, String filename, boolean downloaded, int size) {
        CacheItem old;
        synchronized (this) {
            // Only the store is locked; the listener is called outside the lock.
            old = items.put(uri, new CacheItem(state, filename, downloaded, size));
        }
        // A new uri always notifies; a change of file name or size alone never does.
        if (statusListener != null && (old == null || old.state != state || old.cached != downloaded)) {
            statusListener.onStatusChanged(uri, state);
        }
    }

    void setStatus(String uri, CacheState status) {
        // A uri with no entry gets one, built from the empty item's other values.
        CacheItem item = getItem(uri);
        put(uri, status, item.fileName, item.cached, item.downloadedSize);
    }

    void setDownloaded(String uri, boolean downloaded) {
        CacheItem item = getItem(uri);
        put(uri, item.state, item.fileName, downloaded, item.downloadedSize);
    }

    void setFilename(String uri, String filename) {
        CacheItem item = getItem(uri);
        put(uri, item.state, filename, item.cached, item.downloadedSize);
    }

    void setDownloadedSize(String uri, int downloadedSize) {
        setDownloadedSizeAndStatus(uri, downloadedSize, getStatus(uri));
    }

    void setDownloadedSizeAndStatus(String uri, int downloadedSize, CacheState status) {
        CacheItem item = getItem(uri);
        put(uri, status, item.fileName, item.cached, downloadedSize);
    }

    /** Takes in every entry of the other map; its entries win over these. */
    void merge(AudioCacheMap other) {
        // Locks other, then this inside put; entries of other may push the oldest ones of this out
        // past maxSize.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem item = entry.getValue();
                put(entry.getKey(), item.state, item.fileName, item.cached, item.downloadedSize);
            }
        }
    }

    /** Entries kept as downloaded whose file is gone are no longer downloaded. */
    void checkFiles() {
        // keys() is a copy, so the disk checks run without holding the lock.
        for (String uri : keys()) {
            if (isDownloaded(uri) && !new File(getPath(uri)).exists()) {
                setDownloaded(uri, false);
            }
        }
    }

    private synchronized String[] keys() {
        return items.keySet().toArray(new String[0]);
    }

    /** Reads a map written by save. */
    static AudioCacheMap load(File file, int maxSize) throws IOException, JSONException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
        AudioCacheMap map = new AudioCacheMap(maxSize, null);
        // Entries are put in file order, so the order survives a save and load. No listeners are
        // set yet: loading notifies no one, and a file with more than maxSize entries drops its
        // first ones silently.
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // valueOf throws IllegalArgumentException for a state name CacheState doesn't have.
            map.put(entry.getString("key"), CacheState.valueOf(entry.getString("state")), entry.getString("file"),
                    entry.getBoolean("downloaded"), entry.getInt("size"));
        }
        return map;
    }

    /** Writes the entries as a JSON array. */
    synchronized void save(File file) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            array.put(new JSONObject().put("key", entry.getKey()).put("state", item.state.name())
                    .put("file", item.fileName).put("downloaded", item.cached).put("size", item.downloadedSize));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
