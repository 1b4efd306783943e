package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.common.PDNAdImpresionRotator;

/**
 * Listener for notifications of an ad impression rotator
 * 
 *
 */
public abstract class PDNAdImpresionRotatorListener {

	/**
	 * Notify when the ad rotator needs to rotate
	 * @param pdnAdImpressionRotator
	 * @param adUnit
	 */
	public abstract void onNeedToRotate(PDNAdImpresionRotator pdnAdImpressionRotator, IAdUnit adUnit);
	
	/**
	 * Notify when there is no ad available to rotate
	 * @param pdnAdImpressionRotator
	 */
	public abstract void onNoAds(PDNAdImpresionRotator pdnAdImpressionRotator);
	
	/**
	 * Notify when a rotator error happened
	 * @param pdnAdImpressionRotator
	 * @param error
	 */
	public abstract void onAdError(PDNAdImpresionRotator pdnAdImpressionRotator, PDNAdError error);
	
	/**
	 * Notify to log an ad impression performed by the ad rotator
	 * @param adID
	 */
	public abstract void onAdNeedToLog(String adID);
}
