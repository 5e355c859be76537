package com.mivorio.dev86290.app252483;

import android.view.View;
import android.view.animation.Animation;

/**
 * Removes the panel from the layout once its hide animation has ended.
 */
final class SlidingPanelListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }
}
