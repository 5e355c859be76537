package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Feed adapter whose cells show the item's thumbnail, loaded through one Volley image loader shared
 * by all instances. The bitmap is set straight from the loader's callback: a NetworkImageView posts
 * cached bitmaps to itself, which never runs in the grid's first cell (never attached to the window).
 */
public class PhotoFeedAdapter extends FeedAdapter {

  private static ImageLoader imageLoader = null;

  public PhotoFeedAdapter(Context context, Cursor c, int layout) {
    super(context, c, layout);
  }

  public static void setImageLoader(ImageLoader loader) {
    imageLoader = loader;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    super.bindView(view, context, cursor);
    ImageView thumbnail = (ImageView) view.findViewById(R.id.entry_thumbnail);
    // A recycled cell drops the request of the item it showed before.
    if (thumbnail.getTag() != null) {
      ((ImageLoader.ImageContainer) thumbnail.getTag()).cancelRequest();
    }
    String url = cursor.getString(cursor.getColumnIndex("thumbnail"));
    thumbnail.setTag(imageLoader.get(url, ImageLoader.getImageListener(thumbnail, android.R.color.transparent, 0)));
  }
}
