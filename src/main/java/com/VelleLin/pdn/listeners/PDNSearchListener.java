package com.VelleLin.pdn.listeners;

/**
 * Listener for search-specific actions.
 * 
 * 
 */
public abstract class PDNSearchListener {
	/**
	 * Notify when user modifies the text of the search box.
	 * @param text search field text (the new value)
	 */
	public abstract void onTextChange(String text);
	/**
	 * Notify when user clicks on the create-it button.
	 * @param catalogName the search field text at the moment of the button press
	 */
	public abstract void onCreateClick(String catalogName);
	
	/**
	 * Notify when user presses on 'voice' button.
	 */
	public abstract void onVoiceClick();
}
