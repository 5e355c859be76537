package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;

/**
 * Icon cache.
 */
public interface IconCache {
    /**
     * Fetches an icon from the cache.
     * @param resId The resource id of the icon on the stack.
     */
    Drawable getIcon(final int resId);

    /**
     * Places an icon on the cache.
     * @param resId The resource id of the icon on the stack.
     * @param icon The icon to place on the stack.
     */
    void putIcon(final int resId, final Drawable icon);

    /**
     * Checks for an icon on the cache.
     * @param resId The resource id of the icon on the stack.
     */
    boolean hasIcon(final int resId);
}
