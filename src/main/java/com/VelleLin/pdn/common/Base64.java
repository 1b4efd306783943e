package com.VelleLin.pdn.common;

/**
 * Base64 decoding of ad image content and deep link values. Line breaks in the text are skipped;
 * a null text decodes to null.
 */
public class Base64 {

	public static byte[] decode(String s) {
		if (s == null)
			return null;
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
