package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed adapter whose cells show the item's thumbnail, loaded through one Volley image loader shared
 * by all instances.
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
    NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.entry_thumbnail);
    thumbnail.setImageUrl(cursor.getString(cursor.getColumnIndex("thumbnail")), imageLoader);
  }
}
