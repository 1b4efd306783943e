/*
 * Two callbacks, one for sharing a list and one for emailing it.
 */
package com.VelleLin.Shopper.listeners;

public abstract class PopupListener {
	public abstract void shareList();
	public abstract void emailList();
}
