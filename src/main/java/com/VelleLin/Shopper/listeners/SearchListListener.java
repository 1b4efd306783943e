/*
 * Callbacks for text changes, creation with the entered value, voice input, and tapping the field.
 */
package com.VelleLin.Shopper.listeners;

public abstract class SearchListListener {
	public abstract void onTextChange(String value);
	public abstract void onCreateClick(String value);
	public abstract void onVoiceClick();
	public abstract void	onSearchFieldTapped();

}
