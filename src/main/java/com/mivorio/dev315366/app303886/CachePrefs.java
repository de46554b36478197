package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the name some pages and AudioCacheService use.
 */
public class CachePrefs extends CacheSettings {
}
