/*
 * Holds one ad unit read from a JSON object: its creative (base64 image text, image URL, text),
 * click target, product details, coupon fields, tracking URLs and the ad source. The constructor
 * copies each key that is present and not JSON null, and builds AdUnitUsageData,
 * PDNAdUnitContentType and PDNCouponInfo from nested objects. Any other field keeps its default.
 * Accessors then derive display decisions from that state: whether the unit can open a details
 * view, textual versus graphical from the content type's zone name, whether action tracking
 * exists, and the ad type from the coupon source id. Image bytes are decoded on demand and cached,
 * and the bitmap lives only in memory.
 */
package com.VelleLin.pdn.beans;

import android.graphics.Bitmap;

import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.enums.PDNAdType;
import com.VelleLin.pdn.common.Base64;
import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNAdUnitInfo implements Serializable{
	private static final long serialVersionUID = 6952703753680659679L;

	/**
	 * couponSourceID values that getAdType maps to distinct ad types; any other value, including
	 * the default 0 when the key is absent, falls back to offer/coupon.
	 */
	private static final int SERVER_AD_ID = 101;
	private static final int SERVER_FDA_ALERT_ID = 201;
	private static final int SERVER_SERVICE_ID = 301;

	private String imageContent;
	private String imageUrl;
	/**
	 * Cache for the decoded imageContent; null until getImageContentByte is first called.
	 */
	private byte[] imageContentByte = null;
	private String textContent;
	private String bannerId;
	private String url;
	private String clickAdUnitId;
	private String shopperItemName;
	private String productDescription;
	private String productUrl;
	private String productUpc;
	private String productUnitOfMeasure;
	private double productPrice;
	private int couponSourceID;
	private String couponID;
	private boolean isCoupon;
	private PDNCouponInfo couponInfo;

	private AdUnitUsageData adUnitUsageData;
	private PDNAdUnitContentType adUnitContentType;
	/**
	 * Transient, so it is not serialized and is null again after deserialization; it is only
	 * filled through setImageBitmap.
	 */
	private transient Bitmap imageBitmap = null;
	/**
	 * Default used when the JSON has no sourceId; the constructor also sets it explicitly in that
	 * case.
	 */
	private AdSourceType source = AdSourceType.AdSourcePDN;
	private String sourceTypeId;
	private String sourceZoneId;
	
	/**
	 * A null object returns at once, leaving every field at its default rather than throwing. A
	 * JSONException from a getter (for example "productPrice" holding a non-number) becomes an
	 * unchecked RuntimeException that carries only the message and skips the logging catch below.
	 * Any other exception, including RuntimeExceptions coming from the nested constructors, is
	 * logged and rethrown unchanged.
	 */
	public PDNAdUnitInfo(JSONObject jsonObject) throws Exception{
		if (jsonObject == null) {
			return;
		}
		try{
			// Each key is read only when present and not JSON null, so a missing key and an
			// explicit null both leave the field at its default.
			if(!jsonObject.isNull("imageContent")) 							imageContent= jsonObject.getString("imageContent");
			if(!jsonObject.isNull("imageUrl")) 								imageUrl= jsonObject.getString("imageUrl");
			if(!jsonObject.isNull("textContent")) 							textContent= jsonObject.getString("textContent");
			if(!jsonObject.isNull("url")) 									url= jsonObject.getString("url");
			if(!jsonObject.isNull("clickAdUnitId")) 						clickAdUnitId= jsonObject.getString("clickAdUnitId");
			if(!jsonObject.isNull("shopperItemName")) 						shopperItemName= jsonObject.getString("shopperItemName");
			if(!jsonObject.isNull("bannerId")) 								bannerId= jsonObject.getString("bannerId");
			if(!jsonObject.isNull("productDescription")) 					productDescription= jsonObject.getString("productDescription");
			if(!jsonObject.isNull("productUrl")) 							productUrl= jsonObject.getString("productUrl");
			if(!jsonObject.isNull("productUpc")) 							productUpc= jsonObject.getString("productUpc");
			if(!jsonObject.isNull("productUnitOfMeasure")) 					productUnitOfMeasure= jsonObject.getString("productUnitOfMeasure");
			if(!jsonObject.isNull("productPrice")) 							productPrice= jsonObject.getDouble("productPrice");
			if(!jsonObject.isNull("adUnitUsageData")) 						adUnitUsageData= new AdUnitUsageData(jsonObject.getJSONObject("adUnitUsageData"));
			if(!jsonObject.isNull("adUnitContentType")) 					adUnitContentType= new PDNAdUnitContentType(jsonObject.getJSONObject("adUnitContentType"));
			if(!jsonObject.isNull("isCoupon")) 	    						isCoupon = jsonObject.getBoolean("isCoupon");
			if(!jsonObject.isNull("couponSourceId")) 						couponSourceID = jsonObject.getInt("couponSourceId");	    						
			// An empty couponId is normalized to null, so getCouponID returns null both for "" and
			// for a missing key.
			if(!jsonObject.isNull("couponId")) {
				couponID = jsonObject.getString("couponId");
				if(couponID.length() == 0){
					couponID = null;
				}
			}
			
			if(!jsonObject.isNull("couponDetails")){
				couponInfo = new PDNCouponInfo(jsonObject.getJSONObject("couponDetails"));
			}
			// AdSourceType.getEnum turns the numeric sourceId into the enum; without that key the
			// source is pinned to AdSourcePDN.
			if(!jsonObject.isNull("sourceId")){
				source =  AdSourceType.getEnum(jsonObject.getInt("sourceId"));
			}else{
				source =  AdSourceType.AdSourcePDN;
			}
			if(!jsonObject.isNull("sourceTypeId")){
				sourceTypeId = jsonObject.getString("sourceTypeId");
			}
			if(!jsonObject.isNull("sourceZoneId")){
				sourceZoneId = jsonObject.getString("sourceZoneId");
			}

		}catch(JSONException jsonEx){
			// Only the message text survives; the original JSONException is not attached as the
			// cause.
			throw new RuntimeException("Error in ListItemObj constructor :"+jsonEx.getMessage());
		}
		catch (Exception e) {
			// Reached for non-JSON failures, including the RuntimeException that AdUnitUsageData
			// throws for its own JSON errors, which therefore is logged here as well.
			Logger.log("PDNAdUnitInfo.constructor parsing from JSON error: "+e.getMessage());
			throw e;
		}
	}

	public String getImageContent() {
		return imageContent;
	}
	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * Decodes imageContent on the first call and returns the same cached array afterwards.
	 * setImageContent does not clear the cache, so the bytes reflect the content held at the first
	 * call.
	 */
	public byte[] getImageContentByte() {
		if(null == imageContentByte){
			imageContentByte = Base64.decode(imageContent);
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
	 * False for both null and "", true for any other string.
	 */
	public boolean hasClickAdUnitId() {
		if((null == clickAdUnitId) || clickAdUnitId.isEmpty()){
			return false;
		}
		return true;
	}
	/**
	 * True when at least one of clickAdUnitId or url is non-empty. For example, clickAdUnitId null
	 * with url "x" gives true, and both null or empty gives false.
	 */
	public boolean isShowableOnDetails(){
		return  !(((null == clickAdUnitId) || clickAdUnitId.isEmpty()) &&
				((url == null) || url.isEmpty()));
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
	
	public PDNAdUnitContentType getAdUnitContentType() {
		return adUnitContentType;
	}

	public void setAdUnitContentType(PDNAdUnitContentType adUnitContentType) {
		this.adUnitContentType = adUnitContentType;
	}
	
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	
	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public String getProductUpc() {
		return productUpc;
	}

	public void setProductUpc(String productUpc) {
		this.productUpc = productUpc;
	}

	public String getProductUnitOfMeasure() {
		return productUnitOfMeasure;
	}

	public void setProductUnitOfMeasure(String productUnitOfMeasure) {
		this.productUnitOfMeasure = productUnitOfMeasure;
	}
	
	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}
	
	public PDNCouponInfo getCouponInfo() {
		return couponInfo;
	}

	public void setCouponInfo(PDNCouponInfo couponInfo) {
		this.couponInfo = couponInfo;
	}
	
	public boolean isCoupon() {
		return isCoupon;
	}

	public void setCoupon(boolean isCoupon) {
		this.isCoupon = isCoupon;
	}

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	public int getCouponSourceID() {
		return couponSourceID;
	}

	public void setCouponSourceID(int couponSourceID) {
		this.couponSourceID = couponSourceID;
	}

	/**
	 * Tracking data for the ad: single impression, click and action URLs plus lists of AdUsagePDN
	 * entries for each. As a non-static inner class, each instance is tied to an enclosing
	 * PDNAdUnitInfo.
	 */
	public class AdUnitUsageData implements Serializable{
		private static final long serialVersionUID = -774513613730127131L;

		/**
		 * The object must be non-null, because isNull is called on it directly; the outer
		 * constructor only calls this when the key is present. JSON errors become
		 * RuntimeException; other exceptions are logged and rethrown.
		 */
		public AdUnitUsageData(JSONObject jsonObject) throws Exception{
			try{
				if(!jsonObject.isNull("impressionUrl")) 						impressionUrl= jsonObject.getString("impressionUrl");
				if(!jsonObject.isNull("clickUrl")) 								clickUrl= jsonObject.getString("clickUrl");
				if(!jsonObject.isNull("actionUrl")) 							actionUrl= jsonObject.getString("actionUrl");
								
				// The three lists are always created, so after JSON construction the getters
				// return empty lists rather than null when a key is absent.
				impressionUrls = new ArrayList<AdUsagePDN>();
				clickUrls = new ArrayList<AdUsagePDN>();
				actionUrls = new ArrayList<AdUsagePDN>();
				
				JSONArray jsonArr;
				JSONObject obj;
				AdUsagePDN iobj;
				
				if(!jsonObject.isNull("impressionUrls")){
					jsonArr = jsonObject.getJSONArray("impressionUrls");
					
					// Every element must be a JSON object, otherwise getJSONObject throws. Entries
					// keep the array's order.
					for(int i=0; i < jsonArr.length(); i++) {
						
						obj = jsonArr.getJSONObject(i);
						iobj = new AdUsagePDN(obj);
						
						impressionUrls.add(iobj);
					}
				}
				if(!jsonObject.isNull("clickUrls")){
					jsonArr = jsonObject.getJSONArray("clickUrls");
					
					for(int i=0; i < jsonArr.length(); i++) {
						
						obj = jsonArr.getJSONObject(i);
						iobj = new AdUsagePDN(obj);
						
						clickUrls.add(iobj);
					}
				}
				if(!jsonObject.isNull("actionUrls")){
					jsonArr = jsonObject.getJSONArray("actionUrls");
					
					for(int i=0; i < jsonArr.length(); i++) {
						
						obj = jsonArr.getJSONObject(i);
						iobj = new AdUsagePDN(obj);
						
						actionUrls.add(iobj);
					}
				}

			}catch(JSONException jsonEx){
				// This RuntimeException is caught by the outer constructor's generic catch, which
				// logs it and rethrows it.
				throw new RuntimeException("Error in PDNAdUnitInfo constructor :"+jsonEx.getMessage());
			}
			catch (Exception e) {
				Logger.log("PDNAdUnitInfo.constructor parsing from JSON error: "+e.getMessage());
				throw e;
			}
		}

		private String impressionUrl;
		private String clickUrl;
		private String actionUrl;
		private ArrayList<AdUsagePDN> impressionUrls;
		private ArrayList<AdUsagePDN> clickUrls;
		private ArrayList<AdUsagePDN> actionUrls;
		
		public ArrayList<AdUsagePDN> getImpressionUrls() {
			return impressionUrls;
		}

		public void setImpressionUrls(ArrayList<AdUsagePDN> impressionUrls) {
			this.impressionUrls = impressionUrls;
		}

		public ArrayList<AdUsagePDN> getClickUrls() {
			return clickUrls;
		}

		public void setClickUrls(ArrayList<AdUsagePDN> clickUrls) {
			this.clickUrls = clickUrls;
		}

		public ArrayList<AdUsagePDN> getActionUrls() {
			return actionUrls;
		}

		public void setActionUrls(ArrayList<AdUsagePDN> actionUrls) {
			this.actionUrls = actionUrls;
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

	public AdSourceType getSourceType() {
		return source;
	}

	public void setSource(AdSourceType source) {
		this.source = source;
	}

	public String getSourceTypeId() {
		return sourceTypeId;
	}

	public void setSourceTypeId(String sourceTypeId) {
		this.sourceTypeId = sourceTypeId;
	}

	public String getSourceZoneId() {
		return sourceZoneId;
	}

	public void setSourceZoneId(String sourceZoneId) {
		this.sourceZoneId = sourceZoneId;
	}

	/**
	 * Requires adUnitContentType to be set, since getZoneName is called on it without a check.
	 * Only the exact zone name "InList" counts as textual.
	 */
	public boolean isTextualAdd() {
		return ("InList".equals(adUnitContentType.getZoneName()));
	}

	/**
	 * Exact complement of isTextualAdd: any zone name other than "InList", including null, counts
	 * as graphical.
	 */
	public boolean isGraphicalAdd() {
		return (!"InList".equals(adUnitContentType.getZoneName()));
	}
	/**
	 * Requires adUnitUsageData to be set. It is true when the action URL list holds at least one
	 * entry, for example one element in "actionUrls".
	 */
	public boolean hasAddAction() {
		return (adUnitUsageData.getActionUrls() != null && adUnitUsageData.getActionUrls().size() > 0);
	}

	public boolean hasShopperItemName() {
		return (getShopperItemName() != null && !getShopperItemName().isEmpty());
	}

	/**
	 * For example, couponSourceId 201 yields the FDA/USDA alerts type and 301 the service message
	 * type.
	 */
	public PDNAdType getAdType() {
		if(couponSourceID == SERVER_AD_ID) {
			return PDNAdType.PDNAdTypeOfferOrCoupon;
		} else if(couponSourceID == SERVER_FDA_ALERT_ID) {
			return PDNAdType.PDNAdTypeFDAOrUSDAAlerts;
		} else if(couponSourceID == SERVER_SERVICE_ID) {
			return PDNAdType.PDNAdTypeServiceMessage;
		} else {
			// Unknown ids, and 0 when the JSON had no couponSourceId, are treated as offers or
			// coupons, the same result as id 101.
			return PDNAdType.PDNAdTypeOfferOrCoupon;
		}
	}
}
