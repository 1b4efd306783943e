/*
 * Callback set for a share-list popup's four choices, including cancel.
 */
package com.VelleLin.Shopper.listeners;

public abstract class ShareListPopupListener {
	public abstract void shareList();
	public abstract void emailList();
	public abstract void manageList();
	public abstract void cancel();
}
