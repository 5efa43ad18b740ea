package com.oblario.brandboost.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.oblario.brandboost.util.BrandBoostLog;

/**
 * Plays a video ad in a VideoView laid over the activity's content. Progress (in quarters) and
 * completion go to the callback handler as message 1001, with the callback name and the progress;
 * a progress of -1 means the video failed, by error or by its setup or playback timeout.
 */
public class VideoPlayer {
    static final String TAG = "BrandBoostVideo";

    /**
     * Ten seconds to reach onPrepared, counted from playVideo.
     */
    private static final long SETUP_TIMEOUT = 10000;
    // Time allowed beyond the video's own duration before playback counts as stuck.
    private static final long PLAYBACK_GRACE = 10000;

    boolean completionSent;
    boolean failed;
    boolean prepared;
    double lastProgress;
    int duration;
    final Handler callbackHandler;
    String callbackName;
    final VideoView videoView;
    final ProgressTicker progressTicker = new ProgressTicker(this);
    final CompletionNotifier completionNotifier = new CompletionNotifier(this);

    private final SetupTimeoutTask setupTimeoutTask = new SetupTimeoutTask(this);
    private final PlaybackTimeoutTask playbackTimeoutTask = new PlaybackTimeoutTask(this);
    private final VideoMessageHandler messageHandler = new VideoMessageHandler(this);

    /**
     * Made on the UI thread; messages go to callbackHandler.
     */
    public VideoPlayer(final Activity activity, final Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        videoView = new VideoView(activity);
        // Listeners are set once here and serve every later playVideo.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                BrandBoostLog.logVerbose(TAG, "Video completed");
                // The timers are stopped before the completion is reported.
                stopPlayback();
                videoView.post(completionNotifier);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                BrandBoostLog.logInfo(TAG, "Video error " + what + "/" + extra);
                stopPlayback();
                // failed is set before the notifier runs, so it reports the failure.
                failed = true;
                videoView.post(completionNotifier);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        // Added at 1x1 and invisible; onVideoPrepared widens it to the full content area.
        activity.addContentView(videoView, new FrameLayout.LayoutParams(1, 1));
        setVideoVisible(false);
    }

    /**
     * Plays the video at uri, reporting under callbackName; may be called from any thread.
     */
    public void playVideo(final String uri, final String callbackName) {
        this.callbackName = callbackName;
        // Per-video state is reset, so nothing from the previous video carries over.
        completionSent = false;
        failed = false;
        prepared = false;
        lastProgress = 0;
        duration = 0;
        // The uri goes to messageHandler as message 1002, which is what lets playVideo be called
        // from any thread.
        Message msg = messageHandler.obtainMessage(1002);
        msg.getData().putString("uri", uri);
        msg.sendToTarget();
        // The timer starts with the request. onVideoPrepared or stopPlayback cancels it.
        videoView.postDelayed(setupTimeoutTask, SETUP_TIMEOUT);
    }

    private void onVideoPrepared() {
        if (failed) {
            // The setup timeout came first and has already reported the failure.
            stopPlayback();
            return;
        }
        prepared = true;
        // getDuration can be -1 when the length is unknown, so the timeout below uses at least 0.
        duration = videoView.getDuration();
        videoView.removeCallbacks(setupTimeoutTask);
        setVideoBounds(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoView.start();
        videoView.post(progressTicker);
        // For example, a 30000 ms video times out at 40000 ms; an unknown length times out at
        // 10000 ms.
        videoView.postDelayed(playbackTimeoutTask, Math.max(duration, 0) + PLAYBACK_GRACE);
    }

    void stopPlayback() {
        // All three timers are cancelled, so none fires after a stop.
        videoView.removeCallbacks(progressTicker);
        videoView.removeCallbacks(setupTimeoutTask);
        videoView.removeCallbacks(playbackTimeoutTask);
        videoView.stopPlayback();
        setVideoVisible(false);
    }

    void setVideoBounds(final int x, final int y, final int width, final int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        videoView.setLayoutParams(params);
    }

    void setVideoVisible(final boolean visible) {
        // INVISIBLE rather than GONE keeps the view in its layout.
        videoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
