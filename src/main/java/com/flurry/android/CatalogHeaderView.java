package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The header of the catalog screen; the activity listens for its clicks.
 */
final class CatalogHeaderView extends TextView {
    CatalogHeaderView(CatalogActivity catalogactivity, Context context) {
        super(context);
        setText("Catalog");
        setTextColor(Color.WHITE);
        // The top byte 0xff makes the colour opaque.
        setBackgroundColor(0xff2a4d69);
        // Padding is in pixels, not dp.
        setPadding(16, 16, 16, 16);
    }
}
