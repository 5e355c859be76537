package com.mivorio.dev86290.app252483;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for TouchImageView: feeds the pinch detector, drags the image within its bounds
 * and turns a touch that barely moved into a click.
 */
final class TouchListener implements View.OnTouchListener {
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private static final int CLICK = 3;
    final TouchImageView view;

    TouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            view.lastTouch.set(x, y);
            view.startTouch.set(x, y);
            view.mode = DRAG;
            break;
        case MotionEvent.ACTION_MOVE:
            if (view.mode == DRAG) {
                view.matrix.postTranslate(x - view.lastTouch.x, y - view.lastTouch.y);
                keepInBounds(view);
                view.lastTouch.set(x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            view.mode = NONE;
            if (Math.abs(x - view.startTouch.x) < CLICK && Math.abs(y - view.startTouch.y) < CLICK) {
                view.performClick();
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            view.mode = NONE;
            break;
        }
        view.setImageMatrix(view.matrix);
        view.invalidate();
        return true;
    }

    /**
     * Moves the image back so that no gap shows at an edge; an image narrower (or lower) than the
     * view is centred on that axis.
     */
    static void keepInBounds(TouchImageView view) {
        view.matrix.getValues(view.matrixValues);
        float x = view.matrixValues[Matrix.MTRANS_X];
        float y = view.matrixValues[Matrix.MTRANS_Y];
        view.matrix.postTranslate(bound(x, view.maxTranslateX) - x, bound(y, view.maxTranslateY) - y);
    }

    private static float bound(float offset, float overflow) {
        if (overflow < 0) {
            return -overflow / 2;
        }
        return Math.min(0, Math.max(-overflow, offset));
    }
}
