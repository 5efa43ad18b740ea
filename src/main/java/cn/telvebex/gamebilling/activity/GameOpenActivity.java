package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity the exit screen returns to once the player confirms (FLAG_ACTIVITY_CLEAR_TOP).
 * Arriving here ends the game: it closes itself and every activity of the game's task below it.
 */
public class GameOpenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAffinity closes this activity and every one below it in the task, so the game
        // leaves in one step.
        finishAffinity();
    }
}
