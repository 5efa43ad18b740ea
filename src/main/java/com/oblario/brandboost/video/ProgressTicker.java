/*
 * Polls the video once a second and reports progress to the callback handler in quarter steps up
 * to .75; the final value comes from the completion notifier.
 */
package com.oblario.brandboost.video;

import android.os.Bundle;
import android.os.Message;

class ProgressTicker implements Runnable {
    final VideoPlayer owner;

    ProgressTicker(VideoPlayer owner) {
        this.owner = owner;
    }
@Override
        public void run() {
            // Report playback progress in quarter steps, then poll again a second later.
            if (owner.duration > 0) {
                double pr = (double)owner.videoView.getCurrentPosition() / owner.duration;

                // pr is rounded down to the last quarter passed, so 0.6 becomes .5 and anything
                // under .25 stays 0.
                double maxSeen = 0;

                if (pr >= .75) { maxSeen = .75; }
                else if (pr >= .5) { maxSeen = .5; }
                else if (pr >= .25) { maxSeen = .25; }

                // Quarters skipped between polls are filled in. With lastProgress 0 and pr 0.6,
                // i=0 is not sent, .25 is sent here, and then .5 is sent below, in that order.
                for (double i = Math.max(owner.lastProgress,0); i < maxSeen; i+=.25) {
                    if (i > owner.lastProgress) {
                        Message msg = owner.callbackHandler.obtainMessage(1001);
                        Bundle data = msg.getData();
                        data.putString("callback", owner.callbackName);
                        data.putDouble("progress", i);
                        msg.sendToTarget();
                    }
                }

                if (owner.lastProgress < maxSeen) {
                    owner.lastProgress = maxSeen;
                    Message msg = owner.callbackHandler.obtainMessage(1001);
                    Bundle data = msg.getData();
                    data.putString("callback", owner.callbackName);
                    data.putDouble("progress", owner.lastProgress);
                    msg.sendToTarget();
                }
            }

            // Reschedules itself even while the duration is not yet known, so polling goes on
            // until reporting can begin.
            owner.videoView.postDelayed(owner.progressTicker, 1000);
        }

}
