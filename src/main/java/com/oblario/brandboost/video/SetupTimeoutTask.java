/*
 * If the video has not been prepared when this runs, marks the player failed and queues the
 * completion notifier, which then reports -1; otherwise it does nothing.
 */
package com.oblario.brandboost.video;

import com.oblario.brandboost.util.BrandBoostLog;

class SetupTimeoutTask implements Runnable {
    final VideoPlayer owner;

    SetupTimeoutTask(VideoPlayer owner) {
        this.owner = owner;
    }
@Override
        public void run() {
            if (!owner.prepared) {
                BrandBoostLog.logInfo(VideoPlayer.TAG, "Setup timeout!");
                owner.failed = true;
                owner.videoView.post(owner.completionNotifier);
            }
        }

}
