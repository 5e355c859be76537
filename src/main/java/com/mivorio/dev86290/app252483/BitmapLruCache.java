/*
 * Process-wide bitmap memory cache for Volley's ImageLoader, keyed by URL and sized in kilobytes.
 * Every store goes through scaleBitmapIfNecessary. LruCache evicts the least recently used entries
 * once the total exceeds a quarter of the heap limit.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap>
    implements ImageLoader.ImageCache
{
  private static BitmapLruCache instance = null;

  private BitmapLruCache()
  {
    // The budget is in KB: a 64 MB heap limit gives 65536 / 4 = 16384 KB.
    this((int)(Runtime.getRuntime().maxMemory() / 1024L) / 4);
  }

  private BitmapLruCache(int maxSize)
  {
    super(maxSize);
  }

  public static BitmapLruCache getInstance()
  {
    // The second null check inside the lock stops two threads that both saw null from each
    // creating an instance.
    if (instance == null)
      synchronized (BitmapLruCache.class)
      {
        if (instance == null) {
          instance = new BitmapLruCache();
        }
      }
    return instance;
  }

  public static Bitmap scaleBitmapIfNecessary(Bitmap bitmap)
  {
    // A bitmap with either side at 2048 or more is resized to exactly 1024 by 1024, without
    // keeping its aspect ratio. Smaller bitmaps and null pass through unchanged.
    if ((bitmap != null) && ((bitmap.getHeight() >= 2048) || (bitmap.getWidth() >= 2048)))
    {
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
      if (scaledBitmap != null)
      {
        bitmap = scaledBitmap;
      }
    }
    return bitmap;
  }

  @Override
  protected final int sizeOf(String url, Bitmap bitmap)
  {
    // Size is in KB to match the budget: a 1024 by 1024 ARGB_8888 bitmap has 4096 row bytes,
    // giving 4096 * 1024 / 1024 = 4096.
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  }

  @Override
  public final Bitmap getBitmap(String url)
  {
    return get(url);
  }

  @Override
  public final void putBitmap(String url, Bitmap bitmap)
  {
    Bitmap scaledBitmap = scaleBitmapIfNecessary(bitmap);
    // A null bitmap is never stored, since LruCache.put throws on a null value.
    if (scaledBitmap != null)
    {
      put(url, scaleBitmapIfNecessary(scaledBitmap));
    }
  }
}
