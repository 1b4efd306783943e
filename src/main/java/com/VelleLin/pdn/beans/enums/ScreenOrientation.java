package com.VelleLin.pdn.beans.enums;

/**
 * Orientation of an Ad Adapted image, by its wire value.
 */
public enum ScreenOrientation
{
	PORTRAIT("port"),
	LANDSCAPE("land");

	private final String value;

	private ScreenOrientation(String value)
	{
		this.value = value;
	}

	/**
	 * An unknown value or null returns null.
	 */
	public static ScreenOrientation getEnum(String pvalue)
	{
		for ( ScreenOrientation  orientation : ScreenOrientation.values() )
		{
			if(   orientation.value.equals(pvalue) )
				return orientation;
		}

		return null;
	}

	public String getValue()
	{
		return this.value;
	}
}
