package com.amazon.mobileads.mraid;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks up the ad SDK's styleables in the R class of the app that hosts it, whose package is only
 * known at run time.
 */
public class ResourceLookup {

    private final String mLibraryName;
    private final Class<?> mStyleableClass;

    public ResourceLookup(String libraryName, Context context) {
        mLibraryName = libraryName;
        try {
            // The class name is the host package plus ".R$styleable". Without it the constructor
            // throws, so a lookup never meets a null class.
            mStyleableClass = Class.forName(context.getPackageName() + ".R$styleable");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(mLibraryName + ": no styleables in " + context.getPackageName(), e);
        }
    }

    /** Returns the attribute ids of the styleable */
    public int[] getStyleableArray(String name) {
        return (int[]) getField(name);
    }

    /** Returns the index of the attribute within the styleable's array */
    public int getStyleableId(String name, String attribute) {
        // The field is named "<name>_<attribute>", so "X" and "y" look up X_y.
        return (Integer) getField(name + "_" + attribute);
    }

    private Object getField(String name) {
        try {
            Field f = mStyleableClass.getField(name);
            return f.get(null);
        } catch (Exception e) {
            // Any reflection failure becomes an IllegalArgumentException naming the library and
            // the field.
            throw new IllegalArgumentException(mLibraryName + ": missing styleable " + name, e);
        }
    }
}
