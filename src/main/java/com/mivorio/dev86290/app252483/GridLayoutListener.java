/*
 * Sizes the activity's grid from its first measured width: it derives a square cell size and
 * column count, stores both on the activity, sizes the adapter's items, then detaches itself and
 * attaches the adapter.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final Flickr3231 activity;

    GridLayoutListener(Flickr3231 owner) {
        activity = owner;
    }

    @Override
    public final void onGlobalLayout() {
        GridView g = (GridView) activity.findViewById(R.id.gridview);
        if (g != null) {
            // Four density-independent pixels rounded to whole pixels; for example, density 2.0
            // gives 8.5, truncated to 8.
            int colspacing = (int)((activity.getResources().getDisplayMetrics().density * 4) + 0.5F);
            int actualWidth = g.getWidth() - colspacing*2;
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display d = w.getDefaultDisplay();
                // In landscape the cell is also capped by the display height, so four cells fit
                // along the shorter side.
                activity.columnWidth = Math.min(actualWidth / 4,(d.getHeight() - colspacing*2) / 4);
            } else {
                activity.columnWidth = Math.min(actualWidth / 4,actualWidth / 4);
            }
            // Calculates the number of columns according to the columnWidth
            activity.numColumns = actualWidth / activity.columnWidth;
            // Rounds the column count to nearest. With actualWidth 1000 and columnWidth 220,
            // integer division gives 4, and 4.5 < 4.545 adds one for 5.
            if (activity.numColumns + 0.5 < (double) actualWidth / activity.columnWidth) {
                activity.numColumns++;
            }
            // Updates the column width according to the number of columns
            activity.columnWidth = g.getWidth() / activity.numColumns;
            if (activity.adapter != null) {
                activity.adapter.setItemSize(activity.columnWidth, activity.columnWidth);
            }

            // Detached so later layout passes, including those caused by the changes below, do not
            // recompute the sizes.
            g.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            activity.layoutDone = true;
            g.setNumColumns(activity.numColumns);
            activity.refreshGridViews();

            if(activity.adapter != null) {
                g.setAdapter(activity.adapter);
            }
        }
    }
}
