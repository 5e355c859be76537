package com.mivorio.dev86290.app252483;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once the animation that moves it away has ended.
 */
class ViewHider implements Animation.AnimationListener {
    final View view;

    ViewHider(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }
}
