package com.mivorio.dev315366.app303886;

/**
 * {@link StationNames} under the names some pages use.
 */
public class AppNames extends StationNames {
}
