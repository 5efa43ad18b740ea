/*
 * Checked exception carrying an integer error code alongside its message; the no-argument form
 * leaves the code 0.
 */
package com.zentezo.vending.fingerprint;

public class VerifyException extends Exception
{
    private int errorCode;
    
    public VerifyException()
    {
        super();
    }
    
    public VerifyException(int errorCode, String s)
    {
        super(s);
        
        this.errorCode = errorCode;
    }
}
