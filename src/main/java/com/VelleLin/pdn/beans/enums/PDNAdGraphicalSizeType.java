/*
 * Two ad image sizes with integer codes. fromInteger maps 0 and 1 to their constants and maps any
 * other value, such as 7, to Small instead of returning null.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNAdGraphicalSizeType 
{
	PDNAdGraphicalSizeTypeSmall(0),
	PDNAdGraphicalSizeTypeLarge(1);

	private int value;

	private PDNAdGraphicalSizeType(int value) 
	{
		this.value = value;
	}


	public int getValue() 
	{
		return this.value;
	}
	
	public static PDNAdGraphicalSizeType fromInteger(int x) 
	{
	     switch(x) 
	     {
	       case 0:
	         return PDNAdGraphicalSizeTypeSmall;
	       case 1:
	         return PDNAdGraphicalSizeTypeLarge;
	     }
	     
	     return PDNAdGraphicalSizeTypeSmall;
	}
}
