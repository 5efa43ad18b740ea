package com.amazon.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.amazon.mobileads.mraid.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration state behind AmazonAdRegistration: application id, ad id, device data and the
 * ad server endpoint. There is one instance for the application context last given.
 */
public final class AmazonInternalAdRegistration {

    /**
     * Setting naming the ad server as host[:port]; runs and tests point it at the local stand-in
     */
    public static final String ENDPOINT_PROPERTY = "amazon.mobileads.endpoint";

    /**
     * Setting choosing the request format: "false" uses the web interface instead of the MSDK one
     */
    public static final String MSDK_PROPERTY = "amazon.mobileads.msdk";

    /**
     * Host only; the handler path is chosen separately by usingMSDK.
     */
    static final String DEFAULT_AAX_ENDPOINT = "aax-service.example";
    static final String MSDK_AAX_HANDLER = "/e/msdk/ads";
    static final String WEB_AAX_HANDLER = "/e/web/ads";

    private static final String SDK_VERSION_ID = "amznAdSDK-android-1.0";

    private static AmazonInternalAdRegistration instance_ = null;

    /**
     * Error codes reported to AdFailedToLoadObserver
     */
    public enum AmazonErrorCode {
        /**
         * AdView reports 1000 when a request throws and 1001 when a loaded ad can't be shown.
         */
        NETWORK_CONNECTION_ERROR(1000),
        INTERNAL_SERVER_ERROR(1001),
        INVALID_REQUEST_ERROR(1002);

        public final int code;

        private AmazonErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * Host and path of the ad server
     */
    public static final class Endpoint {
        public final String aaxEndpoint;
        public final String aaxHandler;

        Endpoint(String aaxEndpoint, String aaxHandler) {
            this.aaxEndpoint = aaxEndpoint;
            this.aaxHandler = aaxHandler;
        }
    }

    /**
     * Device data sent with each request as the "dinfo" parameter
     */
    public static final class DeviceNativeData {
        public JSONObject json;
        public String orientation;
        /** The screen's scaling factor (display density) as a float string */
        public String sf;

        /**
         * Writes into the shared json on each call, so the latest orientation replaces the
         * previous one; the result is URL-encoded for use as a query value.
         */
        public String getJsonEncodedWithOrientation() {
            try {
                json.put("orientation", orientation);
            } catch (JSONException e) {
                Log.w("AmazonInternalAdRegistration", "JSON error adding orientation: " + e);
            }
            return Utils.getURLEncodedString(json.toString());
        }
    }

    /**
     * Device identification sent with requests
     */
    public static final class DeviceInfo {
        public String ua;
        public String sha1_udid;
        public String md5_udid;
    }

    public final DeviceNativeData deviceNativeData_ = new DeviceNativeData();
    public final DeviceInfo deviceInfo_ = new DeviceInfo();

    private final Context context_;
    private String appId_ = null;

    private AmazonInternalAdRegistration(Context context) {
        context_ = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Density as text, e.g. "2.0" on a 320 dpi screen.
        deviceNativeData_.sf = String.valueOf(dm.density);
        deviceNativeData_.json = new JSONObject();
        try {
            deviceNativeData_.json.put("make", Build.MANUFACTURER);
            deviceNativeData_.json.put("model", Build.MODEL);
            deviceNativeData_.json.put("os", "Android");
            deviceNativeData_.json.put("osVersion", Build.VERSION.RELEASE);
            // Pixels in the orientation current at construction, e.g. "1080x1920".
            deviceNativeData_.json.put("screenSize", dm.widthPixels + "x" + dm.heightPixels);
            deviceNativeData_.json.put("sf", deviceNativeData_.sf);
        } catch (JSONException e) {
            Log.w("AmazonInternalAdRegistration", "JSON error creating device data: " + e);
        }

        // ANDROID_ID can be null; then both hashes stay null.
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid != null) {
            deviceInfo_.sha1_udid = hash("SHA-1", udid);
            deviceInfo_.md5_udid = hash("MD5", udid);
        }
    }

    /**
     * Returns the registration of the given context's application, making it when that
     * application has none yet
     */
    public static synchronized AmazonInternalAdRegistration getInstance(Context context) {
        // Keyed on the application context so all its activities share one instance; another
        // application context replaces it, and the new instance has no appId until set again.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance_ == null || instance_.context_ != app)
            instance_ = new AmazonInternalAdRegistration(app);
        return instance_;
    }

    /**
     * Returns the registration made by the last getInstance(Context)
     */
    public static synchronized AmazonInternalAdRegistration getInstance() {
        // Null until getInstance(Context) has run.
        return instance_;
    }

    public void setApplicationId(String applicationId) throws AmazonAdUserException {
        // Whitespace-only ids are rejected; an accepted id is stored untrimmed.
        if (applicationId == null || applicationId.trim().length() == 0)
            throw new AmazonAdUserException("Invalid application id: '" + applicationId + "'");
        appId_ = applicationId;
    }

    public String getAppId() {
        return appId_;
    }

    public void setLoggingEnabled(boolean enable) {
        Log.enableLogging(enable);
    }

    public String getSDKVersionID() {
        return SDK_VERSION_ID;
    }

    /**
     * Registers this install once an application id is set: it gets an ad id, kept in the
     * preferences so later runs stay registered
     */
    public void registerIfNeeded() {
        // Does nothing before setApplicationId; once an ad id is stored it is never replaced.
        if (appId_ != null && !isRegistered()) {
            // commit writes synchronously, so the id is stored before this returns.
            getPrefs().edit().putString(AmazonAdView.ADID_PREF_NAME, UUID.randomUUID().toString()).commit();
            Log.d("AmazonInternalAdRegistration", "Registered application " + appId_);
        }
    }

    public boolean isRegistered() {
        return getAmazonDeviceId() != null;
    }

    /**
     * Returns the ad id given at registration, null before it
     */
    public String getAmazonDeviceId() {
        return getPrefs().getString(AmazonAdView.ADID_PREF_NAME, null);
    }

    public boolean usingMSDK() {
        // Any value but exactly "false", an unset property included, selects the MSDK handler.
        return !"false".equals(System.getProperty(MSDK_PROPERTY));
    }

    public Endpoint getEndpoint() {
        // Properties are read on each call, so a change takes effect on the next request.
        return new Endpoint(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_AAX_ENDPOINT),
                usingMSDK() ? MSDK_AAX_HANDLER : WEB_AAX_HANDLER);
    }

    public DeviceNativeData getDeviceNativeData() {
        return deviceNativeData_;
    }

    private SharedPreferences getPrefs() {
        return context_.getSharedPreferences(AmazonAdView.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lowercase hex of the digest: 40 characters for SHA-1, 32 for MD5; null when the algorithm or
     * charset is missing.
     */
    private static String hash(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Negative bytes also give two digits: (byte) -1 gives "ff".
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
