/*
 * Declares a single callback, onStoreChanged, for subclasses to implement.
 */
package com.VelleLin.Shopper.store;

public abstract class IChangeListenerStore {
	public abstract void onStoreChanged();
}
