/*
 * Single callback that receives a new height as an int.
 */
package com.VelleLin.Shopper.listeners;

public abstract class AdSizeChangedListener {
	public abstract void onResize(int height);
}
