/*
 * Static facade over IdentifyApp that keeps the app id, key and context in shared static fields
 * and records IdentifyApp's last error after each call. init must run first: it stores those
 * values and passes the ABI whose native libraries the APK holds to IdentifyApp.init.
 * getAppTrustInfo and gatherAppSignature then read the appId and appKey that init set.
 * getLastError reports the code from the latest call that returned normally, since the IOException
 * paths leave it unchanged.
 */
package com.zentezo.vending.fingerprint;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppIdentifier
{
    public static Boolean enabled = true;
    
    private static String appId;
    
    private static String appKey;
    
    private static int lastError = 0;
    
    private static Context context;
    
    public static String getAppSignature()
    {
        String s = IdentifyApp.getAppSignature();
        lastError = IdentifyApp.getLastError();
        return s;
    }
    
    public static String getAppTrustInfo(final String appSig)
    {
        // Stays null if an IOException is thrown in this block; the returned bytes become text
        // using the platform default charset.
        String result=null;
        try
        {
            String tmp = findSupportedAbi();
            result = new String(IdentifyApp.getAppTrustInfo(appId, tmp, appKey, appSig));
            lastError = IdentifyApp.getLastError();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public static void gatherAppSignature(final String permission, final String appTrustInfo)
    {
        IdentifyApp.gatherAppSignature(permission, appId, appTrustInfo);
        lastError = IdentifyApp.getLastError();
    }
    
    public static void init(String appId, String appkey, Context context)
    {
        AppIdentifier.appId = appId;
        AppIdentifier.appKey = appkey;
        // The context must be a ContextWrapper, such as an Activity or Application, because
        // findSupportedAbi casts it to read the APK path.
        AppIdentifier.context = context;
        try
        {
            IdentifyApp.init(AppIdentifier.context, findSupportedAbi());
            lastError = IdentifyApp.getLastError();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public static int getLastError()
    {
        return lastError;
    }
    
    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(name,
     * default); any reflection failure is printed and yields null rather than defValue.
     */
    private static String getSystemProperty(String propName, String defValue)
    {
        String value;
        Method method = null;
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            method = c.getMethod("get", String.class, String.class);
            Object invokeValue = method.invoke(null, propName, defValue);
            value = (String) invokeValue;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            value = null;
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
            value = null;
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            value = null;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            value = null;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            value = null;
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            value = null;
        }
        return value;
    }
    
    public static byte[] decodeBase64(String decryptStr) throws Exception
    {
        byte[] arrayOfByte = IdentifyApp.base64decode(decryptStr);
        // A null decode result becomes a plain Exception, so callers never receive null.
        if (null == arrayOfByte)
        {
            throw (new Exception("base64 decrypt data failed!"));
        }
        return arrayOfByte;
    }
    
    /**
     * Returns the device ABI whose native libraries are packaged in the APK,
     * preferring the primary ABI over the secondary one.
     */
    private static String findSupportedAbi()throws IOException
    {
        String primaryABI = getSystemProperty("ro.product.cpu.abi", null);
        String secondaryABI = getSystemProperty("ro.product.cpu.abi2", null);
        System.currentTimeMillis();
        // Without a primary ABI the APK is not opened and the result is null.
        if(primaryABI != null)
        {
            String apkPath = ((ContextWrapper) AppIdentifier.context).getPackageCodePath();
            ZipFile zip = new ZipFile(apkPath);
            Enumeration<?> entries = zip.entries();
            boolean isSecondaryExist = false;
            // Scans entries in APK order: the first entry under lib/<primary>/ returns the primary
            // ABI at once, while entries under lib/<secondary>/ are only noted, so the secondary
            // ABI wins only when no primary directory exists. For example, with primary arm64-v8a
            // and secondary armeabi-v7a, an APK holding only lib/armeabi-v7a/ gives armeabi-v7a.
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if( entry.getName().startsWith("lib/" + primaryABI + "/")){
                    System.currentTimeMillis();
                    zip.close();
                    return primaryABI;
                }
                if( entry.getName().startsWith("lib/" + secondaryABI + "/")){
                    isSecondaryExist = true;
                }
            }
            zip.close();
            if( isSecondaryExist ) {
                return secondaryABI;
            }
            // Neither ABI has a native library directory in the APK.
            return null;
        }
        return null;
    }
}
