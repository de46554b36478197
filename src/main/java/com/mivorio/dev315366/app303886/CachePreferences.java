package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the name some pages use.
 */
public class CachePreferences extends CacheSettings {
}
