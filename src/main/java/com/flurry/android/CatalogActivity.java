package com.flurry.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

/**
 * The catalog screen. It shows the canvas hook layout: the header first, then the hook views while
 * expanded; a click on the header folds or unfolds the hooks.
 */
public class CatalogActivity extends Activity implements View.OnClickListener {
    /** The frame on show; null while the ad service has sent none. */
    CatalogFrame currentFrame;
    final HookManager hookManager = new HookManager();
    private CanvasHookLayout hookLayout;
    private long startTime;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        hookLayout = new CanvasHookLayout(this, this);
        setContentView(hookLayout);
    }

    public void onClick(View view) {
        // 10002 is the header's id, set by CanvasHookLayout.
        if (view.getId() == 10002)
            hookLayout.toggleExpanded();
    }

    /**
     * Milliseconds since the catalog opened, the time stamped on each hook event.
     */
    final long getElapsedTime() {
        // This is zero right after onCreate. Hook event times are relative to the catalog's
        // opening, not to the device clock.
        return SystemClock.elapsedRealtime() - startTime;
    }
}
