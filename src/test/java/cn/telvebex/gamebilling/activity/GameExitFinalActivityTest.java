/*
 * Robolectric test of the game's exit screen. It opens GameExitFinalActivity and finds its buttons
 * by their visible text. It clicks confirm and cancel, then checks that pressing back turns off
 * the more-games question for later openings. The more-games flag in GameExitView is static and
 * shared by every opening, so the test sets it before it starts and restores it at the end.
 */
package cn.telvebex.gamebilling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamebilling.view.GameExitView;

import com.nordanix.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameExitFinalActivityTest {

    /**
     * Collects the views in the activity's window whose entire text equals the string resource
     * text; callers count them or click the first one.
     */
    private static ArrayList<View> views(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // the match ignores case and takes parts: keep the views whose whole text it is
        found.removeIf(v -> !((TextView) v).getText().toString().equals(activity.getString(text)));
        return found;
    }

    private static GameExitFinalActivity open() {
        return Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
    }

    @Test
    public void confirmEndsTheGameCancelClosesTheScreenAndBackDropsTheMoreGamesAsk() {
        // The flag is static and outlives each activity, so it is set first to make the more-games
        // line appear on this opening.
        GameExitView.setMoreGameAsk(true);
        GameExitFinalActivity exit = open();
        GameExitView screen = (GameExitView) ((android.view.ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) screen.getChildAt(0)).getDrawable());
        assertEquals(1, views(exit, R.string.gc_exit_more_games).size());

        views(exit, R.string.gc_exit_confirm).get(0).performClick();
        Intent next = shadowOf(exit).getNextStartedActivity();
        assertEquals(GameOpenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The test expects GameOpenActivity, started with the confirm intent, to be finishing
        // right after setup, which is how confirm ends the game.
        assertTrue(Robolectric.buildActivity(GameOpenActivity.class, next).setup().get().isFinishing());

        views(exit, R.string.gc_exit_cancel).get(0).performClick();
        assertTrue(exit.isFinishing());

        GameExitFinalActivity again = open();
        // Back on a fresh exit screen clears the static flag, so the next opening has no
        // more-games text but still has its cancel button.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(views(open(), R.string.gc_exit_more_games).isEmpty());
        assertFalse(views(open(), R.string.gc_exit_cancel).isEmpty());
        // Puts the static flag back so later tests again start with the question shown.
        GameExitView.setMoreGameAsk(true);
    }
}
