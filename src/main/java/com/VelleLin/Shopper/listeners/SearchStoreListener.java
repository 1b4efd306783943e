/*
 * Callbacks for text changes, creation and search with the entered value, and voice input.
 */
package com.VelleLin.Shopper.listeners;

public abstract class SearchStoreListener {
	public abstract void onTextChange(String value);
	public abstract void onCreateClick(String value);
	public abstract void onSearchClick(String value);
	public abstract void onVoiceClick();
}
