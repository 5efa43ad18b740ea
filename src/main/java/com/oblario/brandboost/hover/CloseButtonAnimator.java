package com.oblario.brandboost.hover;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades the close button in and lets the hover know when the fade is done.
 */
class CloseButtonAnimator {
    final HoverView hover;

    CloseButtonAnimator(HoverView hover) {
        this.hover = hover;
    }

    void start(View button) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        // The 300 ms fade starts after the 600 ms slide. The listener gets the hover.
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new CloseButtonListener(hover));
        button.startAnimation(fadeIn);
    }
}
