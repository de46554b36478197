package com.mivorio.dev315366.app303886;

/**
 * One entry of the audio cache index: the state of a track, the name of its file in the cache
 * folder and whether that file is downloaded and kept. An item is a snapshot: the cache replaces
 * it on every change. The pages read its fields under several names; each name holds the same
 * value.
 */
public final class CacheItem {
    /**
     * What is happening to a cached track: its download, or its playback as the pages show it.
     */
    public enum CacheState implements Status {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    /**
     * The name some pages give CacheState; its constants are CacheState's.
     */
    public interface State {
        /**
         * Only these constants are aliased; the rest are reached through CacheState.
         */
        CacheState NONE = CacheState.NONE;
        CacheState QUEUED = CacheState.QUEUED;
        CacheState DOWNLOADED = CacheState.DOWNLOADED;
        CacheState PLAYING = CacheState.PLAYING;
        CacheState STREAMING = CacheState.STREAMING;
        CacheState STOPPED = CacheState.STOPPED;
        CacheState PAUSED = CacheState.PAUSED;
    }

    /**
     * Another name some pages give CacheState.
     */
    public interface Status extends State {
    }

    /**
     * One instance serves every empty() call; all its fields are final, so callers cannot change
     * it.
     */
    private static final CacheItem EMPTY = new CacheItem(CacheState.NONE, "", false, 0);

    /**
     * Both names always hold the same state.
     */
    public final CacheState state, status;
    /** The file's name in the cache folder. */
    public final String fileName, filename, filePath, path, localFile, localFilename, localPath,
            cacheFile, cachePath, storageFileName;
    /** True while the downloaded file is kept in the cache. */
    public final boolean cached, downloaded, pinned, available, keep, saved, fileAvailable,
            keepOffline, isCached, completed, downloadComplete, external, hasFile, isDownloaded,
            isSaved, linked, preload, savedToStorage, selected, useCache;
    /** Bytes downloaded so far. */
    public final int downloadedSize;

    /**
     * Each alias group is set from one argument in a single chain, so the names never disagree. A
     * new alias must join its chain, or it stays null or false.
     */
    CacheItem(CacheState state, String fileName, boolean cached, int downloadedSize) {
        this.state = status = state;
        this.fileName = filename = filePath = path = localFile = localFilename = localPath
                = cacheFile = cachePath = storageFileName = fileName;
        this.cached = downloaded = pinned = available = keep = saved = fileAvailable = keepOffline
                = isCached = completed = downloadComplete = external = hasFile = isDownloaded
                = isSaved = linked = preload = savedToStorage = selected = useCache = cached;
        this.downloadedSize = downloadedSize;
    }

    static CacheItem empty() {
        return EMPTY;
    }
}
