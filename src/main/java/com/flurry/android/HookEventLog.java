package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one hook view, in the order they happened.
 */
final class HookEventLog {
    final List<HookEvent> events = new ArrayList<HookEvent>();

    final void logEvent(HookEvent event) {
        // Append only; duplicates are kept.
        events.add(event);
    }
}
