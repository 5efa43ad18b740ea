package com.flurry.android;

/**
 * An entry of the catalog, known by its id.
 */
final class CatalogEntry {
    /**
     * Zero until set.
     */
    long id;
}
