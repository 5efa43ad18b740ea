package com.nordanix.android.glucn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TompayIAPActivityTest {
	@Test
	public void okAndCancelReachTheListenerAndCloseTheDialog() {
		Activity game = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
		final StringBuilder calls = new StringBuilder();
		TompayListener listener = new TompayListener() {
			public void handleOk() { calls.append("ok "); }
			public void handleFail() { calls.append("fail "); }
			public void handleCancel() { calls.append("cancel "); }
		};
		for (int button = 0; button < 2; button++) {
			TompayIAPActivity.showMyDialog(game, "Buy 100 coins?", "OK", "Cancel", listener);
			TompayIAPActivity dialog = Robolectric.buildActivity(TompayIAPActivity.class,
					shadowOf(game).getNextStartedActivity()).setup().get();
			ViewGroup main = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Buy 100 coins?", ((TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(0)).getText().toString());
			((ViewGroup) main.getChildAt(1)).getChildAt(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isFinishing());
		}
		assertEquals("ok cancel ", calls.toString());
	}

	@Test
	public void backKeyReachesTheListenerAsCancel() {
		Activity game = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
		final StringBuilder calls = new StringBuilder();
		TompayIAPActivity.showMyDialog(game, "Buy 100 coins?", "OK", "Cancel", new TompayListener() {
			public void handleOk() { calls.append("ok "); }
			public void handleFail() { calls.append("fail "); }
			public void handleCancel() { calls.append("cancel "); }
		});
		TompayIAPActivity dialog = Robolectric.buildActivity(TompayIAPActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		assertEquals("cancel ", calls.toString());
	}
}
