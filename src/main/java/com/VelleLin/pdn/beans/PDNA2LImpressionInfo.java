/*
 * One impression record with banner, website, advertiser, partner and zone ids and an
 * after-install flag, serialized to a JSON string by toJSON. The short constructor fills only
 * banner, website and zone, leaving advertiser and partner null and the flag false.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNA2LImpressionInfo implements Serializable {
  private static final long serialVersionUID = 7920859487070427094L;

  private long bannerID;

  private String websiteID;

  private String advertiserID;

  private String partnerID;

  private String zoneID;

  private boolean isAddedAfterInstall;

  /**
   * Leaves every field at its default: banner id 0, ids null, flag false.
   */
  public PDNA2LImpressionInfo() {
  }

  public PDNA2LImpressionInfo(long bannerID, String websiteID, String advertiserID, String partnerID, String zoneID,
      boolean isAddedAfterInstall) {
    super();
    this.bannerID = bannerID;
    this.websiteID = websiteID;
    this.advertiserID = advertiserID;
    this.partnerID = partnerID;
    this.zoneID = zoneID;
    this.isAddedAfterInstall = isAddedAfterInstall;
  }

  public PDNA2LImpressionInfo(long bannerID, String websiteID, String zoneID) {
    super();
    this.bannerID = bannerID;
    this.websiteID = websiteID;
    this.zoneID = zoneID;
    this.isAddedAfterInstall = false;
  }

  public long getBannerID() {
    return bannerID;
  }

  public void setBannerID(long bannerID) {
    this.bannerID = bannerID;
  }

  public String getWebsiteID() {
    return websiteID;
  }

  public void setWebsiteID(String websiteID) {
    this.websiteID = websiteID;
  }

  public String getAdvertiserID() {
    return advertiserID;
  }

  public void setAdvertiserID(String advertiserID) {
    this.advertiserID = advertiserID;
  }

  public String getPartnerID() {
    return partnerID;
  }

  public void setPartnerID(String partnerID) {
    this.partnerID = partnerID;
  }

  public String getZoneID() {
    return zoneID;
  }

  public void setZoneID(String zoneID) {
    this.zoneID = zoneID;
  }

  public boolean isAddedAfterInstall() {
    return isAddedAfterInstall;
  }

  public void setAddedAfterInstall(boolean isAddedAfterInstall) {
    this.isAddedAfterInstall = isAddedAfterInstall;
  }

  /**
   * Returns text rather than a JSONObject, so PDNA2LImpressionInfos parses it again. The keys are
   * BanerID, WebsiteID, AdvertiserID, PartnerID, ZoneID and AfterInstall.
   */
  public String toJSON() {
    JSONObject jsonImpressionInfo = new JSONObject();

    try {
      jsonImpressionInfo.put("BanerID", this.bannerID);
      // org.json removes the key for a null value, so an unset id is absent rather than written as
      // null. For example, records from the short constructor carry no AdvertiserID or PartnerID
      // keys.
      jsonImpressionInfo.put("WebsiteID", this.websiteID);
      jsonImpressionInfo.put("AdvertiserID", this.advertiserID);
      jsonImpressionInfo.put("PartnerID", this.partnerID);
      jsonImpressionInfo.put("ZoneID", this.zoneID);
      jsonImpressionInfo.put("AfterInstall", this.isAddedAfterInstall);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonImpressionInfo.toString();
  }
}
