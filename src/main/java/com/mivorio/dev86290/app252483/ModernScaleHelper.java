/*
 * Wraps a platform ScaleGestureDetector. Touch events go straight to the detector, and its onScale
 * callback passes the step's scale factor and focus point on to the ScaleHelper listener. The
 * in-progress state is the detector's own.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection through the platform's ScaleGestureDetector (API 8 and later).
 */
final class ModernScaleHelper extends ScaleHelper {
    private final ScaleGestureDetector detector;

    ModernScaleHelper(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The listener's answer becomes the detector's answer; when it is false, the
                // detector keeps measuring from the earlier span, so the next factor covers both
                // steps.
                return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
            }
        });
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
