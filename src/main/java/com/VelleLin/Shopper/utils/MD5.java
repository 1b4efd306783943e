/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes, or null if hashing throws, as it
 * does for a null message.
 */
package com.VelleLin.Shopper.utils;

import java.security.MessageDigest;

public class MD5 {

    public static String hashString(String message) {
        return hashString(message, "MD5");
    }

    private static String hashString(String message, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hashedBytes = digest.digest(message.getBytes("UTF-8"));

            return convertByteArrayToHexString(hashedBytes);
        } catch (Exception ex) {
            return null;
        }
    }

    private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 yields three hex digits, and substring(1) drops the leading 1 while
            // keeping zero padding: byte 0x0a gives "10a", then "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }
}
