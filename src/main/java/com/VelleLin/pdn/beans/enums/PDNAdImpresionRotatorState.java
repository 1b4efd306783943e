/*
 * States of the ad impression rotator (idle, running or paused), each with an integer code from
 * getValue.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNAdImpresionRotatorState 
{
	PDNAdImpresionRotatorStateIdle(0), 
	PDNAdImpresionRotatorStateRunning(1), 
	PDNAdImpresionRotatorStatePaused(2);
	
	private int value;
	
	private PDNAdImpresionRotatorState(int value) 
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return this.value;
	}
}
