package com.mivorio.dev315366.app303886;

/**
 * Stand-in: the ad service {@link AdManager} under the name some pages use; loads nothing.
 */
public class AdHelper extends AdManager {
}
