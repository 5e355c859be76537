package com.mivorio.dev86290.app252483;

/**
 * Receives pinch steps: the factor since the previous step and the focus point between the fingers.
 */
interface ScaleCallback {
    boolean onScale(float scaleFactor, float focusX, float focusY);
}
