/*
 * Static entry points: updateStoreOrder hands a store's aisle order to the shared change queue,
 * and uploadOrders starts it.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.pdn.beans.PDNStoreInfo;

public class PDNStores {

	
	public static void updateStoreOrder(PDNStoreInfo storeInfo) {
		PDNStoresStoreAisleOrderChangeQueue queue = PDNStoresStoreAisleOrderChangeQueue.getInstance();
		queue.addAisleOrder(storeInfo);
	}
	
	public static void uploadOrders() {
		PDNStoresStoreAisleOrderChangeQueue.getInstance().start();
	}
}
