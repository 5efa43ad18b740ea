/*
 * Hosts a GameExitView as the whole screen and reacts to the user's exit choice. Confirming
 * restarts GameOpenActivity and clears the stack above it, while cancelling just finishes this
 * activity. The view is kept in a field so its splash can be torn down in onDestroy. A back key
 * press switches off the view's more-games prompt before normal back handling runs.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class GameExitFinalActivity extends Activity {
    /**
     * Set in onCreate; onDestroy skips the splash cleanup while it is still null.
     */
    private GameExitView mGameExit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameExit = new GameExitView(this, true, new GameInterface.GameExitCallback() {

            @Override
            public void onConfirmExit() {
                Intent intent = new Intent(GameExitFinalActivity.this, GameOpenActivity.class);
                // 清空目标Activity之上所有的Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onCancelExit() {
                finish();
            }
        });
        setContentView(mGameExit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁闪屏
        if (mGameExit != null) {
            mGameExit.destroySplash();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameExitView.setMoreGameAsk(false);// 用户按back键后将不再展现更多游戏入口界面
        }
        return super.onKeyDown(keyCode, event);
    }
}
