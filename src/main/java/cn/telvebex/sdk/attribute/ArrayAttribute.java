/*
 * Subclasses read and write a list field of a resource. getItemResourceClass finds the item type's
 * parser by calling its static getResourceClass() through reflection, as ResourceClass.parse does
 * for each array child.
 */
package cn.telvebex.sdk.attribute;

import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

import java.util.List;

/**
 * A list of resources of one type, each made by that type's static getResourceClass().
 */
public abstract class ArrayAttribute {
    private final Class<? extends Resource> mItemClass;

    public ArrayAttribute(Class<? extends Resource> itemClass) {
        mItemClass = itemClass;
    }

    public ResourceClass getItemResourceClass() {
        try {
            return (ResourceClass) mItemClass.getMethod("getResourceClass").invoke(null);
        } catch (Exception e) {
            // Any reflection failure, such as a missing or non-public method, surfaces as an
            // unchecked exception naming the item class.
            throw new IllegalStateException(mItemClass.getName() + " has no getResourceClass()", e);
        }
    }

    public abstract void set(Resource obj, List<?> values);

    public abstract List<? extends Resource> get(Resource obj);
}
