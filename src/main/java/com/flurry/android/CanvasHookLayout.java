/*
 * Builds a vertical layout with a header view on top and hook views from the activity's hook
 * manager below it. Each relayout removes every child and re-adds them. The items list persists
 * between relayouts, so toggling can re-add the same hook views without loading them again.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CanvasHookLayout extends LinearLayout {
    private CatalogActivity activity;
    private View headerView;
    private List items = new ArrayList();
    private boolean expanded = true;

    public CanvasHookLayout(CatalogActivity catalogactivity, Context context) {
        super(context);
        activity = catalogactivity;
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);

        headerView = new CatalogHeaderView(activity, context);
        headerView.setId(10002);
        headerView.setOnClickListener(activity);

        layoutItems(createHookViews(context), expanded);
    }

    /**
     * Asks the hook manager for views for three hook names, passing the current frame's entry id,
     * or null when there is no frame or no entry.
     */
    final List createHookViews(Context context) {
        // hook names Flurry_Canvas_Hook_1 .. Flurry_Canvas_Hook_3
        List hookNames = new ArrayList();
        for (int i = 1; i <= 3; i++)
            hookNames.add("Flurry_Canvas_Hook_" + i);
        CatalogEntry entry = null;
        if (activity.currentFrame != null)
            entry = activity.currentFrame.entry;
        Long entryId = null;
        if (entry != null)
            entryId = Long.valueOf(entry.id);
        List hookViews = activity.hookManager.loadHookViews(context,
                hookNames, entryId, 1, true);
        HookView hookView;
        // The listener is set in the loop's update clause, which runs after the body has cast the
        // element, so each returned view gets the activity as click listener.
        for (Iterator iterator = hookViews.iterator(); iterator.hasNext(); hookView
                .setOnClickListener(activity))
            hookView = (HookView) iterator.next();

        return hookViews;
    }

    final void toggleExpanded() {
        expanded = !expanded;
        // Passing null keeps the stored items, so toggling only decides whether they are added.
        layoutItems(null, expanded);
    }

    final void setItems(List list) {
        layoutItems(list, expanded);
    }

    private void layoutItems(List list, boolean showHooks) {
        removeAllViews();
        android.widget.LinearLayout.LayoutParams layoutparams = new
                android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, 0, 0, 0);
        addView(headerView, layoutparams);
        // A non-null list replaces the stored items by copying into the field's own list; null
        // reuses the previous ones.
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
        if (showHooks) {
            HookView hookView;
            for (Iterator iterator = items.iterator(); iterator
                    .hasNext(); ) {
                hookView = (HookView) iterator.next();
                addView(hookView, layoutparams);
                // An event stamped with the activity's elapsed time is logged for each hook view
                // added, so every expand or setItems call logs again.
                hookView.getEventLog().logEvent(
                        new HookEvent((byte) 3, activity.getElapsedTime()));
            }

        }
        refreshDrawableState();
    }

    final List getItems() {
        return items;
    }
}
