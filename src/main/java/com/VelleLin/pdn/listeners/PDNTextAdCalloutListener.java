package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.ui.PDNTextAdCalloutView;

/**
 * Listener that is notified when a pdn text ads callout view action is performed
 *
 */
public abstract class PDNTextAdCalloutListener {

	/**
	 * Notify when the pdn text ad callout view was added to list
	 * @param pdnTextAdCalloutView
	 * @param pdnAddToListInfo
	 */
	public abstract void onTextAdCalloutViewAddToList(PDNTextAdCalloutView pdnTextAdCalloutView, PDNAddToListInfo pdnAddToListInfo);
}
