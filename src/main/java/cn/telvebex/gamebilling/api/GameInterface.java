package cn.telvebex.gamebilling.api;

import android.content.Context;

/**
 * Holds the app's Context for the billing SDK (toasts and string look-ups). The game's start
 * (UnityLauncherActivity) hands it in through initializeApp.
 */
public class GameInterface {
    private static final GameInterface sInstance = new GameInterface();

    private Context mContext;

    /**
     * Callback of the exit screen (GameExitView).
     */
    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static GameInterface getInstance() {
        return sInstance;
    }

    /**
     * Must run before getContext is used; until then getContext returns null.
     */
    public static void initializeApp(Context context) {
        // Keeps the application context, not the caller's, so a finished activity is not held by
        // this singleton.
        sInstance.mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
