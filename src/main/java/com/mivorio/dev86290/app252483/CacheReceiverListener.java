package com.mivorio.dev86290.app252483;

/**
 * Processes downloaded cache results.
 */
final class CacheReceiverListener implements CacheListener
{
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    /**
     * Constructor.
     *
     * @param rcvr The receiver whose service is notified.
     */
    CacheReceiverListener(final AudioCacheService.AudioCacheLoaderReceiver rcvr)
    {
        super();

        receiver = rcvr;
    }

    /**
     * Interface implementation.
     *
     * @param cacheKey The cache key of the item.
     * @param item     The cache source item.
     */
    @Override
    public final void onItemChanged(final String cacheKey, final CacheSource item)
    {
        // Same order as AudioCacheListener, reached through the receiver's service. The broadcast
        // is always sent; the listener is notified only when set.
        receiver.service.broadcastStatusChange(cacheKey, item);
        if (null != receiver.service.listener)
        {
            receiver.service.listener.onItemChanged(cacheKey, item);
        }
    }

}
