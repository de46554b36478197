package com.mivorio.dev315366.app303886;

/**
 * {@link StationNames} under the name some pages use.
 */
public class AppNames extends StationNames {
}
