package com.amazon.mobileads;

/**
 * Thrown to the app when it passes the ad SDK a value it can't use, such as an empty application id.
 */
public class AmazonAdUserException extends Exception {

    /**
     * Fixed serialization id of this exception type.
     */
    private static final long serialVersionUID = 1L;

    public AmazonAdUserException(String message) {
        super(message);
    }
}
