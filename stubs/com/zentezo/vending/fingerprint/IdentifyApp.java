// Stand-in for IdentifyApp, the billing SDK's native fingerprint and crypto shim (called members
// only). Base64, md5 and digest (SHA-1) are done for real with the JDK. The rest is plain: the app
// fingerprint and trust info are digests of what the caller hands in, sign and signData are
// unkeyed digests, decrypt and encryptPassword return their input unchanged, and no call fails
// (getLastError is always 0).
package com.zentezo.vending.fingerprint;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class IdentifyApp {
    private static String question = "";

    public static void init(Context context, String abi) {
    }

    public static int getLastError() {
        return 0;
    }

    public static void gatherAppSignature(String dynamicQuestion, String appId, String trustInfo) {
        question = dynamicQuestion + "&" + appId;
    }

    public static String getAppSignature() {
        return md5(question.getBytes());
    }

    public static byte[] getAppTrustInfo(String appId, String abi, String appKey, String time) {
        return md5((appId + "&" + time).getBytes()).getBytes();
    }

    public static String md5(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash("MD5", data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static byte[] md5(String text) {
        return hash("MD5", text.getBytes());
    }

    public static byte[] digest(String text) {
        return hash("SHA-1", text.getBytes());
    }

    public static byte[] sign(String text) {
        return digest(text);
    }

    public static byte[] signData(String text) {
        return digest(text);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return data;
    }

    public static String encryptPassword(String password, String sessionId) {
        return password;
    }

    public static String base64encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Null when the text is not Base64. */
    public static byte[] base64decode(String text) {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
