/*
 * Integer codes for ad content kinds: text is 1 and PNG is 2.
 */
package com.VelleLin.pdn.beans.enums;

public class AdContentType 
{
	// AdContentType types
	public final static int ContentTypeText				= 1; 
	public final static int ContentTypePng 			    = 2; 
}
