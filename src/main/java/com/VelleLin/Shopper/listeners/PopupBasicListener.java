/*
 * Single callback invoked with no arguments on dismissal.
 */
package com.VelleLin.Shopper.listeners;

public abstract class PopupBasicListener {
	public abstract void onDismissed();
}
