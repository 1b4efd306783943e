package com.VelleLin.Shopper.listeners;

/**
 * @title PopupSyncFavoritesListener.java Class
 * @description Listener class for sync favorites.
 */
public abstract class PopupSyncFavoritesListener {
	/**
	 * Called when the user chooses to sync favorites.
	 */
	public abstract void syncFavorites();
}
