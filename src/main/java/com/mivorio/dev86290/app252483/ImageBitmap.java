package com.mivorio.dev86290.app252483;

import android.graphics.Bitmap;

/**
 * A bitmap with the rotation in degrees it is shown at.
 */
public final class ImageBitmap {
    final Bitmap bitmap;
    private final int rotation;

    public ImageBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
