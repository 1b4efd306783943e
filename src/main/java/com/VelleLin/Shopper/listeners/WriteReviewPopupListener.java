/*
 * Callbacks for a popup's two actions: writeReview and contactCs.
 */
package com.VelleLin.Shopper.listeners;

public abstract class WriteReviewPopupListener {
	public abstract void writeReview();
	public abstract void contactCs();	
}
