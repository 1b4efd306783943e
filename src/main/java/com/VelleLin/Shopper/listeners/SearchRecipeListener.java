/*
 * Callbacks for text changes, searching with the entered value, voice input, and tapping the
 * field.
 */
package com.VelleLin.Shopper.listeners;

public abstract class SearchRecipeListener {
	public abstract void onTextChange(String value);
	public abstract void onSearchClick(String value);
	public abstract void onVoiceClick();
	public abstract void	onSearchFieldTapped();
}
