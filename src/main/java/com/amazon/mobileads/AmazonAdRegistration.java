package com.amazon.mobileads;

import android.content.Context;

/**
 * Amazon Mobile Ad Network Java API Overview
 * 
 * The AmazonAdRegistration class allows you to register your application with Amazon. Set the
 * application id and register before you load your ads:
 * 
 * <pre class="prettyprint">
 * AmazonAdRegistration.setApplicationId(this, applicationId);
 * AmazonAdRegistration.registerApplication(this);
 * </pre>
 * 
 * See the AdLayout class for further details on how to load and use ads.
 * 
 */
public final class AmazonAdRegistration {
	
	/**
	 * Sets the application id used when loading ads
	 * @param applicationId ApplicationId of the calling application
	 * @param c             Context of the application calling
	 * @throws              AmazonAdUserException if the applicationId is not valid
	 */
	public static final void setApplicationId(Context c, String applicationId) throws AmazonAdUserException
	{
	    // AmazonAdLayout.loadAd fails with INVALID_REQUEST_ERROR while the registration instance
	    // has no app id, so this must be called before loading.
	    AmazonInternalAdRegistration.getInstance(c).setApplicationId(applicationId);
	}
	
	/**
	 * Sets the logging status of the ad SDK.
	 * @param enable Whether or not Amazon AdSDK verbose logging should be enabled.
	 */
    public static final void setLoggingEnabled(Context c, boolean enable)
    {
        AmazonInternalAdRegistration.getInstance(c).setLoggingEnabled(enable);
    }
    
	/**
	 * Returns the version string of the current ad SDK
	 * @param c			Context of the application calling
	 * @return 			Version ID
	 */
	public static final String getSDKVersionId(Context c){
	    return AmazonInternalAdRegistration.getInstance(c).getSDKVersionID();
	}
	
    /*****************************************************************************
     ************************ REGISTER CONVENIENCE FUNCTIONS *********************
     *****************************************************************************/
    /**
     * Registers the application if it has not been registered yet
     * @param context   Context of the application calling
     */
    public static final void registerApplication(Context context)
    {
        // AmazonAdLayout.loadAd also requests registration before each load, so calling this only
        // starts registration earlier.
        AmazonInternalAdRegistration.getInstance(context).registerIfNeeded();
    }
    
    /**
     * Returns registered status of the app
     * @param context   Context of the application calling, which determines the instantiated register object
     * @return          True if registered, false if not
     */
    public static final boolean isRegistered(Context context)
    {
        // Reads the same instance that setApplicationId and registerApplication use for this
        // context.
        return AmazonInternalAdRegistration.getInstance(context).isRegistered();
    }

}
