package com.mivorio.dev315366.app303886;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a service hands to clients in its own process: a weak reference to the service,
 * under the names the pages read it by.
 */
public class LocalBinder<S> extends Binder {
    /**
     * Weak, so a client that keeps the binder doesn't keep the service alive; get() gives null
     * once the service is collected.
     */
    public final WeakReference<S> serviceRef;
    public final WeakReference<S> service;

    public LocalBinder(S service) {
        this.serviceRef = new WeakReference<>(service);
        // One reference under two names: both fields clear together.
        this.service = serviceRef;
    }
}
