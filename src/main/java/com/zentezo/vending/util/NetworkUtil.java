/*
 * Builds the billing server's endpoints and HTTP clients from one base URL, which is serverUrl or
 * a built-in default. That base feeds the host and port getters, the trust and taac URLs, and the
 * certificate-server address set on the phone and pad address objects. createHttpClient ties these
 * together: it applies the static timeouts, routes through a proxy chosen from the active
 * network's extra info, and registers a keystore-backed https scheme when the trust URL is https.
 * All settings are static and shared by the whole process, so changes to serverUrl, proxyAddress
 * or the timeouts affect only clients and URLs built after the change.
 */
package com.zentezo.vending.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renlelio.wlan.IPDress_ForPad;
import com.renlelio.wlan.phone.IPDress_ForPhone;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class NetworkUtil {
    // set default time outs
    private static int socketTimeout = 10000;
    /**
     * Both timeouts are in milliseconds and are read each time createHttpClient builds a client.
     */
    private static int connectionTimeout = 10000;

    /**
     * server url: where the billing server (trust, taac) and the certificate server are, as
     * "http://host:port"; null means the given server, http://billing.example:8089
     */
    public static String serverUrl = null;

    /**
     * trust url
     */
    public static String trustUrl = null;

    /**
     * proxy address: used in place of the CMWAP (10.0.0.172) and CMMM (192.168.11.5) proxies when
     * set; null keeps those
     */
    public static String proxyAddress = null;

    /**
     * Every URL and address in this class derives from this value, so changing serverUrl moves all
     * of them together.
     */
    private static String getServerUrl() {
        return serverUrl != null ? serverUrl : "http://billing.example:8089";
    }

    public static String getServerHost() {
        // URI.create throws IllegalArgumentException for a malformed serverUrl. For the default
        // URL, this returns its host part.
        return URI.create(getServerUrl()).getHost();
    }

    public static String getServerPort() {
        // URI.getPort returns -1 when the URL has no port, which gives the string "-1". The
        // default URL gives "8089".
        return String.valueOf(URI.create(getServerUrl()).getPort());
    }

    /**
     * Returns the trust url for this network server
     *
     * @param ctx used to check for an active network connection
     */
    public static String getTrustUrl(Context ctx) {
        String result = null;

        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connManager.getActiveNetworkInfo();

        // A null active NetworkInfo means there is no active network, so no URL is built.
        if (aNetworkInfo == null) {
            PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
                    "NetworkUtil",
                    "network not exists, pls check network");
            // 如果没有网络链接
            result = null;
        } else {
            // The extra info is fetched and discarded, so the network is checked only for its
            // presence.
            aNetworkInfo.getExtraInfo();
            result = getServerUrl() + "/trust";
        }

        return result;
    }

    /**
     * Changes the socket-timeout and connection-timeout values used when the
     * next HttpClient is instantiated.
     *
     * @param socket     the new socket-timeout in milliseconds, use 0 for no timeout
     * @param connection the new connection-timeout in milliseconds, use 0 for no
     *                   timeout
     */
    public static void setTimeouts(int socket, int connection) {
        // Clients that already exist keep the params they were built with.
        socketTimeout = socket;
        connectionTimeout = connection;
    }

    /**
     * Loads a keystore of the platform's default type from files/keystore.bks in the app's data
     * directory, using a fixed password. It wraps the keystore in an SSLSocketFactory and
     * registers that factory as the client's https scheme at the URL's port. Any failure
     * propagates to the caller.
     */
    private static void configureSsl(HttpClient client, Context ctx, String url) throws Exception {
        PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "NetworkUtil",
                "keystore.type=" + KeyStore.getDefaultType());

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        PackageManager pkgMgr = ctx.getPackageManager();

        String dataDir = null;

        // If the package lookup fails, dataDir stays null and the path becomes
        // "null/files/keystore.bks", so the FileInputStream below throws.
        try {
            // 获取当前应用的dataDir
            dataDir = pkgMgr.getApplicationInfo(ctx.getPackageName(), 0).dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        InputStream localTrustStore = new FileInputStream(new File(dataDir
                + "/files/keystore.bks"));

        // KeyStore.load throws if the file is not of the default keystore type or the password
        // does not match.
        trustStore.load(localTrustStore, "KEYSTORE_PASSWORD".toCharArray());
        localTrustStore.close();

        SSLSocketFactory sf = new SSLSocketFactory(trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

        // Registering under the name "https" replaces any https scheme the client already had, so
        // only the URL's port uses this factory.
        Scheme https = new Scheme("https", sf, new URI(url).getPort());
        client.getConnectionManager().getSchemeRegistry().register(https);
    }

    /**
     * Returns the taac URL for this network server
     *
     * @param ctx used to check for an active network connection
     */
    public static String getTaacUrl(Context ctx) {
        String result = null;

        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connManager.getActiveNetworkInfo();

        if (aNetworkInfo == null) {
            PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
                    "NetworkUtil",
                    "network not exists, pls check network");
            // 如果没有网络链接
            result = null;
        } else {
            aNetworkInfo.getExtraInfo();
            // Apart from its suffix, this follows the same rule as getTrustUrl; it also logs the
            // result at debug level.
            result = getServerUrl() + "/taac";

            PurchaseLogger.log(PurchaseLogger.DEBUG_LOG, "NetworkUtil", "Copyright url-->" + result);
        }

        return result;
    }

    /**
     * Returns the same built-in Base64 text on every call; nothing in this file reads it.
     */
    public static String getCertificate() {
        return "MIICZzCCAdKgAwIBAgIDNJv2MAsGCSqGSIb3DQEBBTAzMQswCQYDVQQGEwJDTjEk"
                + "MCIGA1UEAwwbQ01DQSBhcHBsaWNhdGlvbiBzaWduaW5nIENBMB4XDTExMDMyNDAy"
                + "MjExOFoXDTMxMDMyNDAyMjExOFowXjELMAkGA1UEBhMCQ04xMzAxBgNVBAMMKuS4"
                + "reWbveenu+WKqOe7iOerr+W6lOeUqOeJiOadg+S/neaKpOWjsOaYjjEaMBgGA1UE"
                + "BRMRMjAxMTAzMjQxMDI0MjIyMjUwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQDb"
                + "7UlB5k4kdWACNBmHM+Dw9NSD0Q4o7CR3gTaciZQlXeoCCwuYSAWuhoI5ujQsM47e"
                + "H12OlIn2IwKYObwa6iVY6CLVnEhPkqQfLXPNCoOI+fFdKqLO1YD0+RRj+4oUXi7v"
                + "AVBEASeyhZesT8P6m2nPpiExlZjDqJYzX/MKYcIkvwIDAQABo2QwYjATBgNVHSUE"
                + "DDAKBggrBgEFBQcDAzAfBgNVHSMEGDAWgBSXIbIlzOk/0qZTaEGW5ldxZ9uyjTAL"
                + "BgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDTw9zOSP/ZHrahKl9qApKmRNJZiMAsGCSqG"
                + "SIb3DQEBBQOBgQB6KJgdTQoNXy4xErgbtiRXz7L+J05HM3K6ZFBUE4/cOFcEXiEu"
                + "u2YekT+pAZcPm2A6iRdYSKo7LCMIDEZUXdMKzTzkxmk39wy05QAyS6QjW8AWp9A9"
                + "ufvd741IOnjnRGfN4hzuxPjRHEG86T/+nkmYkVgl7gfLJ7mBpyRNKkzIDg==";
    }

    /**
     * Returns the IP address (as a string) of the CMWAP proxy to use for the
     * active network connection, or null if there isn't one
     *
     * @param ctx the context
     */
    public static String getProxyHost(Context ctx) {
        String result = null;
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connManager.getActiveNetworkInfo();

        if (aNetworkInfo == null) {
            PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
                    "NetworkUtil",
                    "network not exists, pls check network");
            // 如果没有网络链接
            result = null;
        } else {
            // For mobile networks, the extra info is usually the APN name. The prefix test is
            // case-sensitive, so a name that matches neither prefix, or a null name, leaves result
            // null and means no proxy is used.
            String name = aNetworkInfo.getExtraInfo();

            if (name == null) {
                result = null;
            } else if (name.startsWith("cmwap")) {
                // When proxyAddress is set, it replaces both built-in proxy hosts.
                result = proxyAddress != null ? proxyAddress : "10.0.0.172";
            } else if (name.startsWith("cmmm")) {
                result = proxyAddress != null ? proxyAddress : "192.168.11.5";
            }
        }

        return result;
    }

    public static IPDress_ForPhone createPhoneDress() {
        IPDress_ForPhone dress = new IPDress_ForPhone();

        // 设置获取安全证书服务器地址
        dress.setStrApplySecCertIP(getServerHost() + ":" + getServerPort());

        // 设置短信中心
        dress.setStrSMSNumber("10600000");

        return dress;
    }


    /**
     * 创建httpclient对象
     */
    public static HttpClient createHttpClient(Context context) {
        HttpClient result = null;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connManager.getActiveNetworkInfo();

        if (aNetworkInfo == null) {
            PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
                    "NetworkUtil",
                    "network not exists, pls check network");
            // 如果没有网络链接
            result = null;
        } else {
            // Timeouts are copied into the params now, so a later setTimeouts call does not change
            // this client.
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(
                    connectionTimeout));

            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(socketTimeout));

            String proxyHost = getProxyHost(context);

            if (proxyHost != null) {
                // The proxy always uses port 80 over plain http, whatever the APN.
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, 80,
                        "http"));
            }

            result = new DefaultHttpClient(httpParams);

            String tmpTrustUrl = getTrustUrl(context);

            // getTrustUrl repeats the network check and appends "/trust" to the base URL, so
            // configureSsl runs only when serverUrl starts with "https". The default base URL is
            // http, so it skips this step.
            if (tmpTrustUrl.startsWith("https")) {
                try {
                    configureSsl(result, context, tmpTrustUrl);
                } catch (Exception exc) {
                    // A failed SSL setup is logged with an empty message, and the client is still
                    // returned, without the custom keystore scheme.
                    PurchaseLogger.logException(PurchaseLogger.ERROR_LOG, "NetworkUtil", "", exc);
                }
            }

            if (result == null) {
                PurchaseLogger.log(PurchaseLogger.ERROR_LOG, "NetworkUtil", "client is null!!!");
            }
        }

        return result;
    }

    public static IPDress_ForPad createPadDress() {
        IPDress_ForPad dress = new IPDress_ForPad();

        // 设置获取安全证书服务器地址
        String address = getServerHost() + ":" + getServerPort();
        // The same "host:port" address goes into all three fields.
        dress.setStrApplySecCertIP(address);
        dress.setStrGetDeviceName(address);
        dress.setStrDeviceOuthIp(address);

        return dress;

    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // Only the presence of an active network is tested, not its connection state.
        return activeNetwork != null;
    }

    /**
     * 是否使用指定运营商(46000/46002/46007)的sim卡
     *
     * @param mContext 上下文
     * @return 是否匹配
     */
    public static boolean isTargetOperatorSim(Context mContext) {
        boolean isMatch = false;
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the SIM's MCC plus MNC. With no SIM or an unready SIM it is
        // typically empty, so the result is false.
        String simNum = mTelephonyMgr.getSimOperator();

        if ("46000".equals(simNum) || "46002".equals(simNum) || "46007".equals(simNum)) {
            isMatch = true;
        } else {
            isMatch = false;
        }
        return isMatch;
    }
}
