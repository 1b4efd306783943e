package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.UserAction;

/**
 * Listener for notifying that for a specific user action a location is available
 *
 */
public abstract class PDNLocationReadyListener {

	/**
	 * Notify when location for user action was found
	 * @param userAction
	 */
	public abstract void onLocationReadyForUserAction(UserAction userAction);
}
