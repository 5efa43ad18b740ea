/*
 * Handles messages with what 1002 by loading the video URI carried in the message's "uri" string,
 * making the view visible and seeking to the start; other codes are ignored.
 */
package com.oblario.brandboost.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.oblario.brandboost.util.BrandBoostLog;

class VideoMessageHandler extends Handler {
    final VideoPlayer owner;

    VideoMessageHandler(VideoPlayer owner) {
        this.owner = owner;
    }

@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1002:
                        owner.setVideoBounds(0, 0, 1, 1);
                        String requestedUrl = msg.getData().getString("uri");
                        owner.videoView.setVideoURI(Uri.parse(requestedUrl));
                        BrandBoostLog.logDebug(VideoPlayer.TAG, "Setting video: " + requestedUrl);
                        owner.setVideoVisible(true);

                        // The seek is issued after the URI is set, so playback starts from the
                        // beginning of the new video.
                        owner.videoView.seekTo(0);
                        break;
                }
            }

}
