package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;

/**
 * Deliver a background-initialized icon to the user interface.
 */
final class IconDeliverRunnable implements Runnable
{
    final Drawable drawable;
    final IconLoadRunnable loadRunnable;
    final IconRequest request;

    IconDeliverRunnable(final IconLoadRunnable loader, final IconRequest req, final Drawable icon)
    {
        super();
        loadRunnable = loader;
        request = req;
        drawable = icon;
    }

    /**
     * Sets the image drawable on the user interface thread.
     */
    @Override
    public final void run()
    {
        // A request without a target is dropped. The drawable is delivered as loaded, not re-read
        // from the cache.
        if(null != request.target)
        {
            request.target.setDrawable(drawable);
        }
    }
}
