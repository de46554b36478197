package com.mivorio.dev315366.app303886;

/**
 * Stand-in for the ad service's loader, which is not rebuilt: one page keeps a field of this type
 * and drops it; nothing makes one.
 */
public class AdLoader {
}
