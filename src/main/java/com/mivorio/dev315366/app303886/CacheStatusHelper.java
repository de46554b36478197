package com.mivorio.dev315366.app303886;

/**
 * The name a page gives CacheSession.
 */
public class CacheStatusHelper extends CacheSession {
}
