/*
 * Holds the MraidView passed to the constructor, fixed for the object's life and returned by
 * getView.
 */
package com.amazon.mobileads.mraid;

class MraidAbstractController {
    private final MraidView mView;

    MraidAbstractController(MraidView view) {
        mView = view;
    }

    public MraidView getView() {
        return mView;
    }
}
