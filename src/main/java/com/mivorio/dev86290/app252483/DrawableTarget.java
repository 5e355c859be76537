package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;

/**
 * Interface encapsulating explicit async completion handler
 * for setting the image on a view after the task has completed.
 */
public interface DrawableTarget
{
    /**
     * Interface method invoked on the UI thread at the end of async bind.
     * @param drawable The drawable to set.
     */
    void setDrawable(final Drawable drawable);
}
