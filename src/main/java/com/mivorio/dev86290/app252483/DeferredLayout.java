/*
 * Runnable that, when run, applies the state's bitmap and rotation to the view, passing the flag
 * through unchanged.
 */
package com.mivorio.dev86290.app252483;

final class DeferredLayout implements Runnable {
    final ImageViewTouchBase view;
    final ImageBitmap state;
    final boolean flag;

    DeferredLayout(ImageViewTouchBase view, ImageBitmap state, boolean flag) {
        this.view = view;
        this.state = state;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.view.applyBitmap(this.state.bitmap, this.state.getRotation(), this.flag);
    }
}
