package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Adapter over a feed cursor (columns RSSActivityBase.COLUMNS). Each cell is inflated from the item
 * layout, shows the title where the layout has one, and takes the size set by setItemSize.
 */
public class FeedAdapter extends CursorAdapter {

  private final int itemLayout;
  private int itemWidth = 0;
  private int itemHeight = 0;

  public FeedAdapter(Context context, Cursor c, int layout) {
    super(context, c, 0);
    itemLayout = layout;
  }

  /**
   * Cell size in pixels for the cells bound from now on; 0 keeps the layout's own size.
   */
  public void setItemSize(int width, int height) {
    itemWidth = width;
    itemHeight = height;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return LayoutInflater.from(context).inflate(itemLayout, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    if (itemWidth > 0) {
      view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
    }
    TextView title = (TextView) view.findViewById(R.id.entry_title);
    if (title != null) {
      title.setText(cursor.getString(cursor.getColumnIndex("title")));
    }
  }
}
