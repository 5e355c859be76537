/*
 * String-keyed bitmap store. The loader checks both containsBitmap and a non-null getBitmap before
 * using an entry.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;

public abstract interface ImageCache
{
    public abstract Bitmap getBitmap(String url);
    
    public abstract void putBitmap(String url, Bitmap bitmap);
    
    public abstract boolean containsBitmap(String url);
}
