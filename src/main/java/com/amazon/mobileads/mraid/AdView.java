package com.amazon.mobileads.mraid;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.amazon.mobileads.AmazonAdError;
import com.amazon.mobileads.AmazonAdOptions.AmazonAdType;
import com.amazon.mobileads.AmazonInternalAdRegistration.AmazonErrorCode;
import com.amazon.mobileads.Log;

import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Web view that requests an ad from the URL its subclass generates, in the background, and hands
 * the result to its AdViewInterface: HTML markup it shows itself, native ads (MRAID) go to the
 * interface's adapter.
 */
public abstract class AdView extends WebView {

    public static final String LOG_TAG = "MraidAdView";

    /** Scheme of the links an ad uses for the shopping app, routed to specialUrlClicked */
    public static final String SPECIAL_URL_SCHEME = "amazonmobile";

    protected final AdViewInterface mAdViewInterface;
    protected String mUserAgent;
    protected String mUrl;
    protected String mAdUnitId;
    protected int mWidth;
    protected int mHeight;
    protected Location mLocation;
    /** Set while a request runs; a task sets it back to false when it ends */
    protected boolean mIsLoading = false;
    protected LoadUrlTask mLoadUrlTask;
    protected boolean mAutorefreshEnabled = true;

    public AdView(Context context, AdViewInterface adViewInterface) {
        super(context);
        mAdViewInterface = adViewInterface;
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the ad is taken over; none loads in this view.
                return openClickedUrl(mAdViewInterface, url);
            }
        });
    }

    public abstract int getRealAdWidth();

    public abstract int getRealAdHeight();

    public abstract DefaultHttpClient getAdViewHttpClient();

    protected abstract String generateAdUrl();

    protected Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network provider only; null when no fix is cached.
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            // no location permission or provider
            return null;
        }
    }

    public void loadAd() {
        String url = generateAdUrl();
        mAdViewInterface.adWillLoad(url);
        loadUrl(url);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    /**
     * Ends the load without an ad: no other ad than the one the server sent can be tried
     */
    public void loadFailUrl() {
        mIsLoading = false;
        mAdViewInterface.adFailed(new AmazonAdError(AmazonErrorCode.INTERNAL_SERVER_ERROR.code,
                "The ad could not be shown"));
    }

    public void registerClick() {
        Log.d(LOG_TAG, "Ad clicked: " + mAdUnitId);
    }

    public void trackImpression() {
        Log.d(LOG_TAG, "Ad shown: " + mAdUnitId);
    }

    /**
     * Shows the HTML ad markup in this view, laid in the ad layout at the ad's size
     */
    public void loadResponseString(String html) {
        // With no base URL, relative links in the markup don't resolve against the ad server.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        float density = mAdViewInterface.getDensity();
        // Drops the previous ad so the layout holds only this view.
        mAdViewInterface.removeAllViews();
        // Ad sizes are in dp: a 320x50 ad at density 2 takes 640x100 pixels.
        mAdViewInterface.addView(this, new FrameLayout.LayoutParams((int) (getRealAdWidth() * density),
                (int) (getRealAdHeight() * density), Gravity.CENTER));
    }

    /**
     * Stops any running request and releases the view
     */
    public void cleanup() {
        // Released before destroy: releaseResources clears the task's view, so a late result is
        // dropped instead of reaching a destroyed view.
        if (mLoadUrlTask != null) {
            mLoadUrlTask.releaseResources();
            mLoadUrlTask = null;
        }
        mIsLoading = false;
        mAdViewInterface.removeView(this);
        destroy();
    }

    /**
     * Opens a link the user clicked in an ad: shopping links go to specialUrlClicked, others to
     * the browser
     */
    static boolean openClickedUrl(AdViewInterface adViewInterface, String url) {
        // Matches the scheme with its colon, so "amazonmobile:..." goes to specialUrlClicked but
        // "amazonmobilex:..." does not.
        if (url.startsWith(SPECIAL_URL_SCHEME + ":")) {
            adViewInterface.specialUrlClicked(url);
        } else {
            adViewInterface.registerClick();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an activity; the browser opens in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                adViewInterface.getContext().startActivity(i);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "No activity to open " + url);
            }
        }
        // Always true, so the web view itself never follows the link.
        return true;
    }

    /**
     * Requests the ad in the background and passes the result, or the failure, to the view on the
     * main thread
     */
    public static abstract class LoadUrlTask extends AsyncTask<String, Void, LoadUrlTaskResult> {
        protected AdView mAdView;
        protected AmazonAdError mError;

        public LoadUrlTask(AdView adView) {
            mAdView = adView;
        }

        protected abstract LoadUrlTaskResult loadAdFromNetwork(String url) throws Exception;

        @Override
        protected LoadUrlTaskResult doInBackground(String... urls) {
            try {
                return loadAdFromNetwork(urls[0]);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Ad request failed: " + e);
                // An error set by the subclass before throwing is kept over this generic one.
                if (mError == null)
                    mError = new AmazonAdError(AmazonErrorCode.NETWORK_CONNECTION_ERROR.code, String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoadUrlTaskResult result) {
            // Null after releaseResources: the view is gone, so the result is dropped.
            if (mAdView == null)
                return;
            mAdView.mIsLoading = false;
            if (result == null)
                mAdView.mAdViewInterface.adFailed(mError);
            else
                result.execute();
        }

        @Override
        protected void onCancelled() {
            // Null after releaseResources, which cleared the view after cancelling.
            if (mAdView != null)
                mAdView.mIsLoading = false;
        }

        public void releaseResources() {
            // Interrupts the running request; after this onCancelled runs instead of
            // onPostExecute.
            cancel(true);
            mAdView = null;
        }
    }

    /** What a request produced, applied to the view on the main thread */
    public static abstract class LoadUrlTaskResult {
        protected final AdView mAdView;

        protected LoadUrlTaskResult(AdView adView) {
            mAdView = adView;
        }

        abstract void execute();
    }

    /** An HTML ad: shown in the view itself */
    public static class LoadHtmlAdTaskResult extends LoadUrlTaskResult {
        private final String mHtml;

        public LoadHtmlAdTaskResult(AdView adView, String html) {
            super(adView);
            mHtml = html;
        }

        @Override
        void execute() {
            mAdView.loadResponseString(mHtml);
            // Every HTML ad is reported as IMAGE_BANNER.
            mAdView.mAdViewInterface.adLoaded(AmazonAdType.IMAGE_BANNER);
        }
    }

    /** A native ad (X-Adtype and its parameters): loaded by the interface's adapter */
    public static class LoadNativeAdTaskResult extends LoadUrlTaskResult {
        private final HashMap<String, String> mParams;

        public LoadNativeAdTaskResult(AdView adView, HashMap<String, String> params) {
            super(adView);
            mParams = params;
        }

        @Override
        void execute() {
            mAdView.mAdViewInterface.loadNativeSDK(mParams);
        }
    }
}
