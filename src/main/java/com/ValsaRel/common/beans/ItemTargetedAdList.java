/*
 * Wraps an array of ItemTargetedAd; the constructor and setter store the given array reference and
 * the getter returns that same reference, so callers share it.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;

public class ItemTargetedAdList implements Serializable {

	private static final long serialVersionUID = 8275542679494346033L;
	private ItemTargetedAd[] targetedAds = null;

	public ItemTargetedAdList(ItemTargetedAd[] targetedAds){
		this.targetedAds = targetedAds;
	}

	public ItemTargetedAd[] getTargetedAds() {
		return targetedAds;
	}

	public void setTargetedAds(ItemTargetedAd[] targetedAds) {
		this.targetedAds = targetedAds;
	}
}
