package com.amazon.mobileads;

/**
 * Plain holder pairing an error code with its message; both are set once in the constructor and no
 * setters exist.
 */
public class AmazonAdError {
	
	/**
	 * The amazon error code
	 */
	protected int code_;
	/**
	 * Descriptive error message
	 */
	protected String message_;
	
	/**
	 * Constructor for amazon ad error
	 * 
	 * @param rcode return code for amazon ad error.
	 * @param msg descriptive message for the error
	 */
	public AmazonAdError(int rcode, String msg)
    {
		code_ = rcode;
		message_ = msg;
    }
	
	/**
	 * Returns the error code returned by amazon
	 */
	public int getCode()
    {
        return code_;
    }
	
	/**
	 * Returns the message associated with error code
	 */
	public String getMessage()
    {
        return message_;
    }
}
