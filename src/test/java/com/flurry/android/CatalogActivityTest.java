/*
 * Starts the catalog activity under Robolectric and checks its content layout, which holds a
 * header and three hook views. Each hook is labelled with its index and has logged one event on
 * its first showing. Clicking the header removes the three hooks and leaves only the header. A
 * second click brings them back, and each re-shown hook then has a second logged event of type 3.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
    @Test
    public void headerTogglesTheHooksAndEachShowingLogsTheirEvents() {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ViewGroup content = catalog.findViewById(android.R.id.content);
        CanvasHookLayout layout = (CanvasHookLayout) content.getChildAt(0);
        assertEquals(4, layout.getChildCount());
        for (int i = 1; i <= 3; i++) {
            HookView hook = (HookView) layout.getChildAt(i);
            assertEquals("Flurry_Canvas_Hook_" + i, hook.getText().toString());
            assertEquals(1, hook.getEventLog().events.size());
        }

        // The header is found by the fixed id 10002, so this id must match the one the activity
        // gives it.
        TextView header = catalog.findViewById(10002);
        header.performClick();
        assertEquals(1, layout.getChildCount());
        assertEquals(header, layout.getChildAt(0));

        header.performClick();
        assertEquals(4, layout.getChildCount());
        for (int i = 1; i <= 3; i++) {
            // Index 1 is the second event, the one logged when the header's second click re-shows
            // the hook.
            HookEvent shown = ((HookView) layout.getChildAt(i)).getEventLog().events.get(1);
            assertEquals(3, shown.type);
        }
    }
}
