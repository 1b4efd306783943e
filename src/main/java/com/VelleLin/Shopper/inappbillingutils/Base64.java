package com.VelleLin.Shopper.inappbillingutils;

/** Base64 text of bytes, on one line, and the bytes of Base64 text. */
public class Base64 {
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String source) {
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}
}
