package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNStoreInfo;

import java.util.ArrayList;

/**
 * Listener for being notified of PDNMapStoreHelper action.
 * 
 *
 */
public abstract class PDNMapStoreHelperListener {
	/**
	 * Notify when the helper failed for a store.
	 * @param myCurrentStoreInfo Store details
	 * @param exception error details
	 */
	public abstract void pdnMapStoreHelperDidFailForStore(PDNStoreInfo myCurrentStoreInfo, Exception exception);
	/**
	 * Notify when the helper succeeded for a store.
	 * @param myCurrentStoreInfo Store details
	 * @param allStoreInfo Additional store details.
	 */
	public abstract void pdnMapStoreHelperDidSucceedForStore(PDNStoreInfo myCurrentStoreInfo, ArrayList<PDNStoreInfo> allStoreInfo);
	/**
	 * Notify when the helper's action has finished.
	 */
	public abstract void pdnMapStoreHelperDidFinish();
	/**
	 * Notify when users canceled the helper's action.
	 */
	public abstract void pdnMapStoreHelperDidCancel();
}
