package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A view that shows one canvas hook and keeps the log of its events.
 */
final class HookView extends TextView {
    /**
     * Each hook view owns its own log, made together with the view.
     */
    private final HookEventLog eventLog = new HookEventLog();

    HookView(Context context) {
        super(context);
        setTextColor(Color.BLACK);
        // Opaque background. Padding is in pixels, not dp.
        setBackgroundColor(0xffe8eef3);
        setPadding(16, 16, 16, 16);
    }

    final HookEventLog getEventLog() {
        return eventLog;
    }
}
