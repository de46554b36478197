package com.mivorio.dev315366.app303886;

import java.lang.ref.WeakReference;

/**
 * The binder AudioService, SoundboardService and AudioCacheService return from onBind: a
 * {@link LocalBinder} with the other names pages give its service reference.
 */
public class ServiceBinder<S> extends LocalBinder<S> {
    /**
     * Field initializers run after super(service), so these read serviceRef already set; all three
     * are that same reference.
     */
    public final WeakReference<S> serviceReference = serviceRef;
    public final WeakReference<S> reference = serviceRef;
    public final WeakReference<S> ref = serviceRef;

    public ServiceBinder(S service) {
        super(service);
    }
}
