package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the names some pages use.
 */
public class CachePolicy extends CacheSettings {
    static boolean isStorageReady() {
        return isCacheEnabled();
    }

    static boolean isDownloadAllowed() {
        return isAutoDownloadEnabled();
    }

    static boolean canDownload() {
        return isAutoDownloadEnabled();
    }
}
