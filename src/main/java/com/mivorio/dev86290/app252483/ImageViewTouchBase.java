package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that zooms and pans its bitmap through matrices: the base matrix fits the rotated
 * bitmap into the view (enlarging it at most 2 times), the supplementary matrix holds the user's
 * zoom and pan. Scale 1 is the fitted view; the maximum zoom shows the bitmap at 4 times its
 * pixel size.
 */
public class ImageViewTouchBase extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final Handler handler = new Handler();
    private Bitmap bitmap;
    private int rotation;
    private float maxZoom = 1F;
    private Runnable pendingLayout;
    private Runnable zoomAnimation;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Called with the new scale whenever a zoom or a new bitmap changes it.
     */
    protected void onScaleChanged(float scale) {
    }

    /**
     * Shows the image. Before the view has a size, the work is kept for the next layout.
     */
    public void setImageBitmap(ImageBitmap image, boolean reset) {
        if (getWidth() <= 0) {
            pendingLayout = new DeferredLayout(this, image, reset);
            return;
        }
        applyBitmap(image.bitmap, image.getRotation(), reset);
    }

    /**
     * Fits the bitmap, turned by rotation degrees, into the view; reset also drops the user's zoom
     * and pan.
     */
    void applyBitmap(Bitmap bm, int degrees, boolean reset) {
        bitmap = bm;
        rotation = degrees;
        setImageBitmap(bm);
        fitBaseMatrix();
        if (reset) {
            suppMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());
        onScaleChanged(getScale());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = pendingLayout;
        pendingLayout = null;
        if (r != null) {
            r.run();
        } else if (bitmap != null) {
            fitBaseMatrix();
            setImageMatrix(getDisplayMatrix());
        }
    }

    private void fitBaseMatrix() {
        baseMatrix.reset();
        if (bitmap == null) {
            maxZoom = 1F;
            return;
        }
        boolean turned = rotation % 180 != 0;
        float w = turned ? bitmap.getHeight() : bitmap.getWidth();
        float h = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(Math.min(getWidth() / w, 2F), Math.min(getHeight() / h, 2F));
        // Turn around the bitmap's centre, then put the turned image's corner at the origin.
        baseMatrix.postRotate(rotation, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
        baseMatrix.postTranslate((w - bitmap.getWidth()) / 2F, (h - bitmap.getHeight()) / 2F);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
        maxZoom = 4F / scale;
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Zooms to scale around the point (centerX, centerY), then keeps the image in view.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        // The quotient and product may miss scale by a rounding step, so the zoom lands on it.
        suppMatrix.getValues(matrixValues);
        matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = scale;
        suppMatrix.setValues(matrixValues);
        center();
        onScaleChanged(getScale());
    }

    /**
     * Zooms around the view's centre, animated over durationMs.
     */
    protected void zoomTo(float scale, float durationMs) {
        zoomToAnimated(scale, getWidth() / 2F, getHeight() / 2F, durationMs);
    }

    protected void zoomToAnimated(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float oldScale = getScale();
        final long start = SystemClock.uptimeMillis();
        // A new animated zoom replaces one still running.
        handler.removeCallbacks(zoomAnimation);
        handler.post(zoomAnimation = new Runnable() {
            public void run() {
                float done = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(oldScale + (scale - oldScale) * done / durationMs, centerX, centerY);
                if (done < durationMs) {
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * Moves the image by (dx, dy), as far as its edges allow.
     */
    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /**
     * Pans on with the given velocity in pixels per second, slowing to a stop over 400 ms.
     */
    protected void fling(final float velocityX, final float velocityY) {
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            float moved = 0F;

            public void run() {
                float t = Math.min(400F, SystemClock.uptimeMillis() - start) / 400F;
                // With the speed falling evenly to 0, the distance covered by time t is t * (2 - t)
                // of the whole velocity * 0.2 s.
                float part = t * (2F - t) - moved;
                moved += part;
                panBy(velocityX * 0.2F * part, velocityY * 0.2F * part);
                if (t < 1F) {
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * Centres an image smaller than the view on each axis; a larger one is moved so that no gap
     * shows at its edges.
     */
    private void center() {
        if (bitmap != null) {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getDisplayMatrix().mapRect(rect);
            suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Runs after a long press reached the long-click listeners; the base view keeps no state for
     * it, so there is nothing left to do.
     */
    static void afterLongClick() {
    }

    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2F - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0F;
    }
}
