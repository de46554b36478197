package com.mivorio.dev315366.app303886;

/**
 * The cache settings under the name a page uses, with its name for the next request code.
 */
public class DownloadRequests extends CacheSettings {
    /**
     * Only a second name for RequestCodes.next.
     */
    static int nextRequestId() {
        return RequestCodes.next();
    }
}
