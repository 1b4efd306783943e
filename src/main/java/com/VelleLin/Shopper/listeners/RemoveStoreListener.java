/*
 * Single callback that receives the ShopLocalStore to remove.
 */
package com.VelleLin.Shopper.listeners;

import com.ValsaRel.common.beans.ShopLocalStore;

public abstract class RemoveStoreListener {
	public abstract void onRemoveStore(ShopLocalStore store);
}
