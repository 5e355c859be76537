/*
 * Turns detector gestures into actions on the touch view: single tap to click, double tap to
 * animated zoom, drag to pan when zoomed, fling to momentum scroll, and long press to long click.
 * Zoom stays between 0.9 and the view's maximum, and the drag and fling handlers ignore gestures
 * with more than one pointer or while a pinch is in progress.
 */
package com.mivorio.dev86290.app252483;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener
        extends GestureDetector.SimpleOnGestureListener {

    final ImageViewTouch touch;

    ImageGestureListener(ImageViewTouch i)
    {
        super();
        touch = i;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // performClick returns false when no click listener ran, so the default return is used
        // instead of consuming the tap.
        if (!touch.performClick()) {
            return super.onSingleTapConfirmed(e);
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        float f1 = touch.getScale();
        float f2 = touch.getNextZoom(f1, touch.getMaxZoom());
        // Clamps the next zoom level; with a maximum of 3.0, a step to 4.0 becomes 3.0 and 0.5
        // becomes 0.9. It is stored in scale so pinch zooming continues from there.
        f2 = Math.min(touch.getMaxZoom(), Math.max(f2,0.9F));
        touch.scale = f2;
        touch.zoomToAnimated(f2, e.getX(), e.getY(), 200.0F);
        touch.invalidate();

        return super.onDoubleTap(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pans only when the view is off scale 1.0, each event has one pointer and no pinch is
        // running; otherwise returning false leaves the scroll unconsumed.
        if ((e1 != null) && (e2 != null) && (e1.getPointerCount() <= 1) && (e2.getPointerCount() <= 1) && (!touch.scaleHelper.isInProgress()) && (touch.getScale() != 1.0F)) {
            touch.panBy(-distanceX, -distanceY);
            touch.invalidate();
            return super.onScroll(e1,e2,distanceX,distanceY);
        }
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 && !touch.scaleHelper.isInProgress()) {

            // Velocity is cut to a third, so 3000 px/s becomes 1000.
            touch.fling(velocityX / 3.0F, velocityY / 3.0F);
            touch.invalidate();

            return super.onFling(e1,e2, velocityX, velocityY);
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);

        // The scale listener sets touchHandled, so a long press during a pinch does not fire a
        // long click.
        if (!touch.touchHandled) {
            touch.performLongClick();
            ImageViewTouch.afterLongClick();
        }
    }
}
