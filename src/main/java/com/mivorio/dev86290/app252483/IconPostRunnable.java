package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;

/**
 * Post an icon runnable to the user interface.
 */
final class IconPostRunnable implements Runnable
{
    final IconLoadRunnable loader;
    final IconRequest request;

    IconPostRunnable(final IconLoadRunnable run, final IconRequest req)
    {
        super();

        loader = run;
        request = req;
    }

    /**
     * Sets the cached image drawable on the user interface thread.
     */
    @Override
    public final void run()
    {
        if(null != request.target)
        {
            // The cache is read when this runs, not when it was posted. If the entry was evicted
            // or the context collected in between, no image is set.
            Drawable drawable = loader.loader.iconCache.getIcon(request.resourceId);
            if(null != drawable)
            {
                request.target.setDrawable(drawable);
            }
        }
    }
}
