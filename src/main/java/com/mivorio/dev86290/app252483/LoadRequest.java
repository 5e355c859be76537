/*
 * Mutable record of one queued load: the url, its callback and the owning loader.
 */
package com.mivorio.dev86290.app252483;

final class LoadRequest
{
    public String url;
    public ImageCallback callback;
    final AsyncImageLoader loader;
    
    LoadRequest(AsyncImageLoader parent)
    {
        loader = parent;
    }
}
