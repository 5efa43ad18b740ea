/*
 * Builds a centred vertical column in code: the optional splash image, the title, the optional
 * more-games line, then the confirm and cancel buttons, in that order. The static flag is read
 * only in the constructor, so setMoreGameAsk changes views built later and not one already
 * showing. destroySplash recycles the bitmap the constructor loaded and can be called more than
 * once.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamebilling.api.GameInterface;

import com.nordanix.game.R;

import java.io.IOException;

/**
 * The exit screen: the splash art (assets/telvebex/exit_splash.png, when asked for), the question,
 * the "more games" ask while it is on, and the exit / cancel buttons that report to the callback.
 */
public class GameExitView extends LinearLayout {
    private static final String SPLASH_ASSET = "telvebex/exit_splash.png";

    /**
     * Shared by every instance; it is on until setMoreGameAsk turns it off.
     */
    private static boolean sMoreGameAsk = true;

    /**
     * Both stay null when no splash is asked for or it fails to load, so mSplash is non-null only
     * when mSplashView was also created, which destroySplash relies on.
     */
    private Image mSplash = null;
    private ImageView mSplashView = null;

    public GameExitView(Activity activity, boolean showSplash, final GameInterface.GameExitCallback callback) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF202830);
        if (showSplash) {
            try {
                mSplash = Image.createImage(activity, SPLASH_ASSET);
            } catch (IOException e) {
                // A missing or unreadable asset only drops the splash; the rest of the screen is
                // built as usual.
                mSplash = null;
            }
            if (mSplash != null) {
                mSplashView = new ImageView(activity);
                mSplashView.setImageBitmap(mSplash.getBitmap());
                addView(mSplashView);
            }
        }
        TextView title = new TextView(activity);
        title.setText(R.string.gc_exit_title);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(20);
        addView(title);
        if (sMoreGameAsk) {
            TextView more = new TextView(activity);
            more.setText(R.string.gc_exit_more_games);
            more.setTextColor(0xFFFFD54F);
            addView(more);
        }
        Button confirm = new Button(activity);
        confirm.setText(R.string.gc_exit_confirm);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // callback is not checked for null here; a null callback fails only when a button
                // is pressed.
                callback.onConfirmExit();
            }
        });
        addView(confirm);
        Button cancel = new Button(activity);
        cancel.setText(R.string.gc_exit_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onCancelExit();
            }
        });
        addView(cancel);
    }

    /**
     * Frees the splash bitmap.
     */
    public void destroySplash() {
        if (mSplash != null) {
            // The ImageView is cleared before the recycle so it never draws a recycled bitmap;
            // mSplash is then nulled so a second call does nothing.
            mSplashView.setImageDrawable(null);
            mSplash.recycle();
            mSplash = null;
        }
    }

    /**
     * Whether exit screens made from now on show the "more games" ask.
     */
    public static void setMoreGameAsk(boolean ask) {
        sMoreGameAsk = ask;
    }
}
