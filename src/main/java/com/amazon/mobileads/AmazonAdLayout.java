package com.amazon.mobileads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;

import com.amazon.mobileads.AmazonAdOptions.AmazonAdSize;
import com.amazon.mobileads.AmazonAdOptions.AmazonAdType;
import com.amazon.mobileads.mraid.AdViewInterface;
import com.amazon.mobileads.mraid.BaseAdapter;
import com.amazon.mobileads.mraid.ResourceLookup;

import java.util.HashMap;

/**
 * Hosts one ad view and, for native ad types, one adapter. Ad lifecycle events are passed on to
 * the registered observers on the main looper thread.
 */
public class AmazonAdLayout extends FrameLayout implements AdViewInterface
{
    public static final String LOG_TAG = "AdLayout";
    
/*****************************************************************************
 *****************************  DATA MEMBERS *********************************
 *****************************************************************************/
    private Context context_;
    /**
     * Registered only while attached and while an ad view exists. When the screen turns off while
     * the layout is in the foreground, it closes the adapter.
     */
    private BroadcastReceiver screenStateReceiver_;
    /**
     * Starts from the view's visibility at construction and then follows window visibility
     * changes. It gates the screen-off close.
     */
    private boolean isInForeground_;
    
    /**
     * Replaced on every native load, and the previous adapter is invalidated first.
     */
    protected BaseAdapter adapter_;
    
    /**
     * Null when the WebView database was unavailable at construction, and again after destroy().
     * Callers check it and do nothing when it is null.
     */
    protected AmazonAdView adView_;
    protected AmazonInternalAdRegistration amznAdregistration_;
    
    //observer handles
    protected AdLoadedObserver adLoadedObserver_ = null;
    protected AdWillExpandObserver adWillExpandObserver_ = null;
    protected AdCollapsedObserver adCollapsedObserver_ = null;
    protected AdFailedToLoadObserver adFailedToLoadObserver_ = null;
    protected SpecialUrlClicked specialUrlClicked_ = null;
    
    //flags
    protected boolean hasSetAdUnitId_ = false;
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    protected boolean hasRegisterBroadcastReciever_ = false;
    protected boolean attached_ = false;
    protected int lastVisibility_ = GONE;
    
    // real parent width and height for scaling
    protected int realWidth_;
    /**
     * This and realWidth_ are set by onLayout, in pixels, and stay zero until the first layout
     * pass.
     */
    protected int realHeight_;
    
    /*****************************************************************************
     **************************  OBSERVER INTERFACES *****************************
     *****************************************************************************/
    public interface AdLoadedObserver
    {
        /**
         * Delivered on the main looper thread. adType tells which ad format was loaded.
         */
        public void onAdLoaded(AmazonAdLayout adLayout, AmazonAdType adType); 
    }
    public interface AdWillExpandObserver
    {
        public void onAdWillExpand(AmazonAdLayout adLayout);
    }
    public interface AdCollapsedObserver
    {
        public void onAdCollapsed(AmazonAdLayout adLayout);
    }
    public interface AdFailedToLoadObserver
    {
        /**
         * Delivered on the main looper thread. err carries the code and message of the failure.
         */
        public void onAdfailedToLoad(AmazonAdLayout adLayout, AmazonAdError err);
    }
    public interface SpecialUrlClicked
    {
        /**
         * Called directly from specialUrlClicked on the calling thread, unlike the other
         * observers, which are posted.
         */
        public void onSpecialUrlClicked(AmazonAdLayout adLayout, String url);
    }
    
/*****************************************************************************
 **************************  PUBLIC ADAPTER INTERFACE ************************
 *****************************************************************************/
    /**
     * Call when the AdLayout should be permanently disabled.
     */
    public void destroy()
    {
        // Unregistering first means a screen-off broadcast can no longer reach an adapter that is
        // about to be invalidated.
        unregisterScreenStateBroadcastReceiver();
        
        if (null != adView_){
            if (null != adapter_){
                adapter_.invalidate();
            }
            if (null != adView_){
                adView_.cleanup();
            }
            // From here on, load, size and click calls that check adView_ do nothing.
            adView_ = null;
        }
    }
    
    @Override
    public void loadFailUrl()
    {
        if (adView_ != null)
        {
            adView_.loadFailUrl();
        }
    }

    /**
     * Picks an adapter from the X-Adtype value and hands it its parameters. mraid takes the
     * Payload value, and other types take X-Nativeparams. An unknown type falls back to the fail
     * url so the next ad can be tried.
     */
    @Override
    public void loadNativeSDK(HashMap<String, String> paramsHash)
    {
        // The old adapter is invalidated before it is replaced, so it stops acting on this layout.
        if (adapter_ != null)
        {
            adapter_.invalidate();
        }
        String type = paramsHash.get("X-Adtype");
        adapter_ = BaseAdapter.getAdapterForType(type);
        
        if (adapter_ != null)
        {
            // Requires adView_ to be non-null, since getScalingFactor reads its ad size.
            adapter_.setScalingFactorData(realWidth_, realHeight_, getScalingFactor(), getDensity());
            Log.i(LOG_TAG, "Loading native adaptor for type: " + type);
            String adapterParams;
            if (type.equals("mraid"))
            {
                adapterParams = paramsHash.get("Payload");
            }
            else
            {
                adapterParams = paramsHash.get("X-Nativeparams");
            }
            adapter_.init(this, adapterParams);
            adapter_.loadAd();
        }
        else
        {
            Log.i(LOG_TAG, "Couldn't load native adapter, Trying next ad...");
            loadFailUrl();
        }
    }

    /**
     * Returns the largest factor that fits the ad inside the layout while keeping its aspect
     * ratio, which is the smaller of the two axis ratios. Example: a 720x100 px layout and a
     * 320x50 ad at density 2.0 (640x100 px) give ratios 1.125 and 1.0, so the factor is 1.0.
     * Before the first layout the sizes are zero and the factor is 0.
     */
    private double getScalingFactor() {
        
        // The ad size is multiplied by the density to get pixels, matching realWidth_ and
        // realHeight_. The int cast truncates.
        int adHeight = (int)(adView_.getRealAdHeight() * getDensity());
        int adWidth = (int)(adView_.getRealAdWidth() * getDensity());
        
        double scalingFactor = 0;
        double windowScalingHeight = (double)this.realHeight_ / adHeight;
        double windowScalingWidth = (double)this.realWidth_ / adWidth;
        scalingFactor = (windowScalingHeight < windowScalingWidth) ? windowScalingHeight
                : windowScalingWidth;
        
        Log.d(LOG_TAG, "SCALING params (AmazonAdLayout): windowWidth: " + this.realWidth_ + ", windowHeight: " + this.realHeight_
                + ", adWidth: " + adWidth + ", adHeight: " + adHeight + ", scalingFactor: " + scalingFactor);
        return scalingFactor;
    }

    @Override
    public void registerClick()
    {
        if (adView_ != null)
        {
            adView_.registerClick();
            adClicked();
        }
    }
    
    protected void loadHtmlString(String html)
    {
        if (adView_ != null)
        {
            adView_.loadResponseString(html);    
        }
    }
    
    @Override
    public void trackNativeImpression() {
        Log.d(LOG_TAG, "Tracking impression for native adapter");
        if (adView_ != null){
            adView_.trackImpression();
        }
    }
    
/*****************************************************************************
 **************************  CONSTRUCTOR HELPERS *****************************
 *****************************************************************************/
    /**
     * 
     * @param context
     * @param size
     */
    public AmazonAdLayout(Context context, AmazonAdSize size)
    {
        super(context);
        
        initialize(context, size); 
    }
    
    /**
     * XML constructor
     * @param context
     * @param attrs
     */
    public AmazonAdLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        
        //Get the custom XML attribute 'adSize'
        String adSize = "CUSTOM";
        // Any runtime failure while resolving the styleable or reading the attribute falls back to
        // CUSTOM instead of failing inflation.
        try
        {
            int adSizeId;
            int styleArray[];
            ResourceLookup lookup;
            TypedArray a;
            lookup = new ResourceLookup("adsdk", context);
            styleArray = lookup.getStyleableArray("AmazonAd");
            a = context.obtainStyledAttributes(attrs, styleArray);
            
            adSizeId = lookup.getStyleableId("AmazonAd", "adSize");
        
            // A missing attribute leaves the CUSTOM default.
            String tmp = a.getString(adSizeId);
            if (tmp != null)
            {
                adSize = tmp;
            }
            a.recycle();
        }
        catch (RuntimeException e)
        {
            //fall back to a custom size if the attribute could not be read
            adSize = "CUSTOM";
        }
        
        // Outside the try, so an unrecognised adSize value throws IllegalArgumentException and
        // fails inflation.
        AmazonAdSize size = AmazonAdSize.fromString(adSize);
        
        initialize(context, size);
    }
    
    /**
     * 
     */
    protected void initialize(Context context, AmazonAdSize size) {
        
        context_ = context;
        // Obtained even when ads end up disabled, so getDensity still has a registration to read.
        amznAdregistration_ = AmazonInternalAdRegistration.getInstance(context);
        isInForeground_ = getVisibility() == VISIBLE;
        
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // Android bug:
        // http://code.google.com/p/android/issues/detail?id=10789
        if (WebViewDatabase.getInstance(context) == null)
        {
            // No ad view is created on this path. adView_ stays null and the layout stays inert.
            String message = "Disabling ads. Local cache file is " +
                    "inaccessible so ads will fail if we try to " +
                    "create a WebView. Details of this Android bug " +
                    "found at:" +
                    "http://code.google.com/p/android/issues/detail?id=10789";
            Log.e(LOG_TAG, message);
        }
        else
        {
            initVersionDependentAdView(context, size);        
        }
    }
    
    /**
     * Creates the ad view with autorefresh disabled
     * @param context
     * @param size
     */
    private void initVersionDependentAdView(Context context, AmazonAdSize size)
    {
        // With autorefresh off, a new ad loads only when loadAd is called.
        adView_ = new AmazonAdView(context, this, size);                
        adView_.setAutorefreshEnabled(false);
    }
    
/*****************************************************************************
 *********************************** RECEIVER ********************************
 *****************************************************************************/
    /**
     * Method to register the screen state receiver; handles the broadcasts for screen off
     * and user present
     */
    private void registerScreenStateBroadcastReceiver()
    {
        // Registers only when an ad view exists and no receiver is registered yet. The flag is set
        // before registering.
        if (adView_ != null){
            if (!hasRegisterBroadcastReciever_){
                hasRegisterBroadcastReciever_ = true;
                
                screenStateReceiver_ = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // A screen-off while in the foreground closes the adapter as if its close
                        // button were pressed.
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                        {
                            if (isInForeground_){
                                if (adapter_ != null){
                                    adapter_.sendCommandToAdapter("close", null);
                                }
                            }
                        }
                        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                        {
                        }
                    }
                    
                };
                
                //Add the screen off action intent filter
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                
                //add the user present action intent filter
                filter.addAction(Intent.ACTION_USER_PRESENT);
    
                // Registered on context_, so it must be unregistered on that same context. Both
                // destroy and detach do so.
                context_.registerReceiver(screenStateReceiver_, filter);
            }
        }
    }
    
    /**
     * Method to unregister the screen state receiver
     */
    private void unregisterScreenStateBroadcastReceiver()
    {
        if (hasRegisterBroadcastReciever_)
        {
            hasRegisterBroadcastReciever_ = false;
            
            try
            {
                // The flag is already cleared, so an IllegalArgumentException from a receiver this
                // context does not hold is only logged, never retried.
                context_.unregisterReceiver(screenStateReceiver_);
            }
            catch (IllegalArgumentException e)
            {
                Log.w(LOG_TAG, e.getLocalizedMessage());
            }
        }
    }
    
/*****************************************************************************
 ************************** VISIBILITY/ATTACHMENT ****************************
 *****************************************************************************/
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        //register the screen state broadcast receiver if there isn't already
        attached_ = true;
        // Attaching registers the receiver; becoming visible again while attached registers it too.
        registerScreenStateBroadcastReceiver();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached_ = false;
        
        //unregister the screen state broadcast receiver if there is one
        unregisterScreenStateBroadcastReceiver();
        
        if (adapter_ != null)
        {
            // Lets the adapter release what it holds. adapter_ itself is not cleared.
            adapter_.prepareToGoAway();
        }
    }
    
    @Override
    protected void onWindowVisibilityChanged(int vis)
    {
        // Changes take effect only while attached and with an ad view. Going invisible also drops
        // the screen receiver, and becoming visible registers it again.
        if (adView_ != null)
        {
            if (attached_ && (lastVisibility_ != vis))
            {
                lastVisibility_ = vis;
                if (vis != VISIBLE)
                {
                    isInForeground_ = false;
                    
                    //unregister the screen state broadcast receiver if there is one
                    unregisterScreenStateBroadcastReceiver();
                }
                else if (vis == VISIBLE)
                {
                    isInForeground_ = true;
                    registerScreenStateBroadcastReceiver();
                }
            }
        }
    }
 
/*****************************************************************************
 ********************************* FRAME LAYOUT ******************************
 *****************************************************************************/
    /**
     * store the actual width and height of the absolutely laid out parent for the sake of scaling
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b)
    {
        // Stored before the children are laid out in super.onLayout.
        this.realWidth_ = r - l;
        this.realHeight_ = b - t;

        super.onLayout(isChanged, l, t, r, b);
    }
    
/*****************************************************************************
 ************************** IMPLEMENT ADVIEW INTERFACE ***********************
 *****************************************************************************/
    @Override
    public void adWillLoad(String url)
    {
        Log.d(LOG_TAG, "adWillLoad: " + url);
    }

    @Override
    public void adLoaded(final AmazonAdType adType)
    {
        Log.d(LOG_TAG, "adLoaded");
        
        // Observers run on the main looper whatever thread reports the load. The field is checked
        // again inside the runnable because it may be replaced or cleared before the post runs.
        if (adLoadedObserver_ != null)
        {
            Handler h = new Handler(context_.getMainLooper());
            
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adLoadedObserver_ != null)
                    {
                        adLoadedObserver_.onAdLoaded(AmazonAdLayout.this, adType);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "AdLoadedObserver is null, was expecting non-null value.");
                    }
                }
            });
        }
    }

    @Override
    public void adFailed(final AmazonAdError err)
    {
        Log.d(LOG_TAG, "adFailedToLoad");
        // Same main-thread posting and recheck as adLoaded.
        if (adFailedToLoadObserver_ != null)
        {
            Handler h = new Handler(context_.getMainLooper());
            
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adFailedToLoadObserver_ != null)
                    {
                        adFailedToLoadObserver_.onAdfailedToLoad(AmazonAdLayout.this, err);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "AdFailedToLoadObserver is null, was expecting non-null value.");
                    }
                }
            });
        }
    }

    @Override
    public void adClicked()
    {
        // Placeholder method
    }

    @Override
    public void adExpanded()
    {
        Log.d(LOG_TAG, "adExpanded");
        // Same main-thread posting and recheck as adLoaded.
        if (adWillExpandObserver_ != null)
        {
            Handler h = new Handler(context_.getMainLooper());
            
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adWillExpandObserver_ != null)
                    {
                        adWillExpandObserver_.onAdWillExpand(AmazonAdLayout.this);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "AdWillExpandObserver is null, was expecting non-null value.");
                    }
                }
            });
        }
    }

    @Override
    public void adClosed()
    {
        //TODO implement
    }

    @Override
    public void adClosedExpansion()
    {
        Log.d(LOG_TAG, "adClosedExpansion");
        // Same main-thread posting and recheck as adLoaded.
        if (adCollapsedObserver_ != null)
        {
            Handler h = new Handler(context_.getMainLooper());
            
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adCollapsedObserver_ != null)
                    {
                        adCollapsedObserver_.onAdCollapsed(AmazonAdLayout.this);
                    }
                    else
                    {
                        Log.d(LOG_TAG, "AdCollapsedObserver is null, was expecting non-null value.");
                    }
                }
            });
        }
    }

    @Override
    public LocationAwareness getLocationAwareness()
    {
        return null;
    }

    @Override
    public int getLocationPrecision()
    {
        return 0;
    }

/*****************************************************************************
 *************************** PUBLIC PARTNER INTERFACE ************************
 *****************************************************************************/    
    /**
     * Sets the size of the AdLayout
     * @param size An Enum representing the AdSize this SDK should load
     */
    public void setSize(AmazonAdSize size)
    {
        // Ignored when there is no ad view.
        if (adView_ != null)
        {
            adView_.setAdSize(size);
        }
    }
    
    /**
     * Loads an ad inside of this AdLayout
     * @param options The options to use while loading this ad
     */
    public void loadAd(AmazonAdOptions options)
    {
        // Without an ad view the call does nothing and no failure is reported.
        if (adView_ != null)
        {
            adView_.setAdOptions(options);
            
            //Set the unique ID of this app to display ads for this app.  This can be null
            //until registration has occurred.
            if (!hasSetAdUnitId_){
                // The app id is read once and set on the ad view. Later changes to the registered
                // id are not picked up by this layout.
                String adUnitId = amznAdregistration_.getAppId();
                if (adUnitId == null){
                    
                    //uh oh, there is no id
                    String msg = "Can't load an ad in this view, because application id has not been set.  Did you forget to call AmazonAdSettings.register( ... )?";
                    Log.e(LOG_TAG, msg);
                    // Failures here are reported through the failed-to-load observer on the main
                    // thread, not thrown.
                    adFailed(new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INVALID_REQUEST_ERROR.code, msg));
                    return;
                }
                else
                {
                    adView_.setAdUnitId(adUnitId);
                    hasSetAdUnitId_ = true;
                }
            }
            
            if (adView_.getAdSize() == null){
                String msg = "No Ad Size variable set, can't load ad";
                Log.e(LOG_TAG, msg);
                adFailed(new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INVALID_REQUEST_ERROR.code, msg));
            }
            else if (adView_.getAdSize() == AmazonAdSize.AD_SIZE_CUSTOM && !options.containsAdvancedOption("sz")){
                //a custom size needs the actual size in the "sz" advanced option
                String msg = "CUSTOM ad size specified, but no custom size passed in advanced options.  Can't load ad";
                Log.e(LOG_TAG, msg);
                adFailed(new AmazonAdError(AmazonInternalAdRegistration.AmazonErrorCode.INVALID_REQUEST_ERROR.code, msg));
            }
            else{
                //kick off the ad load process for real
                if (adapter_ != null){
                    //if this is an MRAID view, close it as if the close button were pressed
                    adapter_.sendCommandToAdapter("close", null);
                    adapter_.invalidate();
                }
                amznAdregistration_.registerIfNeeded();
                adView_.loadAd();
            }
        }
    }
    
    /**
     * Registers an observer to be notified when an ad has loaded, and the data on it's format.
     * @param o AdLoadedObserver to be notified when an ad has loaded
     */
    public void registerObserver(AdLoadedObserver o)
    {
        // Each observer type holds a single observer, as in the other overloads. Registering again
        // replaces it, and null stops notifications.
        adLoadedObserver_ = o;
    }
    
    /**
     * Registers an observer to be notified just before the ad expands
     * @param o An observer to be notified when the ad expands
     */
    public void registerObserver(AdWillExpandObserver o)
    {
        adWillExpandObserver_ = o;
    }
    
    /**
     * Registers an observer to be notified when the ad collapses out of an expanded state
     * @param o An observer to be notified when the ad collapses
     */
    public void registerObserver(AdCollapsedObserver o)
    {
        adCollapsedObserver_ = o;
    }
    
    /**
     * Registers an observer to be notified when an ad fails to load.
     * @param o Handler observer to be notified when an ad fails to load
     */
    public void registerObserver(AdFailedToLoadObserver o)
    {
        adFailedToLoadObserver_ = o;
    }
    
    /**
     * Registers an observer to be notified when a special url is clicked that the SDK does not
     * route to the shopping app itself.
     * @param o SpecialUrlClicked observer to be notified when such a url is clicked
     */
    protected void registerObserver(SpecialUrlClicked o)
    {
        specialUrlClicked_ = o;
    }
    
    /**
     * This method will try to close any ad objects in the SDK.  This is most often called when you're
     * trying to specifically close out an expanded MRAID ad.
     * @return The adapter's result for the close command, false if there is no adapter
     */
    public boolean attemptToCloseExpandedAd()
    {
        boolean retVal = false;
        
        if (adapter_ != null){
            retVal = adapter_.sendCommandToAdapter("close", null);
        }
        
        return retVal;
    }
    
 
/*****************************************************************************
 ************************* SPECIAL URL ROUTE-ING *****************************
 *****************************************************************************/
    @Override
    public void specialUrlClicked(String url) {
        // quietly try to fire an intent for windowshop
        Intent i = context_.getPackageManager().getLaunchIntentForPackage("com.amazon.windowshop");
        
        // With the shopping app installed, only urls whose host is shopping are acted on. For
        // example, app-action=search&keyword=shoes launches a search for shoes. Other urls, and
        // actions missing their parameter, are dropped silently.
        if (i != null)
        {
            /* Windowshop is installed; route by the 'app-action' query parameter:
             *
             * 1)  detail:  go to the detail page of the given ASIN
             * 2)  search:  search for the given keyword
             * 3)  webview: hand the url to the registered observer
             * 
             * Anything else does nothing.
             */
            
            Uri amazonURL = Uri.parse(url);
            
            if (amazonURL.getHost().equals("shopping"))
            {
                // the request has the proper URL format, now see what is wanted
                String actionType = amazonURL.getQueryParameter("app-action");
                
                if (actionType != null && actionType.length() != 0)
                {
                    // there was a non-null action type, lets now figure out what it is
                    if (actionType.equals("detail")) {
                        // go to the detail page of the ASIN, if one was given
                        String asin = amazonURL.getQueryParameter("asin");
                        
                        if (asin != null && asin.length() != 0) {
                            launchWindowshopDetailPage(asin);
                        }
                    } else if (actionType.equals("search")) {
                        //if the action type was to search, get what we need to search for
                        String searchString = amazonURL.getQueryParameter("keyword");
                        
                        if (searchString != null && searchString.length() != 0) {
                            launchWindowshopSearchPage(searchString);
                        }
                    } else if (actionType.equals("webview")) {
                        if (specialUrlClicked_ != null)
                        {
                            specialUrlClicked_.onSpecialUrlClicked(this, url);
                        }
                    }
                }
            }
        }
        else //windowshop wasn't found, let the observer handle it
        {
            if (specialUrlClicked_ != null)
            {
                specialUrlClicked_.onSpecialUrlClicked(this, url);
            }
        }
    }
    
    /**
     * Opens the shopping app's launch activity with the asin as an extra. Does nothing if the app
     * is not installed.
     */
    private void launchWindowshopDetailPage(String asin)
    {
        Intent i;

        i = context_.getPackageManager().getLaunchIntentForPackage("com.amazon.windowshop");
        if (i != null) {
            i.putExtra("com.amazon.windowshop.refinement.asin", asin);
            context_.startActivity(i);
        }
    }
    
    private void launchWindowshopSearchPage(String searchString)
    {
        Intent i = new Intent(Intent.ACTION_SEARCH);
        
        // tell Android which activity to launch
        i.setComponent(new ComponentName("com.amazon.windowshop",
                "com.amazon.windowshop.search.SearchResultsGridActivity"));

        // tell the search activity what to search for
        i.putExtra("query", searchString);

        // Any failure to start the activity is ignored, including the target not being found.
        try {
            context_.startActivity(i);
        } catch (RuntimeException e) {
            // search page could not be launched; ignore
        }
    }

/*****************************************************************************
 *************************** SCALING DATA              ***********************
 *****************************************************************************/
    @Override
    public int getRealWidth() {
        return this.realWidth_;
    }

    @Override
    public int getRealHeight() {
        return this.realHeight_;
    }

    @Override
    public float getDensity() {
        // sf is parsed on every call. A null value or a non-numeric one throws.
        return Float.parseFloat(amznAdregistration_.deviceNativeData_.sf);
    }

    @Override
    public Activity getActivity() {
        // Requires the layout to be built with an Activity context. Any other context throws
        // ClassCastException.
        return (Activity) context_;
    }
}
