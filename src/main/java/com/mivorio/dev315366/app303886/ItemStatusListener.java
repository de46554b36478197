package com.mivorio.dev315366.app303886;

import com.mivorio.dev315366.app303886.CacheItem.CacheState;

/**
 * Told when the state of a cache entry changes.
 */
public interface ItemStatusListener {
    /**
     * key is the entry's key in the cache; status is the state it has just moved to.
     */
    void onStatusChanged(String key, CacheState status);
}
