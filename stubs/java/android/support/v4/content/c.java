package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's LocalBroadcastManager under its shrunk name {@code c}: hands
 * on to {@link LocalBroadcastManager}.
 */
public final class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** The instance for the context's application. */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** Sends the intent to the registered receivers. */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
