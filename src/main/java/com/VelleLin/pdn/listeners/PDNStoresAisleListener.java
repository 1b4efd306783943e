package com.VelleLin.pdn.listeners;

/**
 * Listener of the PDNStoresAisle object
 */
public abstract class PDNStoresAisleListener {
	
	/**
	 * This is triggered when the SDK tries to show the aisle preview
	 */
	public abstract void onTryingToShowPreview();

}
