package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the names some pages and AudioCacheService use.
 */
public class CachePrefs extends CacheSettings {
    static boolean isExternalCacheAllowed() {
        return isCacheEnabled();
    }

    static boolean isKeepFiles() {
        return isCacheEnabled();
    }

    static boolean isPersistEnabled() {
        return isCacheEnabled();
    }

    static boolean keepCachedFiles() {
        return isCacheEnabled();
    }

    static boolean keepDownloads() {
        return isCacheEnabled();
    }

    static boolean keepStreamingAudio() {
        return isCacheEnabled();
    }

    static boolean shouldPreload() {
        return isCacheEnabled();
    }

    static boolean isAutoQueueEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isCacheOnWifi() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueDownloads() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueProcessingEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean processQueue() {
        return isAutoDownloadEnabled();
    }

    static boolean shouldDownload() {
        return isAutoDownloadEnabled();
    }

    static boolean cacheAutomatically() {
        return isAutoDownloadEnabled();
    }
}
