/*
 * Coupon discount kinds with integer codes. getEnum maps 0 to PDNCouponTypeUnknown rather than
 * null, and returns null for any code other than 0 to 2.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNCouponType 
{
	PDNCouponTypeUnknown(0),
	PDNCouponTypePercentage(1),
	PDNCouponTypeValue(2);

	private int value;

	private PDNCouponType(int value) 
	{
		this.value = value;
	}


	public int getValue() 
	{
		return this.value;
	}


	public static PDNCouponType getEnum(int pvalue)
	{
		for (PDNCouponType adStyle : PDNCouponType.values()) 
		{
			if (adStyle.value == pvalue)
				return adStyle;
		}

		return null;
	}
}
