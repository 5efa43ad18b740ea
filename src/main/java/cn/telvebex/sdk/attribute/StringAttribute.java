package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;

/**
 * A text value of a resource, filled from the child element of the same key.
 */
public abstract class StringAttribute {
    /**
     * Gets the child's text content, empty rather than null when the child has no text.
     */
    public abstract void set(Resource resource, String value);

    public abstract String get(Resource resource);
}
