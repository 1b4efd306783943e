/*
 * Shopper signal kinds. No constant has code 2, so from ScanOrSnap2Add onward getValue is one more
 * than ordinal().
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNSignalName
{
	AddToList(0),
	CheckItem(1),
	ScanOrSnap2Add(3),
	CouponClipped(4),
	StoreCheckIn(5),
	CouponViewed(6),
	RecipeViewed(7),
	RecipeItemViewed(8);
	private int value;

	private PDNSignalName( int value ) 
	{
		this.value = value;
	}

	public int getValue() 
	{
		return this.value;
	}

}
