/*
 * Applies pinch zoom relative to the stored scale, clamped to 0.9 and the maximum; 2.0 times a
 * factor of 1.2 gives 2.4. It flags the touch as handled so a long press is suppressed.
 */
package com.mivorio.dev86290.app252483;

final class ScaleListener
implements ScaleCallback
{
	final ImageViewTouch touch;
	
	ScaleListener(ImageViewTouch t)
	{
		touch = t;
	}

	@Override
	public final boolean onScale(float scaleFactor, float focusX, float focusY) {
		touch.touchHandled = true;
		float f = touch.scale * scaleFactor;
		f = Math.min(touch.getMaxZoom(), Math.max(f,0.9F));
		touch.zoomTo(f, focusX, focusY);
		touch.scale = Math.min(touch.getMaxZoom(), Math.max(f,0.9F));
		touch.zoomDirection = 1;
		touch.invalidate();
		return true;
	}
}
