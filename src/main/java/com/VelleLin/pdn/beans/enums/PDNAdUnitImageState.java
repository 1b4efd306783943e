/*
 * Progress of an ad unit's image fetch (none, retrieving, succeeded or failed) as integer codes.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNAdUnitImageState 
{
	PDNAdUnitImageStateNone(0),
	PDNAdUnitImageStateRetrieving(1),
	PDNAdUnitImageStateRetriedSuccess(2), 
	PDNAdUnitImageStateRetriedError(3);
	
	private int value;
	
	private PDNAdUnitImageState(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return this.value;
	}
}
