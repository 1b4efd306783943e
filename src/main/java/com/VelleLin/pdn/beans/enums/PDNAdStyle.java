/*
 * Ad display styles with integer codes. getEnum finds a style by its code, so 99 gives
 * PDNAdStyleNoBanner and 4 gives null.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNAdStyle 
{
	PDNAdStyleInSmallBanner(0),
	PDNAdStyleInList(1),
	PDNAdStyleInText(2),
	
  PDNAdStyleInBigBanner(3),

  PDNAdStyleNoBanner(99);
	
	private int value;

	private PDNAdStyle(int value) 
	{
		this.value = value;
	}


	public int getValue() 
	{
		return this.value;
	}


	public static PDNAdStyle getEnum(int pvalue)
	{
		for ( PDNAdStyle  adStyle : PDNAdStyle.values() )
		{
			if(   adStyle.value == pvalue )
				return adStyle;
		}

		return null;
	}
}
