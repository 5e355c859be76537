/*
 * Background worker that drains the IconLoader's pending request list, serving each request from
 * the icon cache or from the loader's icon TypedArray. Cached icons go to the loader's handler as
 * an IconPostRunnable, which reads the cache again on that thread. Freshly loaded drawables are
 * stored in the cache and posted as an IconDeliverRunnable. The context and array come from weak
 * references on the loader, and the array is rebuilt through refreshTypedArray when it is gone.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Loads a local icon resource on an asynchronous thread.
 */
final class IconLoadRunnable implements Runnable
{
    final IconLoader loader;

    IconLoadRunnable(final IconLoader ldr)
    {
        super();

        loader = ldr;
    }

    /**
     * Asynchronously process each pending request until the queue is empty.
     */
    @Override
    public final void run()
    {
        // Locks on this runnable, so runs of it on different threads go through the draining loop
        // one at a time.
        synchronized(this)
        {
            // Each pass removes index 0 until the list is empty, so a request added while the loop
            // is running is served in the same run.
            while(loader.pendingRequests.size() > 0)
            {
                final IconRequest request = (IconRequest)loader.pendingRequests.remove(0);
                if (null != request) {
                    // Both checks are used because, with LruIconCache, hasIcon only tests for the
                    // bitmap while getIcon also needs a live context and returns null without one.
                    if (loader.iconCache.hasIcon(request.resourceId)
                        && null != loader.iconCache.getIcon(request.resourceId))
                    {
                        final IconPostRunnable postRunnable = new IconPostRunnable(this, request);
                        loader.handler.post(postRunnable);
                    } else
                    // icon not cached:  pull from resource and refresh images
                    {
                        final Context context = (null != loader.contextRef)
                            ? (Context)loader.contextRef.get()
                            : null;
                        TypedArray array = (null != loader.typedArrayRef)
                            ? (TypedArray)loader.typedArrayRef.get()
                            : null;
                        Drawable drawable = null;
                        // The array is rebuilt only when its reference is missing or collected,
                        // and only while the context is still alive.
                        if(null == array)
                        {
                            if(null != context)
                            {
                                loader.refreshTypedArray(context.getResources());
                                array = (null != loader.typedArrayRef)
                                    ? (TypedArray) loader.typedArrayRef.get()
                                    : null;
                            }
                        }

                        // process icon image:  examine for success and update image references
                        if (null != context
                            && null != array
                            && null != request
                            && request.resourceId >= 0
                            && request.resourceId < 16777215
                            && request.resourceId < array.length())
                        {
                            // Reached only with a live context and array and an id from 0 to
                            // array.length()-1 that is also below 16777215. For example, with a
                            // 12-entry array, id 12 is skipped without a lookup. An id without a
                            // drawable throws NotFoundException, which drops that request.
                            try
                            {
                                drawable = array.getDrawable(request.resourceId);
                                if(null != drawable)
                                {
                                    loader.iconCache.putIcon(request.resourceId, drawable);

                                    // Cached before posting, so a later request for the same id
                                    // takes the cached branch.
                                    loader.handler.post(new IconDeliverRunnable(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException ex)
                            {
                                // unknown resource:  ignore icon
                            }
                        }
                    }
                }

            }
        }
    }
}
