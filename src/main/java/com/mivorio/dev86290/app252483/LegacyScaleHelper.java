/*
 * Turns raw touch events into pinch scale callbacks for devices without ScaleGestureDetector. A
 * second finger going down records the distance between pointers 0 and 1 and starts a gesture.
 * Each move during the gesture reports the ratio of the new distance to the previous one, with the
 * fingers' midpoint as the focus. Any finger lifting, or a cancel, ends the gesture.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection for devices without ScaleGestureDetector: follows the distance between the
 * first two fingers while both are down.
 */
final class LegacyScaleHelper extends ScaleHelper {
    private boolean inProgress;
    private float lastSpan;

    /**
     * The context is not used here.
     */
    LegacyScaleHelper(Context context) {
    }

    @Override
    boolean isInProgress() {
        return inProgress;
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            lastSpan = span(event);
            inProgress = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (inProgress) {
                float span = span(event);
                // The ratio is taken against the previous move, not the gesture start, so the
                // listener multiplies the steps up: fingers going from 100 to 110 pixels apart
                // report 1.1.
                listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
                lastSpan = span;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            inProgress = false;
            break;
        }
        // Every event is reported as consumed, whether or not it belongs to a pinch.
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
