package com.mivorio.dev315366.app303886;

/**
 * The app's cache settings, fixed when the app was made: downloaded files are kept in the cache,
 * and tracks found queued for download are downloaded. Pages ask for the two under many names;
 * each name reads one of them.
 */
public class CacheSettings {
    /** Downloaded files are kept in the cache; downloads and deletes are done. */
    static boolean isCacheEnabled() {
        return true;
    }

    /** A track that a page finds queued for download is downloaded. */
    static boolean isAutoDownloadEnabled() {
        return true;
    }

    static boolean isCachingEnabled() {
        return isCacheEnabled();
    }

    static boolean isEnabled() {
        return isCacheEnabled();
    }

    static boolean isKeepCached() {
        return isCacheEnabled();
    }

    static boolean isCachingAllowed() {
        return isCacheEnabled();
    }

    static boolean isCleanupEnabled() {
        return isCacheEnabled();
    }

    static boolean isOfflineEnabled() {
        return isCacheEnabled();
    }

    static boolean isStorageAvailable() {
        return isCacheEnabled();
    }

    static boolean isValidationEnabled() {
        return isCacheEnabled();
    }

    static boolean keepOffline() {
        return isCacheEnabled();
    }

    static boolean cacheCompletedTracks() {
        return isCacheEnabled();
    }

    static boolean isAutoCache() {
        return isCacheEnabled();
    }

    static boolean isAutoCacheEnabled() {
        return isCacheEnabled();
    }

    static boolean isAutoDeleteEnabled() {
        return isCacheEnabled();
    }

    static boolean isAutoRemoveEnabled() {
        return isCacheEnabled();
    }

    static boolean isCacheAvailable() {
        return isCacheEnabled();
    }

    static boolean isCacheFolderAvailable() {
        return isCacheEnabled();
    }

    static boolean isKeepOffline() {
        return isCacheEnabled();
    }

    static boolean isPartialDownloadEnabled() {
        return isCacheEnabled();
    }

    static boolean isSaveToStorageEnabled() {
        return isCacheEnabled();
    }

    static boolean isStorageAccessible() {
        return isCacheEnabled();
    }

    static boolean isAutoDownload() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isDownloadEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueuedDownloadEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean autoCache() {
        return isAutoDownloadEnabled();
    }

    static boolean autoDownload() {
        return isAutoDownloadEnabled();
    }

    static boolean cacheQueuedTracks() {
        return isAutoDownloadEnabled();
    }

    static boolean isAutoDownloadAllowed() {
        return isAutoDownloadEnabled();
    }

    static boolean isCacheQueued() {
        return isAutoDownloadEnabled();
    }

    static boolean isDeleteWhenDonePlaying() {
        return isAutoDownloadEnabled();
    }

    static boolean isDownloadQueued() {
        return isAutoDownloadEnabled();
    }

    static boolean isDownloadingAllowed() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueDownloadEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueSyncEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueingEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isResumeQueuedEnabled() {
        return isAutoDownloadEnabled();
    }
}
