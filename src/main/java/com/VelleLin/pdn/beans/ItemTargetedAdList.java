/*
 * Serializable holder for an array of item-targeted ads. The getter hands back the stored array
 * itself, so changes made through it show in this object.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

public class ItemTargetedAdList implements Serializable {
  private static final long serialVersionUID = 8275542679494346033L;

  private PDNItemTargetedAd[] targetedAds = null;

  public ItemTargetedAdList(PDNItemTargetedAd[] targetedAds) {
    this.targetedAds = targetedAds;
  }

  public PDNItemTargetedAd[] getTargetedAds() {
    return targetedAds;
  }

  public void setTargetedAds(PDNItemTargetedAd[] targetedAds) {
    this.targetedAds = targetedAds;
  }
}
