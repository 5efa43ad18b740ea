/*
 * Checks an RSA signature against the public key of an X.509 certificate. verifySignature rejects
 * null inputs with VerifyException and base64-decodes the key and the fourth argument when they
 * consist only of base64 text. It then maps the numeric algorithm code to a JCA name and delegates
 * to verify, which returns 0 when the check passes and 1 on a mismatch or any error.
 */
package com.zentezo.vending.fingerprint;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier
{
    public static int verifySignature(int algorithm, byte[] key, byte[] signature,
            byte[] signedData) throws Exception
    {
        if (key == null)
        {
            // All three null checks share the same error code; only the messages tell them apart.
            throw new VerifyException(-2147483641,
                    "Verify failed! Key cann't be null!");
        }
        
        if (signature == null)
        {
            throw new VerifyException(-2147483641,
                    "Verify failed! The data to be signed cann't be null!");
        }
        
        if (signedData == null)
        {
            throw new VerifyException(-2147483641,
                    "Verify failed! The signed data cann't be null!");
        }
        
        // Only inputs made purely of allowed base64 characters are decoded; anything else is used
        // as is, and the signature argument is never decoded.
        byte[] tmpkey = normalizeBase64(key);
        if (null != tmpkey)
        {
            key = AppIdentifier.decodeBase64(new String(tmpkey));
        }
        
        byte[] tmpsignedData = normalizeBase64(signedData);
        if (null != tmpsignedData)
        {
            signedData = AppIdentifier.decodeBase64(new String(tmpsignedData));
        }
        
        String algorithms;
        // Only 257, 258 and 259 are accepted, for MD2, MD5 and SHA-1 with RSA; any other code
        // throws.
        if (algorithm == 257)
            algorithms = "MD2WITHRSA";
        else if (algorithm == 258)
            algorithms = "MD5WITHRSA";
        else if (algorithm == 259)
            algorithms = "SHA1WITHRSA";
        else
            throw new VerifyException(-2147483643,
                    "Don't Support Your Algorithms");
        
        return verify(algorithms, key, signature, signedData);
    }
    
    /**
     * verify the Signature; returns 0 on success, 1 otherwise
     */
    public static int verify(String algorithms, byte[] key, byte[] signature, byte[] signedData)
    {
        int result = 1;
        try
        {
            PublicKey publicKey = loadPublicKey(key);
            // The third argument is fed to update as the message data, and the fourth is checked
            // as the signature bytes.
            Signature sig = Signature.getInstance(algorithms);
            sig.initVerify(publicKey);
            sig.update(signature);
            if (sig.verify(signedData))
            {
                result = 0;
            }
            else
            {
                result = 1;
            }
        }
        catch (Throwable e)
        {
            // Every failure, including a bad certificate or an unknown algorithm, is folded into
            // 1, so callers cannot tell an error from a mismatch.
            result = 1;
        }
        return result;
    }
    
    /**
     * normalize base64 signature; returns null if the bytes are not base64 text
     */
    public static byte[] normalizeBase64(byte[] bytes)
    {
        String base64signstrBefore = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
        
        // Each byte is looked up in the allowed set, so any byte outside it, including every
        // negative byte, returns null.
        for (int i = 0; i < bytes.length; i++)
        {
            if (base64signstrBefore.indexOf(bytes[i]) == -1)
            {
                return null;
            }
        }
        
        StringBuffer buffer = new StringBuffer(bytes.length);
        String base64String = new String(bytes);
        
        // Spaces, CR and LF are dropped while '-' stays; for example "ab c\r\nd" becomes "abcd".
        for (int i = 0; i < base64String.length(); i++)
        {
            if (base64String.charAt(i) != ' ' && base64String.charAt(i) != '\r'
                    && base64String.charAt(i) != '\n')
            {
                buffer.append(base64String.charAt(i));
            }
        }
        
        return buffer.toString().getBytes();
    }
    
    /**
     * loadPublicKey from an X.509 certificate
     */
    private static PublicKey loadPublicKey(byte[] certbyte) throws CertificateException
    {
        PublicKey rpub = null;
        // Certificate
        InputStream inStream = new ByteArrayInputStream(certbyte);
        // X.509
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Parsing throws CertificateException if the bytes are not an X.509 certificate, which
        // verify turns into 1.
        X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);
        rpub = cert.getPublicKey();
        return rpub;
    }
}
