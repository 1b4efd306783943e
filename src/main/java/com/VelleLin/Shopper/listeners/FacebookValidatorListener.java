/*
 * Callbacks for a Facebook validation flow: one when it starts and four outcome calls, covering
 * connected, connected with permission, connected without permission, and not connected.
 */
package com.VelleLin.Shopper.listeners;

public abstract class FacebookValidatorListener {
	
	public abstract void onFacebookValidatorStarted();
	public abstract void onFacebookValidatorManagerResultConnected();
	public abstract void onFacebookValidatorManagerResultConnectWithPermission();
	public abstract void onFacebookValidatorManagerResultConnectWithoutPermission();
	public abstract void onFacebookValidatorManagerResultNotConnected();
}
