package com.mivorio.dev86290.app252483;

/**
 * Local cache callback implementation.
 */
final class AudioCacheListener implements CacheListener {
    /**
     * The parent service reference.
     */
    final AudioCacheService service;

    /**
     * Constructor.
     *
     * @param svc The AudioCacheService implementation.
     */
    AudioCacheListener(final AudioCacheService svc) {
        super();

        service = svc;
    }

    /**
     * Interface implementation.
     *
     * @param cacheKey The cache key of the item.
     * @param item     The cache source item.
     */
    @Override
    public final void onItemChanged(final String cacheKey, final CacheSource item) {
        // The broadcast is always sent first. service.listener is checked on every call because it
        // may be unset.
        service.broadcastStatusChange(cacheKey, item);
        if (null != service.listener) {
            service.listener.onItemChanged(cacheKey, item);
        }
    }
}
