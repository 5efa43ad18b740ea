package com.amazon.mobileads;

import java.util.HashMap;
import java.util.Map;

/**
 * Request options for one ad load. Every setter returns this for chaining.
 */
public class AmazonAdOptions
{
    /**
     * Enum representing the types of ads that can be loaded; currently one type
     * of png dependent on the size required, MRAID 1.0 compliant html ads, and
     * MRAID 2.0 compliant html ads.
     */
    public enum AmazonAdType
    {
        /**
         * Amazon banner ad of any out of the following dimensions:
         * <br><b> 300x50, 320x50, 600x90, 728x90, 300x250, 1024x50</b>.
         */
        IMAGE_BANNER("Image Banner"),
        
        /**
         * Banner ad that follows the Mobile Rich Media Ad Interface Definitions 1.0
         * specification.
         */
        MRAID_1("MRAID 1.0"),
        
        /**
         * Banner ad that follows the Mobile Rich Media Ad Interface Definitions 2.0
         * specification.
         */
        MRAID_2("MRAID 2.0");
        
        private String type_;
        
        private AmazonAdType(String t)
        {
            this.type_ = t;
        }
        
        @Override
        public String toString()
        {
            // Returns the display name, not the constant name. For example, MRAID_2 prints as
            // MRAID 2.0.
            return type_;
        }
    }
    
    /**
     * This enum holds all possible user gender values
     */
    public static enum AmazonAdGender
    {
        /**
         *  Enum holding the possible for user gender values; UNKNOWN, MALE, and FEMALE
         */
    	UNKNOWN("unknown"), MALE("male"), FEMALE("female");
        
    	/**
    	 * This is the string version of the gender option, for passing to partners
    	 */
        public final String gender;
        AmazonAdGender(String gender)
        {
            this.gender = gender;
        }
    }

    /**
     * This enum holds all possible ad size values
     */
    public static enum AmazonAdSize
    {
        /**
         * This enum holds the possible values for ad sizes
         */
        AD_SIZE_300x50("300x50", 300, 50),
        AD_SIZE_320x50("320x50", 320, 50),
        AD_SIZE_600x90("600x90", 600, 90),
        AD_SIZE_728x90("728x90", 728, 90),
        AD_SIZE_300x250("300x250", 300, 250),
        AD_SIZE_1024x50("1024x50", 1024, 50),
        
        /**
         * This is an ad of a custom size; the size is passed with
         * <code>AmazonAdOptions.setAdvancedOption( "sz", "[x]x[y]" )</code>
         */
        AD_SIZE_CUSTOM("CUSTOM", -1, -1);
    
        /** 
         * The string representation of this size
         */
        public final String size;
        
        /**
         * The integer width of this size 
         */
        public final int width;
        
        /**
         * The integer height of this size
         */
        public final int height;
        
        /**
         * width and height are -1 for CUSTOM. The real size comes from the sz advanced option, so
         * these fields must not be used as a size for CUSTOM.
         */
        AmazonAdSize(String size, int w, int h)
        {
            this.size = size;
            this.width = w;
            this.height = h; 
        }
        
        /**
         * Utility method to return the correct enum from it's string value (used in XML attributes)
         * @param s String value of the ad size returned from XML
         * @return The correctly corresponding enum value
         */
        public static AmazonAdSize fromString(String s)
        {
            AmazonAdSize size;
            // Matching is case-insensitive, so both CUSTOM from XML and custom map to
            // AD_SIZE_CUSTOM. Null, empty and unknown strings throw IllegalArgumentException
            // rather than returning null.
            if (s == null || s.length() == 0)
            {
                throw new IllegalArgumentException("Invalid size string; see documentation for available sizes");
            }
            else if (s.equalsIgnoreCase("300x50"))
            {
                size = AmazonAdSize.AD_SIZE_300x50;
            }
            else if (s.equalsIgnoreCase("320x50"))
            {
                size = AmazonAdSize.AD_SIZE_320x50;
            }
            else if (s.equalsIgnoreCase("600x90"))
            {
                size = AmazonAdSize.AD_SIZE_600x90;
            }
            else if (s.equalsIgnoreCase("728x90"))
            {
                size = AmazonAdSize.AD_SIZE_728x90;
            }
            else if (s.equalsIgnoreCase("300x250"))
            {
                size = AmazonAdSize.AD_SIZE_300x250;
            }
            else if (s.equalsIgnoreCase("1024x50"))
            {
                size = AmazonAdSize.AD_SIZE_1024x50;
            }
            else if (s.equalsIgnoreCase("custom"))
            {
                size = AmazonAdSize.AD_SIZE_CUSTOM;
            }
            else
            {
                throw new IllegalArgumentException("Invalid size: '" + s + "', see documentation for available sizes");
            }
            
            return size;
        }
    }
    
    // data members
    private int timeoutMillis_ = 10000;
    /**
     * Defaults are a 10 s timeout, no geotargeting, unknown gender, age -1 meaning unset, and not
     * a test request.
     */
    private boolean shouldUseGeoTargeting_ = false;
    private AmazonAdGender gender_ = AmazonAdGender.UNKNOWN;
    private int age_ = -1;
    private boolean testRequest_ = false;

    /**
     * Free-form key/value options, where a repeated key overwrites the old value. AmazonAdLayout
     * requires sz here for CUSTOM sizes.
     */
    private Map<String, String> advanced_ = new HashMap<String, String>();

    // setters/getters

    /**
     * Specifies an ad is a test ad; will still return data, but tagged as a test ad.
     * @param isTest True to make this ad a test, false if not.
     * @return This builder, used for creating method call chaining.
     */
    public AmazonAdOptions setTestRequest(boolean isTest){
		testRequest_ = isTest;
		return this;
	}

    /**
     * Returns whether or not this request is marked as a test ad
     * @return True if this is a test ad, false otherwise
     */
	public boolean isTestRequest(){
		return testRequest_;
	}

	/**
	 * Sets whether or not to use geotargeting.
	 * @param shouldUseGeoTargeting Whether or not to use geotargeting
     * @return This builder, used for creating method call chaining.
	 */
    public AmazonAdOptions setShouldUseGeoLocation(boolean shouldUseGeoTargeting){
		shouldUseGeoTargeting_ = shouldUseGeoTargeting;
		return this;
	}

    /**
     * Returns whether or not this request wants to use geotargeting
     * @return True if this request wants to use geotargeting, false otherwise
     */
	public boolean shouldUseGeoLocation(){
		return shouldUseGeoTargeting_;
	}

	/**
	 * Set the gender of the user
	 * @param gender A value from the AmazonAdGender enum
	 * @return This builder, used for creating method call chaining.
	 */
	public AmazonAdOptions setGender(AmazonAdGender gender){
		gender_ = gender;
		return this;
	}

	/**
	 * Retrieves the specified gender value
	 * @return a value from the AmazonAdGender enum
	 */
	public AmazonAdGender getGender(){
		return gender_;
	}

	/**
	 * Set the age of the user.
	 *
	 * @param age the age to set
	 * @return This builder, used for creating method call chaining.
     */
	public AmazonAdOptions setAge(int age){
		// No range check. -1 is the unset marker that getAge returns by default.
		age_ = age;
		return this;
	}

	/**
	 * Retrieves the age.
	 * @return the age value, -1 if unset.
	 */
	public int getAge(){
		return age_;
	}


    /*****************************************************************************
     ************************** ADVANCE OPTION FUNCTIONS *************************
     *****************************************************************************/
    /**
     * Advanced option setter
     * @param key Key value of the advanced option being set
     * @param value Value of the specified advanced option
     * @return This builder, used for creating method call chaining.
     */
    public AmazonAdOptions setAdvancedOption(String key, String value)
    {
        // HashMap accepts null keys and values. A key set to null still counts for
        // containsAdvancedOption, while getAdvancedOption returns null either way.
        advanced_.put(key, value);
        return this;
    }
    
    /**
     * Determines if a particular advanced option is present
     * @param key -- the advanced option key to look-up
     * @return    -- true if present, false otherwise
     */
    public boolean containsAdvancedOption(String key)
    {
        return advanced_.containsKey(key);
    }
    
    /**
     * Returns the value of the requested advanced option
     * @param key -- The key of the advanced option you want
     * @return    -- the advanced option, null if unset
     */
    public String getAdvancedOption(String key)
    {
        return advanced_.get(key);
    }
    
    protected HashMap<String, String> getCopyOfAdvancedOptions()
    {
        // A separate map, so changes to the returned copy do not alter these options.
        HashMap<String, String> ret = new HashMap<String, String>(advanced_.size());
        ret.putAll(advanced_);
        
        return ret;
    }

    /**
     * Sets the timeout of the connection, in milliseconds, default is 10 seconds if not specified.
     *
     * @param timeout timeout length in milliseconds
     * @return This builder, used for creating method call chaining.
     */
    public AmazonAdOptions setTimeout(int timeout)
    {
        // Not validated. The default is 10000 ms.
        timeoutMillis_ = timeout;
        return this;
    }

    /**
     * Retrieves the timeout length.
     * @return the current timeout length
     */
    public int getTimeout()
    {
        return timeoutMillis_;
    }
}
