package com.mivorio.dev315366.app303886;

/**
 * Stand-in: the ad service {@link AdManager} under the name one page uses; loads nothing.
 */
public class ContentAdLoader extends AdManager {
}
