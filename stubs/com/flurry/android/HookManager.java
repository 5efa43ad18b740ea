// Stand-in for the Flurry ad service's canvas hooks: it makes one plain view per hook name,
// labelled with the name (and the catalog entry id when there is one), where the service would
// send the hooks' content. The stand-in has one format and keeps nothing, so format and refresh
// change nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class HookManager {
    final List loadHookViews(Context context, List hookNames, Long entryId, int format,
            boolean refresh) {
        List views = new ArrayList();
        for (Object name : hookNames) {
            HookView view = new HookView(context);
            view.setText(entryId == null ? String.valueOf(name) : name + " #" + entryId);
            views.add(view);
        }
        return views;
    }
}
