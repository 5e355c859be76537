package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Icon cache implementation using least recently used
 * of previously loaded icons.
 */
public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    /**
     * Constructs an {@link IconCache} using the specified {@link Context}.
     *
     * @param context Context for the cache and for resources.
     */
    public LruIconCache(final Context context) {
        // Bitmaps are stored under the decimal string of the resource id. For example, resId 42
        // uses the key "42", the same key in get, put and has.
        lruCache = new LruCache(context);
        // Held weakly; once the context is collected, getIcon returns null even for cached
        // bitmaps.
        contextRef = new WeakReference(context);
    }

    /**
     * Fetches an icon from the cache.
     * @param resId The resource id of the icon on the stack.
     */
    @Override
    public final Drawable getIcon(final int resId) {

        final Bitmap bitmap = lruCache.get(Integer.toString(resId));
        final Context context = (null != contextRef)
            ? (Context)contextRef.get()
            : null;
        final Resources resources = (null != context)
            ? context.getResources()
            : null;

        // Returns null when the bitmap is missing or the context is gone. Each call wraps the
        // cached bitmap in a new BitmapDrawable.
        return (null != bitmap) && (null != resources)
            ? new BitmapDrawable(resources, bitmap)
            : null;
    }

    /**
     * Places an icon on the cache.
     * @param resId The resource id of the icon on the stack.
     * @param icon The icon to place on the stack.
     */
    @Override
    public final void putIcon(final int resId, final Drawable icon) {
        Bitmap bmp = null;
        // A BitmapDrawable's own bitmap is stored directly. Any other drawable is rendered into a
        // new bitmap.
        if (icon instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, so each missing dimension becomes 1
            // pixel. A ColorDrawable, for example, is stored as a 1x1 bitmap. The icon must not be
            // null.
            final int width = (icon.getIntrinsicWidth() > 0) ? icon.getIntrinsicWidth() : 1;
            final int height = (icon.getIntrinsicHeight() > 0) ? icon.getIntrinsicHeight() : 1;

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bmp);
            // This changes the bounds of the passed drawable itself to match the bitmap size.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }

        // getBitmap may return null; in that case nothing is cached.
        if (null != bmp) {
            lruCache.set(Integer.toString(resId), bmp);
        }
    }

    /**
     * Checks for an icon in the cache.
     * @param resId The resource id of the icon on the stack.
     */
    @Override
    public final boolean hasIcon(final int resId) {
        return lruCache.get(Integer.toString(resId)) != null;
    }
}
