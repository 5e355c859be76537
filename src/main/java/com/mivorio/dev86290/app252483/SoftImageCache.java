/*
 * Holds bitmaps behind soft references, so the garbage collector may free them under memory
 * pressure. A key stays present after its bitmap is cleared, so containsBitmap can be true while
 * getBitmap returns null.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftImageCache implements ImageCache
{
    private final HashMap entries;

    public SoftImageCache()
    {
        entries = new HashMap();
    }

    @Override
    public final Bitmap getBitmap(String key)
    {
        return (Bitmap) ((SoftReference)entries.get(key)).get();
    }

    @Override
    public final void putBitmap(String key, Bitmap bitmap)
    {
        entries.put(key, new SoftReference(bitmap));
    }

    @Override
    public final boolean containsBitmap(String key)
    {
        return entries.containsKey(key);
    }
}
