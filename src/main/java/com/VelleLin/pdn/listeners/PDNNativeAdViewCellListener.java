package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.ui.PDNNativeAdViewCell;

/**
 * Listener that is notified when a pdn native ad view cell action is performed
 *
 */
public abstract class PDNNativeAdViewCellListener {

	/**
	 * Notify when the pdn native ad view cell was added to list
	 * @param pdnNativeAdViewCell
	 * @param pdnAddToListInfo
	 */
	public abstract void onNativeAdViewCellAddToList(PDNNativeAdViewCell pdnNativeAdViewCell, PDNAddToListInfo pdnAddToListInfo);
}
