package com.mivorio.dev86290.app252483;

import android.view.MotionEvent;

/**
 * Detects two-finger pinches in the touch events it is fed and reports them to listener.
 */
abstract class ScaleHelper {
    ScaleCallback listener;

    abstract boolean isInProgress();

    abstract boolean onTouchEvent(MotionEvent event);
}
