package com.mivorio.dev315366.app303886;

/**
 * What a page holds of its session with the bound AudioCacheService; the page drops it when the
 * service disconnects. The pages use no member of it.
 */
public class CacheSession {
}
