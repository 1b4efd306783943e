/*
 * Callbacks for a store mapping helper: cancel and finish, a per-store failure with its exception,
 * and a per-store success with the nearest stores found.
 */
package com.VelleLin.Shopper.listeners;

import com.ValsaRel.common.beans.ShopLocalStore;

import java.util.ArrayList;

public abstract class MapStoreHelperListener {
	public abstract void pdnMapStoreHelperDidCancel();
	public abstract void pdnMapStoreHelperDidFailForStore(ShopLocalStore localStore,Exception err);
	public abstract void pdnMapStoreHelperDidFinish();
	public abstract void pdnMapStoreHelperDidSucceedForStore(ShopLocalStore localStore,ArrayList<ShopLocalStore> nearestStores);
}
