package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;

/**
 * Process-wide bitmap cache; entry sizes and the budget are both in kilobytes.
 */
public class BitmapLruCache extends android.support.v4.util.LruCache
    implements com.android.volley.toolbox.ImageLoader.ImageCache
{
  private static BitmapLruCache instance = null;

  private BitmapLruCache()
  {
    // The budget is a quarter of the heap limit in KB: a 64 MB maxMemory gives 65536 / 4 = 16384
    // KB.
    this((int)(Runtime.getRuntime().maxMemory() / 1024L) / 4);
  }

  private BitmapLruCache(int maxSize)
  {
    super(maxSize);
  }

  public static BitmapLruCache getInstance()
  {
    if (instance == null)
      synchronized (BitmapLruCache.class)
      {
        if (instance == null) {
          instance = new BitmapLruCache();
        }
      }
    return instance;
  }

  public static Bitmap scaleBitmapIfNecessary(Bitmap paramBitmap)
  {
    // If either side is 2048 or more, the bitmap is resized to 1024 x 1024 and its aspect ratio is
    // not preserved.
    if ((paramBitmap != null) && ((paramBitmap.getHeight() >= 2048) || (paramBitmap.getWidth() >= 2048)))
    {
      String str1 = "scaleBitmapIfNecessary Bitmap too big!: " + paramBitmap;
      Bitmap localBitmap = Bitmap.createScaledBitmap(paramBitmap, 1024, 1024, true);
      if (localBitmap == null)
      {
        String str2 = "sizedBitmap == null: " + localBitmap;
      }
      else
      {
        paramBitmap = localBitmap;
      }
    }
    return paramBitmap;
  }

  @Override
  protected final int sizeOf(Object paramKey, Object paramObject)
  {
    Bitmap localBitmap = (Bitmap)paramObject;
    // Entry size in KB, matching the unit of maxSize.
    return localBitmap.getRowBytes() * localBitmap.getHeight() / 1024;
  }

  @Override
  public final Bitmap getBitmap(String paramString)
  {
    return (Bitmap)get(paramString);
  }

  @Override
  public final void putBitmap(String paramString, Bitmap paramBitmap)
  {
    Bitmap localBitmap1 = scaleBitmapIfNecessary(paramBitmap);
    if (localBitmap1 != null)
    {
      // The second pass leaves an already scaled bitmap as it is, because 1024 is below the 2048
      // threshold. Null bitmaps are never stored.
      Bitmap localBitmap2 = scaleBitmapIfNecessary(localBitmap1);
      put(paramString, localBitmap2);
    }
  }
}
