package com.flurry.android;

/**
 * One frame of the catalog, showing one entry.
 */
final class CatalogFrame {
    /**
     * Null until set.
     */
    CatalogEntry entry;
}
