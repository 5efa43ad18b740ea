package com.amazon.mobileads.mraid;

/**
 * Loads a native ad type into an AdViewInterface. getAdapterForType picks the adapter from the
 * ad's X-Adtype.
 */
public abstract class BaseAdapter {

    protected AdViewInterface mAdViewInterface;
    /** The ad's payload, handed to init */
    protected String mParams;
    protected int mRealWidth;
    protected int mRealHeight;
    protected double mScalingFactor;
    protected float mDensity;

    /**
     * Returns a new adapter for the ad type, null for a type that has none
     */
    public static BaseAdapter getAdapterForType(String type) {
        // Any other type, null included, gives null, which callers must handle.
        if (MraidAdapter.TYPE.equals(type))
            return new MraidAdapter();
        return null;
    }

    /**
     * Only stored here; subclasses read them when sizing the ad.
     */
    public void setScalingFactorData(int realWidth, int realHeight, double scalingFactor, float density) {
        mRealWidth = realWidth;
        mRealHeight = realHeight;
        mScalingFactor = scalingFactor;
        mDensity = density;
    }

    public void init(AdViewInterface adViewInterface, String params) {
        mAdViewInterface = adViewInterface;
        mParams = params;
    }

    public abstract void loadAd();

    /**
     * Runs a command such as "close" on the loaded ad
     * @return true if the ad acted on it
     */
    public abstract boolean sendCommandToAdapter(String command, String argument);

    /**
     * Removes the ad; the adapter no longer acts on its AdViewInterface
     */
    public void invalidate() {
        // From here mAdViewInterface is null; subclass code that still runs must check it.
        mAdViewInterface = null;
    }

    /**
     * Called when the ad layout leaves the window
     */
    public abstract void prepareToGoAway();
}
