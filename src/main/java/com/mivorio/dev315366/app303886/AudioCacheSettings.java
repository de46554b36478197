package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the name a page uses.
 */
public class AudioCacheSettings extends CacheSettings {
}
