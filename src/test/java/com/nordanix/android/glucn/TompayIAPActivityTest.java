/*
 * Opens the pay dialog activity from the game through showMyDialog with a recording listener. It
 * checks that OK, Cancel and the back key each finish the dialog and reach the matching listener
 * method. openDialog builds the dialog from the intent the game activity started, so each call
 * gets a new dialog.
 */
package com.nordanix.android.glucn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TompayIAPActivityTest {
	/**
	 * Records listener calls in order, each followed by a space.
	 */
	private final StringBuilder calls = new StringBuilder();
	private Activity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(UnityLauncherActivity.class).setup().get();
	}

	private TompayIAPActivity openDialog() {
		TompayIAPActivity.showMyDialog(game, "Buy 100 coins?", "OK", "Cancel", new TompayListener() {
			public void handleOk() { calls.append("ok "); }
			public void handleFail() { calls.append("fail "); }
			public void handleCancel() { calls.append("cancel "); }
		});
		return Robolectric.buildActivity(TompayIAPActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void okAndCancelReachTheListenerAndCloseTheDialog() {
		for (int button = 0; button < 2; button++) {
			TompayIAPActivity dialog = openDialog();
			// The content's first child holds the message row at index 0 and the button row at
			// index 1. Button 0 leads to handleOk and button 1 to handleCancel, as the expected
			// "ok cancel " shows.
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
		TompayIAPActivity dialog = openDialog();
		// The back key reaches handleCancel, not handleFail.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		assertEquals("cancel ", calls.toString());
	}
}
