package com.mivorio.dev315366.app303886;

/** Another name of {@link RequestCodes}. */
public final class RequestCodeGenerator {

    private RequestCodeGenerator() {
    }

    /**
     * Draws on RequestCodes' counter, so both names share one sequence.
     */
    public static int next() {
        return RequestCodes.next();
    }
}
