package com.amazon.mobileads;

import android.app.Activity;
import android.content.Context;

import com.amazon.mobileads.mraid.AdView;
import com.amazon.mobileads.mraid.AdViewInterface;
import com.amazon.mobileads.mraid.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Slightly customized AdView replacement for usage with Amazon Ad Network
 *
 * This AdView behaves identically to the parent class with one difference:
 *
 * Special code is included to detect that a response from an ad network is
 * relevant to AAX and module using may attempt making calls on @see AdRegistration to handle
 * parsing of an AAX response
 */
final class AmazonAdView extends AdView {

    /**
     * Log constants for use when logging
     */
    public static final String LOG_TAG = "AdView";

    /**
     * Name of the shared preferences used by the ads library
     */
    public static final String PREFS_NAME = "AmazonMobileAds";

    /**
     * Preference key under which the ad id is stored
     */
    public static final String ADID_PREF_NAME = "amzn-ad-id";

    /**
     * Identifier string that can be searched for to verify if an ad is MRAID
     */
    public static final String MOPUB_MRAID_IDENTIFIER = "mraid";

    /**
     * Header name in HTTP response which denotes the type of Ad creative
     */
    public static final String MOPUB_ADTYPE_HEADER = "X-Adtype";

    /**
     * Header name in HTTP response which contains the creative payload for Ads which use markup
     * delivery model
     */
    public static final String MOPUB_ADADAPTER_PAYLOAD_HEADER = "Payload";

    /**
     * Identifier string that can be searched for to verify if an ad is MRAID
     */
    public static final String AAX_MRAID_IDENTIFIER = "<meta name='adtype' content='mraid' />";

    /**
     * String that prefixes the HTML part of the response from AAX
     */
    public static final String AAX_RESPONSE_PREFIX = "aax_render_ad({\"html\":";

    /**
     * String that postfixes the HTML part of the response from AAX
     */
    public static final String AAX_RESPONSE_POSTFIX = "});";

    /**
     * Key for "ad-id" post parameter
     */
    public static final String AAX_WEB_PARAM_ADID = "&ad-id=";

    /**
     * Key for "c" post parameter
     */
    public static final String AAX_WEB_PARAM_C = "&c=";

    /**
     * Key for "pt" post parameter
     */
    public static final String AAX_WEB_PARAM_PT = "&pt=";

    /**
     * Key for "pub" post parameter
     */
    public static final String AAX_WEB_PARAM_PUB = "&pub=";

    /**
     * Key for "site" post parameter
     */
    public static final String AAX_WEB_PARAM_SITE = "&site=";

    /**
     * Key for "slot" post parameter
     */
    public static final String AAX_WEB_PARAM_SLOT = "&slot=";

    /**
     * Key for "src" post parameter
     */
    public static final String AAX_WEB_PARAM_SRC = "&src=";

    /**
     * Key for "sz" post parameter
     */
    public static final String AAX_WEB_PARAM_SZ = "&sz=";

    /**
     * Key for "u" post parameter
     */
    public static final String AAX_WEB_PARAM_U = "&u=";

    /**
     * Static hardcoded value of "u" post parameter matching app identification
     */
    public static final String AAX_U_VALUE = "http%3A%2F%2F3pandroidapp.com";

    /**
     * Stores the options which can be used by the caller to specify optional and required
     * parameters regarding the target serving framework and endpoint
     */
    protected AmazonAdOptions options_ = null;

    /**
     * Stores augmented, duplicate of AmazonAdOptions::AdvancedOptions which has been translated
     * into server compatible data structures
     */
    protected Map<AAXParameters, String> aaxOptions_ = null;

    /**
     * Stores the size of the ad
     */
    protected AmazonAdOptions.AmazonAdSize size_ = null;

    /**
     * Instance of AmazonInternalAdRegistration which is associated with this AdView
     */
    protected AmazonInternalAdRegistration amznAdRegistration_;

    /**
     * Stores the context used to create this view
     */
    protected Context context_;

    /**
     * Reads the user agent from this view's own WebView settings, so the request header and the
     * "ua" parameter carry the same agent. setAdSize runs last and needs a non-null size, because
     * it dereferences it to fill mWidth and mHeight.
     */
    public AmazonAdView(Context context, com.amazon.mobileads.mraid.AdViewInterface adView, AmazonAdOptions.AmazonAdSize size) {
        super(context,adView);

        amznAdRegistration_ = AmazonInternalAdRegistration.getInstance(context);
        context_ = context;
        mUserAgent = getSettings().getUserAgentString();
        // The registration keeps the URL-encoded form, while mUserAgent stays raw because it is
        // also sent as an HTTP header value.
        amznAdRegistration_.deviceInfo_.ua = com.amazon.mobileads.mraid.Utils.getURLEncodedString(mUserAgent);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        setAdSize(size);
    }

    /**
     * Sets ad options
     * @param opt AmazonAdOptions to be used as the options to target the location and serve
     */
    public void setAdOptions(AmazonAdOptions opt) {
        options_ = opt;
    }

    /**
     * Returns the AmazonAdOptions for this ad
     * @return AmazonAdOptions object for this view
     */
    public AmazonAdOptions getAdOptions() {
        return options_;
    }

    /**
     * Sets ad size
     * @param size the intended viewable size of the ad
     */
    public void setAdSize(AmazonAdOptions.AmazonAdSize size) {
        // size must not be null. For AD_SIZE_CUSTOM the width and height stored here are the
        // enum's own; the real dimensions come from the "sz" advanced option.
        size_ = size;
        mWidth = size_.width;
        mHeight = size_.height;
    }

    /**
     * Returns the AmazonAdSize for this ad
     * @return AmazonAdSize object for this view
     */
    public AmazonAdOptions.AmazonAdSize getAdSize() {
        return size_;
    }

    /**
     * Returns the actual height of view
     * @return height in pixels of the size of view
     */
    @Override
    public int getRealAdHeight() {
        // For AD_SIZE_CUSTOM this reads the "sz" advanced option, so setAdOptions must have been
        // called first or options_ is null.
        return (size_ != AmazonAdOptions.AmazonAdSize.AD_SIZE_CUSTOM) ?
                size_.height : getCustomSize(true);
    }

    /**
     * Returns the actual width of view
     * @return width in pixels of the size of view
     */
    @Override
    public int getRealAdWidth() {
        return (size_ != AmazonAdOptions.AmazonAdSize.AD_SIZE_CUSTOM) ?
                size_.width : getCustomSize(false);
    }

    /**
     * Returns the custom size specified in Options
     * @param height true to return height of options
     *               false to return width of options
     * @return the requested dimension of the custom size,
     *          or 0 if no size option is set
     */
    private int getCustomSize(boolean height)
    {
        int ret = 0;
        // Example: "320x50" gives width 320 and height 50. A value without an "x" throws
        // ArrayIndexOutOfBoundsException when the height is asked for, and a non-numeric part
        // throws NumberFormatException. With no "sz" option the result is 0.
        String sz = options_.getAdvancedOption("sz");

        if (sz != null) {
            String[] arr = sz.split("x");

            //format is ###x###
            if (height)
                ret = Integer.parseInt(arr[1]);
            else
                ret =  Integer.parseInt(arr[0]);
        }
        return ret;
    }

    @Override
    public DefaultHttpClient getAdViewHttpClient() {
        // Requires options_ to be set. The same timeout bounds both connecting and each socket
        // read. A new client is built on every call, so shutting down its connection manager after
        // a request affects only that request.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, options_.getTimeout());
        HttpConnectionParams.setSoTimeout(httpParameters, options_.getTimeout());
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        return new DefaultHttpClient(httpParameters);
    }

    /**
     * Resolves one parameter's value; null means the parameter is left out of the URL. An advanced
     * option with the parameter's key wins and is URL-encoded, then removed from the map so
     * generateAdUrl does not append it a second time. A key present with a null value is still
     * removed and falls through to the computed values below. Enum defaults are used as they
     * stand, without encoding.
     */
    private String getAAXParam(AAXParameters param, HashMap<String, String> advanced) throws UnsupportedEncodingException
    {
        String r = param.getDefaultValue();

        if (advanced.containsKey(param.name_)) {
            r = advanced.get(param.name_);
            if (r != null)
                r = com.amazon.mobileads.mraid.Utils.getURLEncodedString(r);
            advanced.remove(param.name_);
        }

        // Computed values are used only when neither an advanced option nor an enum default
        // supplied one.
        if (r == null) {
            if (param == AAXParameters.SIZE) {
                // size_.size goes into the URL without URL-encoding.
                r = size_.size;
            } else if (param == AAXParameters.APPID) {
                // Outside MSDK mode no appId parameter is sent; generateAdUrl adds the app id as
                // the "site" parameter instead.
                if (amznAdRegistration_.usingMSDK())
                    r = amznAdRegistration_.getAppId();
            } else if (param == AAXParameters.ADID) {
                r = amznAdRegistration_.getAmazonDeviceId();
            } else if (param == AAXParameters.USER_AGENT) {
                r = com.amazon.mobileads.mraid.Utils.getURLEncodedString(mUserAgent);
            } else if (param == AAXParameters.DEVICE_INFO && amznAdRegistration_.getDeviceNativeData().json != null) {
                // context_ must be an Activity or this cast throws ClassCastException. The
                // orientation is rewritten on every URL build, so the encoded device data follows
                // the current orientation.
                if (com.amazon.mobileads.mraid.Utils.isPortrait((Activity) context_))
                    amznAdRegistration_.deviceNativeData_.orientation = "portrait";
                else
                    amznAdRegistration_.deviceNativeData_.orientation = "landscape";

                r = amznAdRegistration_.getDeviceNativeData().getJsonEncodedWithOrientation();
            } else if (param == AAXParameters.USER_INFO) {
                boolean hasData = false;
                JSONObject ui = new JSONObject();
                try {
                    // An age of -1 and a gender of UNKNOWN mean unset; when both are unset no
                    // "uinfo" parameter is sent. Example: age 25 alone gives {"age":"25"}, which
                    // is then URL-encoded.
                    if (options_.getAge() != -1) {
                        ui.put("age", String.valueOf(options_.getAge()));
                        hasData = true;
                    }
                    if (options_.getGender() != AmazonAdOptions.AmazonAdGender.UNKNOWN) {
                        ui.put("gender", options_.getGender().gender);
                        hasData = true;
                    }
                } catch (JSONException e) {
                    Log.w(LOG_TAG, "JSON error creating 'ui' object: " + e);
                }

                if (hasData)
                    r = com.amazon.mobileads.mraid.Utils.getURLEncodedString(ui.toString());
            } else if (param == AAXParameters.TEST) {
                // Only test requests carry isTest=true; otherwise the parameter is left out rather
                // than sent as false.
                if (options_.isTestRequest())
                    r = "true";
                else r = null;
            }
            else if (param == AAXParameters.GEOLOCATION) {
                // If geoloc not set in options don't modify it
                if (options_.shouldUseGeoLocation()) {
                    // A location fetched once is kept in mLocation and reused by later requests.
                    // The value is "latitude,longitude" without encoding, for example
                    // "47.6,-122.3".
                    if (mLocation == null)
                        mLocation = getLastKnownLocation();

                    if (mLocation == null)
                        r=null;
                    else
                        r = mLocation.getLatitude() + "," + mLocation.getLongitude();
                }
                else r=null;
            }
            else if (param == AAXParameters.SHA1_UDID) {
                if (amznAdRegistration_.deviceInfo_.sha1_udid == null)
                    r = null;
                else r = amznAdRegistration_.deviceInfo_.sha1_udid;
            }
            else if (param == AAXParameters.MD5_UDID) {
                if (amznAdRegistration_.deviceInfo_.md5_udid == null)
                    r = null;
                else r = amznAdRegistration_.deviceInfo_.md5_udid;
            }
            else if (param == AAXParameters.SLOT) {
                // Same Activity requirement as for device info; the slot value follows the current
                // screen orientation.
                if (com.amazon.mobileads.mraid.Utils.isPortrait((Activity) context_))
                    r = "portrait";
                else r = "landscape";
            }
        }
        return r;
    }

    /**
     * Generates the full ad request URL
     *
     * This method is where request parameters need to be updated.
     *
     * @return The AAX endpoint URL followed by the ad request query parameters
     */
    @Override
    protected String generateAdUrl() {
        // Parameters appear in AAXParameters declaration order. The first one with a value gets a
        // '?' prefix and the rest get '&'.
        StringBuilder sb = new StringBuilder("http://");
        sb.append(amznAdRegistration_.getEndpoint().aaxEndpoint);
        sb.append(amznAdRegistration_.getEndpoint().aaxHandler);
        boolean first = true;
        // getAAXParam removes every key it consumes from this map, so the later loop appends only
        // options that are not AAXParameters names.
        HashMap<String, String> advancedParams = options_.getCopyOfAdvancedOptions();

        for (AAXParameters p: AAXParameters.values()) {
            try {
                // A parameter whose encoding fails is skipped instead of aborting the whole URL.
                String v = getAAXParam(p, advancedParams);
                if (v != null) {
                    sb.append(p.getUrlComponent(first ? '?' : '&') + v);
                    first = false;
                }
            } catch (UnsupportedEncodingException e) {}
        }

        // add any additional parameters user exported
        for (Map.Entry<String, String> entry : advancedParams.entrySet()) {
            // Both keys and values of the extra options are URL-encoded.
            sb.append("&");
            sb.append(com.amazon.mobileads.mraid.Utils.getURLEncodedString(entry.getKey()));
            sb.append("=");
            sb.append(com.amazon.mobileads.mraid.Utils.getURLEncodedString(entry.getValue()));
        }

        if (!amznAdRegistration_.usingMSDK()) {
            // Non-MSDK requests add src, site (the app id) and u at the end, after every other
            // parameter.
            sb.append(AAX_WEB_PARAM_SRC + "400" + AAX_WEB_PARAM_SITE + amznAdRegistration_.getAppId());
            sb.append(AAX_WEB_PARAM_U);
            sb.append(AAX_U_VALUE);
        }

        Log.d(LOG_TAG, "Generated AAX url: " + sb.toString());
        return sb.toString();
    }

    /**
     * Starts loading an ad from the given URL in the background; javascript URLs are passed
     * straight to the web view and requests made while another load is running are ignored
     */
    @Override
    public void loadUrl(String url) {
        // Script URLs bypass the loading guard and go straight to the web view, so they still run
        // while an ad load is in progress.
        if (url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else if (mIsLoading) {
            Log.i(LOG_TAG, "Already loading an ad for " + mAdUnitId + ", wait to finish.");
        } else {
            // mIsLoading is set before the task starts, so a second call arriving meanwhile is
            // ignored. The previous task releases its resources before it is replaced.
            mUrl = url;
            mIsLoading = true;

            if (mLoadUrlTask != null)
                mLoadUrlTask.releaseResources();

            mLoadUrlTask = new AmazonLoadUrlTask(this);
            mLoadUrlTask.execute(mUrl);
        }
    }

    /**
     * This class utilizes the Android AsyncTask contract to download an ad in a background thread.
     * When the task completes, the result is returned to the UI thread, which is then used to
     * communicate the result back to the adView.
     */
    protected class AmazonLoadUrlTask extends com.amazon.mobileads.mraid.AdView.LoadUrlTask {

        public AmazonLoadUrlTask(AdView adView) {
           super(adView);
        }

        /**
         * This is used to handle ad delivery to a mobile network. It operates differently than
         * normal ad network URL fetch in that additional headers are set so that result data
         * may be rendered into a mobile device UI
         *
         * @param url the full URL GET request that we should hit to download a mobile device
         *              targeted ad
         * @return A LoadUrlTaskResult which captures the parsed response
         *
         * @throws Exception network or response related exception which prevents the ad from
         * successfully loaded
         */
        private LoadUrlTaskResult useWebInterface(String url) throws Exception {
            // The web path sends a GET with the raw user agent header; the MSDK path in
            // loadAdFromNetwork sends a POST without it.
            HttpGet httpget = new HttpGet(url);
            httpget.addHeader("User-Agent", mUserAgent);

            HttpClient httpclient = getAdViewHttpClient();
            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            // getContentLength returns -1 when the length is unknown, so only an explicit zero
            // length is refused here. Any other status, a null entity or a zero length sets a
            // network error and throws.
            if (response.getStatusLine().getStatusCode() == 200 && entity != null &&
                    entity.getContentLength() != 0) {

                InputStream is = entity.getContent();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) != -1; ) {
                    out.write(b, 0, n);
                }
                is.close();
                httpclient.getConnectionManager().shutdown();

                // This checks the raw response: a prefix followed directly by the postfix means no
                // markup was sent.
                String aaxResponse = out.toString();
                // aaxResponse can be blank HTML
                if (aaxResponse.contains(AAX_RESPONSE_PREFIX + AAX_RESPONSE_POSTFIX))
                    Log.d(LOG_TAG, "blank response form AAX");
                else {
                    // Strip escaped line breaks and escape characters from the markup
                    String aaxAd = aaxResponse.replace("\\n","").replace("\\r","").replace("\\", "");

                    // aaxAd has had escaped "\n" and "\r" pairs removed before the remaining
                    // backslashes; in the other order, stray 'n' and 'r' letters would be left in
                    // the markup.
                    int pos = aaxAd.indexOf(AAX_RESPONSE_PREFIX);
                    if (pos == -1) {
                        String errMsg = "Invalid response form AAX";
                        mError = new AmazonAdError(99, errMsg);
                        Log.d(LOG_TAG, "Invalid response from AAX, bad prefix");
                    } else {
                        // The postfix is searched only after the prefix, so the first "});"
                        // following the prefix ends the markup.
                        int endpos = aaxAd.indexOf(AAX_RESPONSE_POSTFIX, pos + AAX_RESPONSE_PREFIX.length());

                        if (endpos == -1) {
                            String errMsg = "Invalid response form AAX";
                            mError = new AmazonAdError(99, errMsg);
                            Log.d(LOG_TAG, "Invalid response from AAX, bad postfix");
                        } else {
                            Log.d(LOG_TAG, "ad Contents: " + aaxAd);

                            // Keeps the text between prefix and postfix, then drops three leading
                            // characters and one trailing one. Example: a 10-character segment
                            // keeps indices 3 to 8, 6 characters. A segment shorter than 4
                            // characters throws StringIndexOutOfBoundsException.
                            aaxAd = aaxAd.substring( pos + AAX_RESPONSE_PREFIX.length(), endpos);
                            // first and last characters contain junks
                            aaxAd = aaxAd.substring(3, aaxAd.length() - 1);

                            LoadUrlTaskResult result;
                            // The MRAID marker is looked for in the raw response, not in the
                            // stripped markup. MRAID ads are handed over in the same header map
                            // shape that AAXCreative.perform builds.
                            if (aaxResponse.contains(AAX_MRAID_IDENTIFIER)) {
                                HashMap<String, String> paramsHash = new HashMap<String, String>();

                                paramsHash.put(MOPUB_ADTYPE_HEADER, MOPUB_MRAID_IDENTIFIER);
                                paramsHash.put(MOPUB_ADADAPTER_PAYLOAD_HEADER, aaxAd);
                                result = new LoadNativeAdTaskResult(mAdView, paramsHash);
                            } else {
                                result = new LoadHtmlAdTaskResult(mAdView, aaxAd);
                            }
                            return result;
                        }
                    }
                }
            } else {
                httpclient.getConnectionManager().shutdown();
                String msg = "Network error reading data from ad server";
                mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.NETWORK_CONNECTION_ERROR.code, msg);
                throw new Exception(msg);
            }

            // Reached when the response was blank or its prefix or postfix was missing. Every path
            // that returns no result ends in an exception.
            String errMsg = "Invalid response form AAX, no ad returned";
            mError = new AmazonAdError(99, errMsg);
            throw new Exception("AAX did not return an ad");
        }

        @Override
        protected LoadUrlTaskResult loadAdFromNetwork(String url) throws Exception {
            // MSDK mode posts to the URL and expects a JSON body. Otherwise useWebInterface parses
            // the wrapped-markup response.
            if (amznAdRegistration_.usingMSDK()) {
                HttpPost req = new HttpPost(url);

                HttpClient httpclient = getAdViewHttpClient();
                HttpResponse response = httpclient.execute(req);
                HttpEntity entity = response.getEntity();

                if (response.getStatusLine().getStatusCode() == 200 && entity != null &&
                        entity.getContentLength() != 0) {

                    InputStream is = entity.getContent();

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = is.read(b)) != -1; ) {
                        out.write(b, 0, n);
                    }
                    is.close();
                    httpclient.getConnectionManager().shutdown();

                /*
                 * A successful HTTP response may still carry an error in its JSON body,
                 * reported through the "status", "error" and "errorCode" fields.
                 */
                    try {
                        // getString throws JSONException for a missing "status", "html", "error"
                        // or "errorCode" key, which lands in the "Unable to parse" branch. An
                        // empty status counts as success, the same as "ok".
                        JSONObject jsonResponse = (JSONObject)new JSONTokener(out.toString()).nextValue();
                        String status = jsonResponse.getString("status");
                        if (status == null || status.length() == 0 || status.equals("ok")) {
                            // As in useWebInterface, escaped line-break pairs are removed before
                            // lone backslashes. Trimming comes after, so whitespace left by the
                            // stripping is removed too.
                            String creative = jsonResponse.getString("html");
                            // Strip escaped line breaks and escape characters from the markup
                            creative = creative.replace("\\n","").replace("\\r","").replace("\\", "");

                            // Trim any beginning or end space from the markup
                            creative = creative.trim();
                            Log.d(LOG_TAG, "ad Contents: " + creative);
                            JSONArray creativeTypes = jsonResponse.getJSONArray("creativeTypes");
                            // A single type goes straight to perform; an unknown id throws
                            // UnsupportedOperationException, which is caught below and its message
                            // becomes the error text. With several types, unknown ids are dropped
                            // silently and MRAID1 is preferred. An empty array, or one with no
                            // known id, gives the "No valid creative types" error.
                            if (creativeTypes.length() == 1) {
                                // Case when a single type is returned
                                return AAXCreative.getCreative(creativeTypes.getInt(0)).perform(mAdView, creative);
                            }
                            else {
                                // case of array of offered types
                                HashSet<AAXCreative> creativeSet = new HashSet<AAXCreative>();
                                for (int i = 0; i < creativeTypes.length(); ++i)
                                {
                                    try {
                                        creativeSet.add(AAXCreative.getCreative(creativeTypes.getInt(i)));
                                    }catch (UnsupportedOperationException e) {}
                                }
                                if (!creativeSet.isEmpty())
                                    return AAXCreative.performInOrder(mAdView, creative, creativeSet);

                                String msg = "No valid creative types found, not displaying an ad";
                                mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INTERNAL_SERVER_ERROR.code, msg);
                                Log.w(LOG_TAG, msg);
                            }
                        }
                        else if (status != null && !status.equals("ok")){
                            String errorMsg = jsonResponse.getString("error");
                            String errorCode = jsonResponse.getString("errorCode");

                            String msg = "No ad returned, AAX error code: " + errorCode + "; message: " + errorMsg;

                            mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INTERNAL_SERVER_ERROR.code, msg);
                            Log.w(LOG_TAG, msg);
                        }
                    }catch (JSONException e) {
                        String msg = "Unable to parse response from AAX";
                        mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INTERNAL_SERVER_ERROR.code, msg);
                        Log.w(LOG_TAG, msg);
                    }catch (UnsupportedOperationException e) {
                        String msg = e.getMessage();
                        mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INTERNAL_SERVER_ERROR.code, msg);
                        Log.w(LOG_TAG, msg);
                    }
                } else {
                    httpclient.getConnectionManager().shutdown();
                    String msg = "Network error reading data from ad server";
                    mError = new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.NETWORK_CONNECTION_ERROR.code, msg);
                    throw new Exception(msg);
                }
                // Every JSON path that returns no result has set mError before reaching this
                // throw.
                throw new Exception("AAX did not return an ad");
            }
            else {
                return useWebInterface(url);
            }
        }
    }

    /**
     * Enumerations of the different AAX paramters that may be provide. this enum
     * captures the AAX parameter key names as "name_" and fetches default data as required
     */
    private static enum AAXParameters {
        /**
         * Declaration order is the order parameters appear in the request URL. name_ is also the
         * advanced-option key that overrides the value; getCustomSize reads "sz" the same way.
         */
        APPID               ("appId",       null),
        CHANNEL             ("c",           null),
        SIZE                ("sz",          null),
        PAGE_TYPE           ("pt",          null),
        SLOT                ("slot",        null),
        PUBLISHER_KEYWORDS  ("pk",          null),
        PUBLISHER_ASINS     ("pa",          null),
        USER_AGENT          ("ua",          null),
        /**
         * Evaluated once, when the enum class is initialized, so this default stays fixed for the
         * life of the process.
         */
        SDK_VERSION         ("adsdk",       AmazonInternalAdRegistration.getInstance().getSDKVersionID()),
        GEOLOCATION         ("geoloc",      null),
        USER_INFO           ("uinfo",       null),
        DEVICE_INFO         ("dinfo",       null),
        TEST                ("isTest",      null),
        ATF                 ("atf",         null),
        ADID                ("ad-id",       null),
        SHA1_UDID           ("sha1_udid",   null),
        MD5_UDID            ("md5_udid",    null),
        SLOT_POSITION       ("sp",          null);


        private final String name_;
        private final String defaultValue_;

        private AAXParameters(String name, String defaultValue) {
            name_ = name;
            defaultValue_ = defaultValue;
        }

        /**
         * Example: getUrlComponent('?') on SIZE gives "?sz=".
         */
        public String getUrlComponent(char prefix) {
            return prefix + name_ + "=";
        }

        public String getDefaultValue() {
            return defaultValue_;
        }
    }

    /**
     * Enumerations of the AAX creative types that can be rendered, identified by their
     * numeric AAX creative type id as "id_"
     */
    protected static enum AAXCreative {
        /**
         * These are the creative type ids read from "creativeTypes"; getCreative and perform must
         * stay in step with this list.
         */
        HTML    (1007),
        MRAID1  (1016);


        private final int id_;

        private AAXCreative(int id) {
            id_ = id;
        }

        /**
         * Returns appropriate AAXCreative to matching number
         * @param id matches id_ value listed for various enum value
         * @return AAXCreative which matches parameter
         * @throws UnsupportedOperationException if invalid a not available id is supplied
         */
        static AAXCreative getCreative(int id)
        {
            AAXCreative creative;
            // Any id other than 1007 or 1016 throws, so callers must expect
            // UnsupportedOperationException.
            switch(id) {
                case 1007:
                    creative = HTML;
                    break;
                case 1016:
                    creative = MRAID1;
                    break;
                default:
                    throw new UnsupportedOperationException("Invalid creative type: " + id);
            }

            return creative;
        }

        /**
         * Used to perform the ad type generate an LoadUrlTaskResult in derived class to
         * akin to what would be done in ad request in usual cases
         * @param adView The AmazonAdView which is requesting the ad
         * @param payload The markup required to render the ad
         * @return LoadUrlTaskResult which can be passed back to AdView
         * @throws UnsupportedOperationException if internal error occurs in manage the creative
         */
        public LoadUrlTaskResult perform(AdView adView, String payload)
        {
            LoadUrlTaskResult result;

            // MRAID creatives are passed as a map under the ad-type and payload header names, the
            // same shape useWebInterface builds for MRAID markup.
            if (id_ == 1016) {
                HashMap<String, String> paramsHash = new HashMap<String, String>();

                paramsHash.put(MOPUB_ADTYPE_HEADER, MOPUB_MRAID_IDENTIFIER);
                paramsHash.put(MOPUB_ADADAPTER_PAYLOAD_HEADER, payload);
                result = new LoadNativeAdTaskResult(adView, paramsHash);
            } else if (id_ == 1007)
                result = new LoadHtmlAdTaskResult(adView, payload);
            else throw new UnsupportedOperationException("Invalid creative type");

            return result;
        }

        /**
         * loadAdFromNetwork fills the set only from getCreative and passes it only when non-empty,
         * so when MRAID1 is absent HTML is present.
         */
        public static LoadUrlTaskResult performInOrder(AdView adView, String payload,
                                                       HashSet<AAXCreative> creativeSet)
        {
            // Prioritization order
            //  1 - MARAID
            //  2 - HTML

            return creativeSet.contains(AAXCreative.MRAID1) ?
                    AAXCreative.MRAID1.perform(adView, payload) :
                    AAXCreative.HTML.perform(adView, payload);
        }
    }

}
