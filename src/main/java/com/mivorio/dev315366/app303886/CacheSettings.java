package com.mivorio.dev315366.app303886;

/**
 * The app's cache settings, fixed when the app was made: downloaded files are kept in the cache,
 * and tracks found queued for download are downloaded.
 */
public class CacheSettings {
    /** Downloaded files are kept in the cache; downloads and deletes are done. */
    static boolean isCacheEnabled() {
        // Fixed true, so any branch taken on a false result never runs.
        return true;
    }

    /** A track that a page finds queued for download is downloaded. */
    static boolean isAutoDownloadEnabled() {
        // Fixed true, like isCacheEnabled.
        return true;
    }
}
