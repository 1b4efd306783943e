/*
 * Integer codes for ad content kinds: 1 for text, 2 for PNG.
 */
package com.ValsaRel.common.beans.enums;

public class AdContentType {
	
	public static final int ContentTypeText = 1;
	public static final int ContentTypePng = 2;
	
}
