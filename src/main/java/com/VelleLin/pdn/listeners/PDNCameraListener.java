package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.enums.ButtonType;

/**
 * Listener for being notified of camera module's action.
 * 
 * 
 */
public abstract class PDNCameraListener {
	/**
	 * Called when user clicks on the add to shopping list button.
	 * @param addToListInfo add to shopping list params
	 */
	public abstract void onAddToList(PDNAddToListInfo addToListInfo);
	/**
	 * Called when user clicks on a button.
	 * @param buttonType button type
	 */
	public abstract void onButtonClicked(ButtonType buttonType);
}
