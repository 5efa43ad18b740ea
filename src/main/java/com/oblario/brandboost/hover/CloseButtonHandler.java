/*
 * Handles any message, whatever its what value, by starting the close button's animation on the
 * hover, or only logging when the hover reports the button not valid.
 */
package com.oblario.brandboost.hover;

import android.os.Handler;
import android.os.Message;

import com.oblario.brandboost.util.BrandBoostLog;

class CloseButtonHandler extends Handler {
    final HoverView hover;

    CloseButtonHandler(HoverView hover) {
        this.hover = hover;
    }

@Override
            public void handleMessage(Message msg) {
                if (hover.isCloseButtonValid()) {
                    BrandBoostLog.logVerbose(HoverView.TAG, "Starting close button animation");
                    // Preparing comes first so that the animator starts on a button that is
                    // already prepared.
                    hover.prepareCloseButton();
                    hover.closeButtonAnimator.start(hover.closeButton);
                } else {
                    BrandBoostLog.logInfo(HoverView.TAG, "_handlerDelayShowClose, close button not valid");
                }
            }

}
