/*
 * Receives a subscription check's outcome or its failure, each with an IabHelper.
 */
package com.VelleLin.Shopper.listeners;

import com.VelleLin.Shopper.inappbillingutils.IabHelper;

public abstract class SubcribeCheckListener {
	public abstract void subscribeCheckDone(boolean isSubscribed, IabHelper helper);

	public abstract void subscribeCheckError(IabHelper helper);
}
