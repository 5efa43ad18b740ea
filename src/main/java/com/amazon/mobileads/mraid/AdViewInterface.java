/*
 * Declares the calls an ad view must offer: callbacks for the ad's life (will load, loaded,
 * failed, expanded, closed, clicked), native impression and click tracking, and access to its
 * context, activity, density, size, child views and location settings. Only signatures are given,
 * so any order of calls rests with implementers.
 */
package com.amazon.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.mobileads.AmazonAdError;
import com.amazon.mobileads.AmazonAdOptions;

import java.util.HashMap;

/** Abstract View for the Amazon Ad Networks Library */
public interface AdViewInterface {

    public float getDensity();

    public void trackNativeImpression();

    public void registerClick();

    public LocationAwareness getLocationAwareness();

    public int getLocationPrecision();

    public void loadNativeSDK(HashMap<String, String> parameters);

    public void loadFailUrl();

    public void adWillLoad(String tpUrl);

    public void adLoaded(AmazonAdOptions.AmazonAdType format);

    public void adFailed(AmazonAdError error);

    public void adExpanded();

    public void adClosed();

    public void adClicked();

    public void adClosedExpansion();

    public void specialUrlClicked(String url);

    public Context getContext();

    public Activity getActivity();

    public int getRealWidth();

    public int getRealHeight();

    public void addView(View v, ViewGroup.LayoutParams param);

    public void removeView(View v);

    public void removeAllViews();

    /**
     * Location modes, one of which getLocationAwareness returns; callers compare against these
     * three constants.
     */
    public enum LocationAwareness {
        LOCATION_AWARENESS_NORMAL,
        LOCATION_AWARENESS_TRUNCATED,
        LOCATION_AWARENESS_DISABLED
    }
}
