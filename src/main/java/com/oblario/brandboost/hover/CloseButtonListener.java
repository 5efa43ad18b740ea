/*
 * Relays the close button's fade-in animation events to the hover: the start is only logged, the
 * end calls the hover's faded-in hook, and repeats are ignored.
 */
package com.oblario.brandboost.hover;

import android.view.animation.Animation;

import com.oblario.brandboost.util.BrandBoostLog;

class CloseButtonListener implements Animation.AnimationListener {
    final HoverView hover;

    CloseButtonListener(HoverView hover) {
        this.hover = hover;
    }
@Override
            public void onAnimationEnd(Animation animation) {
                BrandBoostLog.logVerbose(HoverView.TAG, "Close button fadein done");
                // Runs each time the animation ends, so a fade-in that is started again calls the
                // hook again.
                hover.onCloseButtonFadedIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                BrandBoostLog.logVerbose(HoverView.TAG, "Close button fadein started");
            }

}
