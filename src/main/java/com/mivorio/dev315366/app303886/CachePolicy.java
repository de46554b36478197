package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the names some pages use.
 */
public class CachePolicy extends CacheSettings {
}
