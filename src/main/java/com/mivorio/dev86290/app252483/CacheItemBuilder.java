/*
 * Mutable holder whose package-visible fields the CacheItem constructor reads in build(). The copy
 * constructor starts from an existing item's values.
 */
package com.mivorio.dev86290.app252483;

public final class CacheItemBuilder
{
    String url;
    int position;
    CacheSource source;
    boolean cached;

    public CacheItemBuilder()
    {
        // A new builder has an empty url, position 0, a null source and cached set to false.
        url = "";
    }

    public CacheItemBuilder(CacheItem cacheitem)
    {
        url = "";
        position = cacheitem.position;
        source = cacheitem.source;
        cached = cacheitem.cached;
        url = cacheitem.url;
    }

    public final CacheItem build()
    {
        return new CacheItem(this);
    }
}
