package com.mivorio.dev315366.app303886;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one on each call, so that intents which
 * differ only in their extras get PendingIntents of their own.
 */
public final class RequestCodes {

    /**
     * Starts at 0 in each process, so codes begin again at 1 after a restart.
     */
    private static final AtomicInteger LAST = new AtomicInteger();

    private RequestCodes() {
    }

    public static int next() {
        // Atomic, so concurrent callers get distinct codes; wraps to negative past
        // Integer.MAX_VALUE.
        return LAST.incrementAndGet();
    }
}
