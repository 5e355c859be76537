/*
 * Delivers an already cached image on the handler thread, reading the cache again when run; if the
 * bitmap has been cleared by then, or there is no callback, nothing is delivered.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery
implements Runnable
{
    final LoadWorker worker;
    final LoadRequest request;
    
    CachedDelivery(LoadWorker base, LoadRequest req)
    {
        worker = base;
        request = req;
    }
    
    @Override
    public final void run()
    {
        if (request.callback != null) {
            Bitmap bmp = worker.loader.cache.getBitmap(request.url);
            if (bmp != null) request.callback.onLoaded(new BitmapDrawable(bmp));
        }
    }
}
