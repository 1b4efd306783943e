/*
 * Two callbacks, one to hide an aisle and one to keep it shown.
 */
package com.VelleLin.Shopper.listeners;

public abstract class PopupHiddenAisleListener {
	
	public abstract void doNotHideAisle();
	public abstract void doHideAisle();

}
