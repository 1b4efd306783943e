/*
 * Describes one ad unit parsed from JSON: a Base64 image string, text, a target URL, the id of an
 * ad unit to open on click, a shopper item name, a banner id, tracking URLs in the nested
 * AdUnitUsageData, and zone and screen data in an AdUnitContentType. The constructor fills all of
 * these, building both nested objects from JSON sub-objects. The query methods then answer display
 * questions from those fields: textual versus graphical by zone name, whether the ad can open a
 * details view, and whether it carries an add action or an item name.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Base64;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitInfo implements Serializable {
		
	private static final long serialVersionUID = 6952703753680659679L;

	private String imageContent;	
		
	/**
	 * Cache for the decoded image; it stays null until getImageContentByte first runs.
	 */
	private byte[] imageContentByte = null;

	private String bannerId;
	private String textContent;
	private String url;
	private String clickAdUnitId;
	private String shopperItemName;
	
	private AdUnitUsageData adUnitUsageData;	
	
	private AdUnitContentType adUnitContentType; 
	
	/**
	 * Tracking URLs for one ad unit; as a non-static inner class it can only be created through an
	 * AdUnitInfo instance, as the outer constructor does.
	 */
	public class AdUnitUsageData implements Serializable{
		private static final long serialVersionUID = -774513613730127131L;
		private String impressionUrl;
		private String clickUrl;
		private String actionUrl;
		
		/**
		 * Same rule as the outer constructor: each URL is read only when present and not JSON
		 * null, so a missing key leaves that URL null.
		 */
		public AdUnitUsageData(JSONObject adUnitUsageDataJSON) throws Exception {
			super();
			try {				
				if (!adUnitUsageDataJSON.isNull("impressionUrl"))
					this.impressionUrl = adUnitUsageDataJSON.getString("impressionUrl");
				if (!adUnitUsageDataJSON.isNull("clickUrl"))
					this.clickUrl = adUnitUsageDataJSON.getString("clickUrl");
				if (!adUnitUsageDataJSON.isNull("actionUrl"))
					this.actionUrl = adUnitUsageDataJSON.getString("actionUrl");
			} catch(JSONException e) {
				throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
			} catch (Exception e) {
				Logger.log("ERROR in AdUnitUsageData.constructor parsing from JSON : "+e.getMessage(), 1);
				throw e;
			}
		}

		public String getImpressionUrl() {
			return impressionUrl;
		}

		public void setImpressionUrl(String impressionUrl) {
			this.impressionUrl = impressionUrl;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public void setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
		}

		public String getActionUrl() {
			return actionUrl;
		}

		public void setActionUrl(String actionUrl) {
			this.actionUrl = actionUrl;
		}
	}
	
	/**
	 * Keys that are absent or JSON null leave their field null, including the two nested objects
	 * that the query methods below dereference. A JSONException here becomes a RuntimeException. A
	 * RuntimeException raised inside a nested constructor is not a JSONException, so it reaches
	 * the second catch, is logged again here and rethrown.
	 */
	public AdUnitInfo(JSONObject adUnitJSONObject) throws Exception {
		try {
			if (!adUnitJSONObject.isNull("imageContent"))
				this.imageContent = adUnitJSONObject.getString("imageContent");
			if (!adUnitJSONObject.isNull("textContent"))
				this.textContent = adUnitJSONObject.getString("textContent");
			if (!adUnitJSONObject.isNull("url"))
				this.url = adUnitJSONObject.getString("url");
			if (!adUnitJSONObject.isNull("clickAdUnitId"))
				this.clickAdUnitId = adUnitJSONObject.getString("clickAdUnitId");
			if (!adUnitJSONObject.isNull("shopperItemName"))
				this.shopperItemName = adUnitJSONObject.getString("shopperItemName");			
			if (!adUnitJSONObject.isNull("bannerId"))
				this.bannerId = adUnitJSONObject.getString("bannerId");
			if (!adUnitJSONObject.isNull("adUnitUsageData"))
				this.adUnitUsageData =  new AdUnitUsageData(adUnitJSONObject.getJSONObject("adUnitUsageData"));			
			if (!adUnitJSONObject.isNull("adUnitContentType"))
				this.adUnitContentType =  new AdUnitContentType(adUnitJSONObject.getJSONObject("adUnitContentType"));
		} catch(JSONException e) {
			throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
		} catch (Exception e) {
			Logger.log("ERROR in ListItemObj.constructor parsing from JSON : "+e.getMessage(), 1);
			throw e;
		}
	}	
	
	public String getImageContent() {
		return imageContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}
	
	/**
	 * Decodes imageContent on the first call and returns the cached array afterwards;
	 * setImageContent does not clear the cache, so a string changed after the first decode is not
	 * reflected.
	 */
	public byte[] getImageContentByte() {
		if (this.imageContentByte == null) {
			this.imageContentByte = Base64.decode(this.imageContent);
		}
		return imageContentByte;
	}
		
	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClickAdUnitId() {
		return clickAdUnitId;
	}
	
	/**
	 * True only for a non-null, non-empty id; a string of spaces such as " " still counts as
	 * present.
	 */
	public boolean hasClickAdUnitId() {
		if (clickAdUnitId != null && !clickAdUnitId.equals("")) {
			return true;
		}
		
		return false;
	}

	/**
	 * True when either the click ad unit id or the URL is non-empty; for example clickAdUnitId ""
	 * with url "x" gives true, while both null gives false.
	 */
	public boolean isShowableOnDetails() {
		if ((clickAdUnitId != null && !clickAdUnitId.equals("")) || (url != null && !url.equals("")))
			return true;
		else
			return false;
	}
	
	public void setClickAdUnitId(String clickAdUnitId) {
		this.clickAdUnitId = clickAdUnitId;
	}

	public String getShopperItemName() {
		return shopperItemName;
	}

	public void setShopperItemName(String shopperItemName) {
		this.shopperItemName = shopperItemName;
	}
	
	public AdUnitUsageData getAdUnitUsageData() {
		return adUnitUsageData;
	}

	public void setAdUnitUsageData(AdUnitUsageData adUnitUsageData) {
		this.adUnitUsageData = adUnitUsageData;
	}

	public AdUnitContentType getAdUnitContentType() {
		return adUnitContentType;
	}

	public void setAdUnitContentType(AdUnitContentType adUnitContentType) {
		this.adUnitContentType = adUnitContentType;
	}	
	
	public boolean isTextualAd() {
		// The constant is compared on the left, so a null zone name gives false instead of an
		// exception; adUnitContentType itself must be set, since it is dereferenced directly.
		return "InList".equals(this.adUnitContentType.getZoneName());
	}
	
	/**
	 * Exact complement of isTextualAd, so a null zone name counts as graphical.
	 */
	public boolean isGraphicalAd() {
		return !"InList".equals(this.adUnitContentType.getZoneName());		
	}
	
	public boolean hasAddAction() {
		// Expects adUnitUsageData to be set; an empty action URL counts the same as a null one.
		return (this.adUnitUsageData.getActionUrl() != null && !this.adUnitUsageData.getActionUrl().equals(""));
	}
	
	public boolean hasShopperItemName() {
		// Same test as hasClickAdUnitId: an empty string counts as no name.
		return (getShopperItemName() != null && !getShopperItemName().equals(""));
	}

}
