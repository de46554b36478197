package com.mivorio.dev315366.app303886;

/**
 * {@link CacheConditions} under the name one page uses.
 */
public class DeviceStatus extends CacheConditions {
}
