/*
 * Kinds of ad content (offers or coupons, service messages, and FDA or USDA alerts), each with an
 * integer code.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNAdType 
{
	PDNAdTypeOfferOrCoupon(0),
	PDNAdTypeServiceMessage(1),
	PDNAdTypeFDAOrUSDAAlerts(2);
	
	private int value;

	private PDNAdType(int value) 
	{
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
