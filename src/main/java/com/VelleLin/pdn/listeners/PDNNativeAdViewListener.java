package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.ui.PDNNativeAdView;

/**
 * Listener that is notified when a pdn native ad view action is performed
 *
 */
public abstract class PDNNativeAdViewListener {

	/**
	 * Notify when the pdn native ad view was added to list
	 * @param pdnNativeAdView
	 * @param pdnAddToListInfo
	 */
	public abstract void onNativeAdViewAddToList(PDNNativeAdView pdnNativeAdView, PDNAddToListInfo pdnAddToListInfo);
}
