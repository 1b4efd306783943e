/*
 * Banner loading states (started, paused, error or out of ads), each with an integer code.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNLoadBannerState
{
	LoadBannerStateStarted(0),
	LoadBannerStatePaused(1),
	LoadBannerStateError(2),
	LoadBannerStateNoMoreAds(3);

	private int value;

	private PDNLoadBannerState(int value) 
	{
		this.value = value;
	}

	public int getValue() 
	{
		return this.value;
	}

}
