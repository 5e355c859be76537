/*
 * Receives a loaded image as a Drawable on the loader's handler thread.
 */
package com.mivorio.dev86290.app252483;

import android.graphics.drawable.Drawable;

public abstract interface ImageCallback
{
    public abstract void onLoaded(Drawable d);
}
