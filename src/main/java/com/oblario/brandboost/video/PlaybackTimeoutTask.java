/*
 * On playback timeout, stops the video, marks the player failed so that the completion reports -1,
 * and queues the completion notifier on the view.
 */
package com.oblario.brandboost.video;

import com.oblario.brandboost.util.BrandBoostLog;

class PlaybackTimeoutTask implements Runnable {
    final VideoPlayer owner;

    PlaybackTimeoutTask(VideoPlayer owner) {
        this.owner = owner;
    }
@Override
        public void run() {
            BrandBoostLog.logInfo(VideoPlayer.TAG, "Playback timeout!");
            owner.stopPlayback();
            owner.failed = true;
            owner.videoView.post(owner.completionNotifier);
        }

}
