/*
 * Two callbacks, one for the positive button and one for the negative button.
 */
package com.VelleLin.Shopper.listeners;

public abstract class DialogLikeActivityListener {

	public abstract void onPositiveButtonPressed ();
	public abstract void onNegativeButtonPressed ();
}
