package com.mivorio.dev86290.app252483;

/**
 * Listener interface implemented by classes that
 * need to know whenever a cache item changes.
 */
public interface CacheListener {
    /**
     * The implementations shown forward both arguments to the service broadcast and then to the
     * service listener.
     */
    void onItemChanged(String cacheKey, CacheSource item);
}
