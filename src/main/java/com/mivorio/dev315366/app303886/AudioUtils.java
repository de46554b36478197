package com.mivorio.dev315366.app303886;

/**
 * {@link StationNames} under the name one page uses.
 */
public class AudioUtils extends StationNames {
}
