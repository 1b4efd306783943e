/*
 * Two callbacks reporting either a subscription error or a processed subscription.
 */
package com.VelleLin.Shopper.listeners;

public abstract class GoldSubscriptionManagerListener {
	public abstract void onSubscriptionError();
	public abstract void onSubscriptionProcessed();
}
