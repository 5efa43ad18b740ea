package com.flurry.android;

/**
 * One event of a hook view: its type (3 when the hook is shown) and the catalog's elapsed time.
 */
final class HookEvent {
    final byte type;
    final long time;

    /**
     * Both fields are final, so an event never changes once logged.
     */
    HookEvent(byte type, long time) {
        this.type = type;
        this.time = time;
    }
}
