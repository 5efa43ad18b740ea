/*
 * Tests the progress messages VideoPlayer sends to the Handler it is given. play runs before each
 * test: it starts a file URL and records each message's progress value after checking that its
 * callback name is the one passed to playVideo. Messages go through the main looper, so the list
 * only grows while the test thread idles it and needs no locking.
 */
package com.oblario.brandboost.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String VIDEO = "file:///sdcard/ad.mp4";
    private final List<Double> progress = new ArrayList<Double>();
    private VideoPlayer player;
    private ShadowVideoView video;

    @Before
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoPlayer(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals("onVideo", msg.getData().getString("callback"));
                progress.add(msg.getData().getDouble("progress"));
            }
        });
        player.playVideo(VIDEO, "onVideo");
        shadowOf(Looper.getMainLooper()).idle();
        video = shadowOf(player.videoView);
        assertEquals(VIDEO, video.getVideoURIString());
        assertEquals(View.VISIBLE, player.videoView.getVisibility());
    }

    @Test
    public void videoThatNeverPreparesFailsAtTheSetupTimeout() {
        // There is no report after 9 seconds but there is one after 11, so a video that never
        // prepares fails with -1.0 somewhere in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, progress.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(-1.0), progress);
    }

    @Test
    public void completedVideoReportsItsQuartersAndCompletionOnce() {
        // With a 4000 ms duration, seeking to 2100 ms is 52.5% in. That is past the 0.25 and 0.5
        // marks and short of 0.75, hence two reports.
        video.setDuration(4000);
        video.getOnPreparedListener().onPrepared(null);
        player.videoView.seekTo(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0.25, 0.5), progress);

        video.getOnCompletionListener().onCompletion(null);
        // Thirty idle seconds after completion bring only the single 1.0 and no -1.0 from the
        // setup timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of(0.25, 0.5, 1.0), progress);
        assertEquals(View.INVISIBLE, player.videoView.getVisibility());
    }
}
