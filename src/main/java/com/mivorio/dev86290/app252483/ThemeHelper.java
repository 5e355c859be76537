package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * Applies an activity's theme entry: its icon from R.array.activity_icons, found by its position
 * in R.array.activity_classes, becomes the action bar icon.
 */
final class ThemeHelper
{
    static void apply(Activity activity)
    {
        int index = ActionBarHelper.indexOfActivity(activity);
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.activity_icons);
        activity.getActionBar().setIcon(icons.getResourceId(index, 0));
        icons.recycle();
    }
}
