/*
 * A hover ad panel laid over the game. show adds it to the activity's content at its size, with a
 * gravity taken from its position, and then loads the URL. The panel stays invisible until the
 * page has loaded and the first layout has happened. onLayout covers the case where the page was
 * ready first: it slides the panel in and posts a delayed message to the close-button handler. The
 * button only takes clicks once its fade-in has ended. close detaches the panel, drops pending
 * messages and destroys the web view.
 */
package com.oblario.brandboost.hover;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.oblario.brandboost.BrandBoostAPI;
import com.oblario.brandboost.util.BrandBoostLog;

/**
 * A hover ad: a web page in a panel laid over the game at one of the screen's positions. It stays
 * hidden while the page loads, slides in once the page and the layout are both ready, then fades in
 * its close button.
 */
public class HoverView extends FrameLayout {
    static final String TAG = "BrandBoostHover";

    // The close button waits for the 600 ms slide to finish.
    private static final long CLOSE_BUTTON_DELAY = 600;

    /**
     * Set by onLoadFailed; it stops onLayout from ever showing the panel.
     */
    boolean loadFailed;
    /**
     * isUiReady checks this together with laidOut before the panel may be shown.
     */
    boolean pageLoaded;
    final Button closeButton;
    final CloseButtonAnimator closeButtonAnimator = new CloseButtonAnimator(this);
    final WebView webView;

    private final Activity activity;
    private final String url;
    private final BrandBoostAPI.Position position;
    private final HoverProperties properties;
    private final CloseButtonHandler closeButtonHandler = new CloseButtonHandler(this);
    /**
     * Set on the first layout only, so later layouts never replay the slide.
     */
    private boolean laidOut;
    /**
     * Set by close, so isCloseButtonValid turns down the button once the panel is gone.
     */
    private boolean closed;

    public HoverView(final Activity activity, final String url,
                     final BrandBoostAPI.Position position, final HoverProperties properties) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.position = position;
        this.properties = properties;

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HoverWebViewClient(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xffb03030);
        // Hidden until prepareCloseButton makes it visible.
        closeButton.setVisibility(View.INVISIBLE);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        // The whole panel stays invisible until showContent, so a page that is still loading or
        // has failed is never seen.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Lays the panel over the activity's content at its position and starts loading the page.
     */
    public void show() {
        // For example, Southeast gives BOTTOM|RIGHT, so a 300 by 250 panel sits in the lower-right
        // corner of the content.
        activity.addContentView(this, new LayoutParams(properties.getWidth(), properties.getHeight(),
                gravityOf(position)));
        webView.loadUrl(url);
    }

    public void close() {
        closed = true;
        // A null token clears every pending message and callback, so a close-button message queued
        // before close can't arrive afterwards.
        closeButtonHandler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // The web view is destroyed only after the panel has left the view tree.
        webView.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            // The page may have finished before the first layout.
            if (!loadFailed && isUiReady()) {
                showContent();
                onHoverReady();
            }
        }
    }

    boolean isUiReady() {
        return pageLoaded && laidOut;
    }

    void showContent() {
        View parent = (View) getParent();
        setVisibility(View.VISIBLE);
        // The slide is sized from the parent's width and height, which needs the panel attached;
        // show attaches it before loading starts.
        startAnimation(HoverAnimations.createSlideAnimation(parent.getWidth(), parent.getHeight(),
                position, properties));
    }

    void onHoverReady() {
        // Message 0 reaches the handler after 600 ms, once the slide has finished.
        closeButtonHandler.sendEmptyMessageDelayed(0, CLOSE_BUTTON_DELAY);
    }

    void onLoadFailed() {
        loadFailed = true;
        BrandBoostLog.logError(TAG, "Hover load failed: " + url);
    }

    boolean isCloseButtonValid() {
        // A non-null parent means the panel is still attached to the activity.
        return !closed && getParent() != null;
    }

    void prepareCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        // Keeps the button drawn above the web view, which fills the whole panel.
        closeButton.bringToFront();
    }

    /**
     * The button closes the hover only once it has fully faded in.
     */
    void onCloseButtonFadedIn() {
        // The click listener is set only here, so taps during the fade do nothing.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private static int gravityOf(final BrandBoostAPI.Position position) {
        switch (position) {
            case North:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case Northeast:
                return Gravity.TOP | Gravity.RIGHT;
            case East:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case Southeast:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case South:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case Southwest:
                return Gravity.BOTTOM | Gravity.LEFT;
            case West:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case Northwest:
                return Gravity.TOP | Gravity.LEFT;
            // Center, and any value not listed above, centres the panel on both axes.
            default:
                return Gravity.CENTER;
        }
    }
}
