/*
 * Two callbacks, one to continue and one to cancel the offer.
 */
package com.VelleLin.Shopper.listeners;

public abstract class PopupGoldMemberItemPhotoListener {
	public abstract void continueGoldMember();
	public abstract void cancelGoldMember();
}
