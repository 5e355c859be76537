package com.mivorio.dev86290.app252483;

import android.app.Activity;

/**
 * isActive is true while the activity is not finishing, so work scheduled for it still makes sense.
 */
final class ActivityUtils {
    static boolean isActive(Activity activity) {
        return !activity.isFinishing();
    }
}
