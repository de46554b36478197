package com.mivorio.dev315366.app303886;

/**
 * {@link BlinkTimer} under the name some pages use.
 */
public class Blinker extends BlinkTimer {
    /**
     * Hands the task to BlinkTimer, which runs it every interval.
     */
    public Blinker(final Runnable task) {
        super(task);
    }
}
