/*
 * Single callback notified when a web view's scroll position changes.
 */
package com.VelleLin.Shopper.listeners;

public abstract class WebViewListener {
	public abstract void onScrollChanged();
}
