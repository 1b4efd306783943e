/*
 * Kinds of identifier a user can be matched by, each with an integer code from 0 to 4.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNMatchKeysType 
{
	PDNMatchKeyTypeUserID(0),
	PDNMatchKeyTypeEmailAddress(1),
	PDNMatchKeyTypeFacebookID(2),
	PDNMatchKeyTypeTwitterUserName(3),
	PDNMatchKeyTypePhoneNumber(4);

	private int value;

	private PDNMatchKeysType(int value)
	{
		this.value = value;
	}

	public int getValue() 
	{
		return this.value;
	}

}
