package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * isSupported is true when the activity's screen is at least 320 dp wide, the width of a
 * standard 320x50 dp banner.
 */
final class CompatUtils {
    static boolean isSupported(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density >= 320F;
    }
}
