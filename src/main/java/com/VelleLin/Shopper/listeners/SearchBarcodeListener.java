/*
 * Callbacks for a search bar: text change, create, search and scan with the entered value, plus
 * voice, snap-to-add and favorites with no argument.
 */
package com.VelleLin.Shopper.listeners;

public abstract class SearchBarcodeListener {
	public abstract void onTextChange(String value);
	public abstract void onCreateClick(String value);
	public abstract void onSearchClick(String value);
	public abstract void onVoiceClick();
	public abstract void onSnap2AddClick();
	public abstract void onFavoritesClick();
	public abstract void onScanClick(String value);
}
