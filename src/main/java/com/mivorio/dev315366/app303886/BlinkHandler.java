package com.mivorio.dev315366.app303886;

/**
 * {@link BlinkTimer} under the name one page uses.
 */
public class BlinkHandler extends BlinkTimer {
    /**
     * Hands the task to BlinkTimer, which runs it every interval.
     */
    public BlinkHandler(final Runnable task) {
        super(task);
    }
}
