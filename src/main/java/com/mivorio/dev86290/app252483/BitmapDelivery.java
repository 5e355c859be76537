/*
 * Runs on the loader's handler thread to hand a freshly fetched bitmap to the request's callback
 * as a BitmapDrawable; a request without a callback is dropped.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapDelivery
implements Runnable
{
    final LoadWorker worker;
    final LoadRequest request;
    final Bitmap bitmap;
    
    BitmapDelivery(LoadWorker base, LoadRequest req, Bitmap bmp)
    {
        worker = base;
        request = req;
        bitmap = bmp;
    }
    
    @Override
    public final void run()
    {
        if (request.callback != null) request.callback.onLoaded(new BitmapDrawable(bitmap));
    }
}
