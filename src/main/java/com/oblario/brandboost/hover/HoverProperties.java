package com.oblario.brandboost.hover;

/**
 * The size of a hover panel, in pixels.
 */
public class HoverProperties {
    private final int width;
    private final int height;

    /**
     * Values are used as layout size unchecked; -1 and -2 mean match and wrap.
     */
    public HoverProperties(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
