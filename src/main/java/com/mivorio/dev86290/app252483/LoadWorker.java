/*
 * Drains the loader's pending list on the background thread. It posts cached hits straight to the
 * handler and fetches and caches the rest before posting them.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;

final class LoadWorker
implements Runnable
{
    final AsyncImageLoader loader;
    
    LoadWorker(AsyncImageLoader parent)
    {
        loader = parent;
    }
    
    @Override
    public final void run()
    {
        synchronized (this) {
            // Requests are taken from the front, so they are served in the order load queued them;
            // once the list is empty the run ends, and so does the thread.
            while (loader.pending.size() > 0)
            {
                LoadRequest req = (LoadRequest) loader.pending.remove(0);

                if (loader.cache.containsBitmap(req.url) && loader.cache.getBitmap(req.url) != null) {
                    // Handles cached images
                    loader.handler.post(new CachedDelivery(this, req));
                } else {
                    Bitmap bmp = BitmapFetcher.loadBitmap(req.url);
                    // A fetch that yields no bitmap posts nothing, so that caller's callback is
                    // never invoked.
                    if (bmp != null) {
                        loader.cache.putBitmap(req.url, bmp);
                        loader.handler.post(new BitmapDelivery(this, req, bmp));
                    }
                }
            }
        }
    }
}
