/*
 * Runnable that holds only a weak reference to its view, so a posted but not yet run instance does
 * not keep the view alive, and starts the given animation when run.
 */
package com.mivorio.dev86290.app252483;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Implements View animation on the UI thread.
 */
final class AnimateViewRunnable implements Runnable {

    private final WeakReference viewRef;
    private final Animation animation;

    public AnimateViewRunnable(final View target, final Animation anim) {
        viewRef = new WeakReference<View>(target);
        animation = anim;
    }

    @Override
    public final void run() {
        final View view = (View)viewRef.get();
        final Animation anim = animation;
        // Skips when the view was collected, no animation was given, or the view is GONE; an
        // INVISIBLE view is still animated.
        if(null != view && null != anim && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}
