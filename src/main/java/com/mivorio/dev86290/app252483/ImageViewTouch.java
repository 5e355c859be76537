package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
  
  // support gestures
  protected GestureDetector gestureDetector;   // These are used for gesture support.
  protected ImageGestureListener gestureListener;
  protected int touchSlop;

  protected float scale;                       // holds the current scale.
  protected int zoomDirection;                 // 1 == zoom in, -1 == zoom out
  protected float zoomStep;                    // How much to step when zooming.
  protected boolean touchHandled;              // set to true when we handled a touch event

  ScaleHelper scaleHelper;
  protected ScaleListener scaleListener;

  public ImageViewTouch(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  final protected void initialize() {
    super.initialize();

    touchSlop = ViewConfiguration.getTouchSlop();

    gestureListener = new ImageGestureListener(this);
    scaleListener = new ScaleListener(this);

    // Build.VERSION.SDK is a string, so it is parsed to compare API levels.
    int api = Integer.parseInt(Build.VERSION.SDK);

    // Pick the scale detector: legacy below API 8, modern otherwise.
    ScaleHelper helper;
    // ScaleGestureDetector exists only from API 8, so older devices get the legacy helper.
    if (api < 8) {
      helper = new LegacyScaleHelper(getContext());
    } else {
      helper = new ModernScaleHelper(getContext());
    }
    // Set before any touch event can reach the helper.
    helper.listener = scaleListener;
    this.scaleHelper = helper;

    if (api < 8) {
      gestureDetector = new GestureDetector(this.getContext(), gestureListener);
    } else {
      // From API 8 the true flag makes the detector ignore multitouch, leaving pinches to the
      // scale helper.
      gestureDetector = new GestureDetector(this.getContext(), gestureListener, null, true);
    }

    // Init the scale to start fully zoomed out.
    scale = 1F;
    zoomDirection = 1;
  }

  @Override
  final protected void onScaleChanged(float scale) {
    super.onScaleChanged(scale);

    // Keep the scale in sync when the change does not come from the scale gesture.
    if (!scaleHelper.isInProgress()) {
      this.scale = scale;
    }
    // A bitmap set before layout is fitted later, so the step follows the maximum each fit gives.
    zoomStep = getMaxZoom() / 3;
  }

  @Override
  final public void setImageBitmap(ImageBitmap image, boolean resetSupport) {
    super.setImageBitmap(image, resetSupport);

    // Set the zoom step based upon the max zoom.
    zoomStep = getMaxZoom() / 3;
  }

  // All touch events get sent here.
  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    // This is how we detect freeform scaling.
    scaleHelper.onTouchEvent(event);
    // While a pinch is in progress the gesture detector is not fed, so no taps or scrolls fire
    // mid-pinch.
    if (!scaleHelper.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_POINTER_UP:
      break;
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_POINTER_DOWN:
      // Cleared on every new finger down, so it reflects only the current gesture.
      touchHandled = false;
      break;
    }

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_POINTER_UP:
      // This snaps back to the min zoom if you are too small when done.
      if (getScale() < 1F) {
        zoomTo(1F, 50F);
      }

      // This snaps back to the maximum zoom when needed.
      if (getScale() > getMaxZoom()) {
        zoomTo(getMaxZoom(), 500F);
      }
      break;
    }

    // Always consumes the event, so parent views never receive these touches.
    return true;
  }
  // --------------------------------------------------------------------------
  // zoom controls

  final protected float getNextZoom(float currentZoom, float maxZoom) {
    // With max 3 and step 1, successive calls give 1 to 2 (since 1+2 <= 3), 2 to 3 (2+2 > 3,
    // direction flips), then back to 1.
    float newZoom = maxZoom;
    if (zoomDirection == 1) {
      // If the NEXT zoom step is not yet at the max, then move ahead, otherwise
      // we need to step back down.
      if (zoomStep * 2 + currentZoom <= maxZoom) {
        newZoom = currentZoom + zoomStep;
      } else {
        zoomDirection = -1;
      }
    } else {
      zoomDirection = 1;
      newZoom = 1; // 1 = minZoom.
    }

    return newZoom;
  }
}
