package com.mivorio.dev86290.app252483;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView, kept between minZoom and maxZoom (a maxZoom below minZoom holds
 * the zoom at minZoom).
 */
final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    PinchZoomListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = TouchListener.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = Math.max(view.minZoom, Math.min(view.maxZoom, view.currentZoom * detector.getScaleFactor()));
        float factor = zoom / view.currentZoom;
        view.currentZoom = zoom;
        // Same sums as onMeasure: how far the zoomed image reaches past the view.
        view.maxTranslateX = (view.viewWidth * zoom) - view.viewWidth - (view.translateX * 2 * zoom);
        view.maxTranslateY = (view.viewHeight * zoom) - view.viewHeight - (view.translateY * 2 * zoom);
        view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        TouchListener.keepInBounds(view);
        return true;
    }
}
