/*
 * Returns a cached image at once when one is held; otherwise it queues a request and hands it to a
 * single background thread, which answers later through the request's callback. The pending list,
 * the cache and the Handler are shared with the worker and the delivery runnables, which reach
 * them through back references to this loader.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

//AsyncImageLoader: defines an async loader for image resources
public class AsyncImageLoader
{
    private static final String TAG = AsyncImageLoader.class.getName();
    final ImageCache cache;
    final ArrayList pending;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the loader, and
     * every delivery posted by the worker runs there.
     */
    final Handler handler = new Handler();
    private final LoadWorker worker = new LoadWorker(this);
    private Thread workerThread = new Thread(worker);

    private AsyncImageLoader(ImageCache baseCache)
    {
        cache = baseCache;
        pending = new ArrayList();
    }

    public final Drawable load(String url, ImageCallback caller)
    {
        if (cache.containsBitmap(url))
        {
            Bitmap bmp = cache.getBitmap(url);
            if (bmp != null) return new BitmapDrawable(bmp);
        }

        LoadRequest req = new LoadRequest(this);
        req.url = url;
        req.callback = caller;
        pending.add(req);

        // A Thread can be started only once, so a finished worker is replaced by a new Thread
        // around the same runnable, while a thread still running is left to drain the list.
        if (workerThread.getState() == Thread.State.NEW) {
            workerThread.start();
        } else if (workerThread.getState() == Thread.State.TERMINATED) {
            workerThread = new Thread(worker);
            workerThread.start();
        }

        // Null means the image arrives later through caller.onLoaded, or never if the fetch yields
        // no bitmap.
        return null;
    }

    public static AsyncImageLoader create()
    {
        return new AsyncImageLoader(new SoftImageCache());
    }
}
