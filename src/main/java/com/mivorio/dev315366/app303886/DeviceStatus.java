package com.mivorio.dev315366.app303886;

/**
 * {@link CacheConditions} under the name one page uses: whether cached files can be kept
 * ({@code isStorageAvailable}) and queued downloads run.
 */
public class DeviceStatus extends CacheConditions {
}
