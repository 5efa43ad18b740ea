/*
 * Posted by both timeout tasks, it sends one final progress message (what 1001) with the callback
 * name to the player's callback handler: 1.0 on success, or -1 when the player is marked failed.
 */
package com.oblario.brandboost.video;

import android.os.Bundle;
import android.os.Message;

import com.oblario.brandboost.util.BrandBoostLog;

class CompletionNotifier implements Runnable {
    final VideoPlayer owner;

    CompletionNotifier(VideoPlayer owner) {
        this.owner = owner;
    }
@Override
        public void run() {
            // Send the completion callback only once; a failed playback reports -1.
            if (!owner.completionSent) {
                owner.lastProgress = owner.failed ? -1.0 : 1.0;
                Message completion = owner.callbackHandler.obtainMessage(1001);
                Bundle data = completion.getData();
                data.putString("callback", owner.callbackName);
                data.putDouble("progress", owner.lastProgress);
                completion.sendToTarget();
                // Later runs see this flag and send nothing, so even if both timeouts fire, only
                // one completion goes out.
                owner.completionSent = true;

                BrandBoostLog.logVerbose(VideoPlayer.TAG, "Complete sent!");
            }
        }

}
