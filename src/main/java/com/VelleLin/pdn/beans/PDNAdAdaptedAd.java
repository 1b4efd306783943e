package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.AdAdaptedEventObjectType;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.enums.ScreenOrientation;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNARTransactionQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted ad bean class. Holds ad information. Called for each ad from AdAdaptedZone class.  <br><br>
 */

public class PDNAdAdaptedAd extends PDNAdUnitBase implements Serializable {
	/** Serial Version UID. */
	private static final long serialVersionUID = 6432189349892732182L;

	/** AD id */
    private String adId;
   
    /** Zone id */
    private String zoneId;
    
    /** ImpressionID */
    private String impressionId;
    
    /** Refresh time */
    private int refreshTime;
    
    /** Ad type */
    private String adType;
    
    /** Action type */
    private String actionType = "p";
    
    /** Action path */
    private String actionPath;
    
    /** Hide after interaction flag */
    private boolean hideAfterInteraction;
    
    /** List of AdAdaptedStandardImage */
    private ArrayList<PDNAdAdaptedImage> standardImages;
    
    /** List of AdAdaptedRetinaImage */
    private ArrayList<PDNAdAdaptedImage> retinaImages;
    
    /** Payload */
    private PDNAdAdaptedPayload payload;
    
    /** Ad unit usage bean */
    private PDNAdUnitInfo.AdUnitUsageData adUnitUsageData = null;
    
    /** Session ID */
    private String sessionId;
    
    
     /**
     * Constructor.
     */
	 public PDNAdAdaptedAd(JSONObject jsonObject) throws Exception {
		// A JSONException from any field, image or payload is rethrown as an unchecked exception
		// that carries only its message. Any other exception is logged and rethrown unchanged.
		try {
			
		    // Both image lists start empty rather than null, so an ad whose JSON has no "images"
		    // still returns empty lists.
		    standardImages = new ArrayList<PDNAdAdaptedImage>();
		    retinaImages = new ArrayList<PDNAdAdaptedImage>();
		    
		    // A key that is absent or holds JSON null leaves its field at the default: null for
		    // strings, 0 for refreshTime, "p" for actionType and false for the hide flag.
		    if( !jsonObject.isNull("ad_id") )
		    	adId = jsonObject.getString("ad_id");
		    if( !jsonObject.isNull("zone") )
		    	zoneId = jsonObject.getString("zone");
		    if( !jsonObject.isNull("impression_id") )
		    	impressionId = jsonObject.getString("impression_id");
		    if( !jsonObject.isNull("refresh_time") )
		    	refreshTime = jsonObject.getInt("refresh_time");
		    if( !jsonObject.isNull("ad_type") )
		    	adType = jsonObject.getString("ad_type");
		    if( !jsonObject.isNull("act_type") )
		    	actionType = jsonObject.getString("act_type");
		    if( !jsonObject.isNull("act_path") )
		    	actionPath = jsonObject.getString("act_path");
		    if( !jsonObject.isNull("hide_after_interaction") )
		    {
		    	// The flag may arrive as a boolean or as a number. Any number above zero counts as
		    	// true, so 1 gives true while 0 or -1 give false.
		    	try {
		    		hideAfterInteraction = jsonObject.getBoolean("hide_after_interaction");
		    	}
		    	catch (JSONException e)
		    	{ // the case when 0 or 1 is being returned
			    // If the value is neither a boolean nor a number, getInt throws. The outer catch
			    // then turns that into a RuntimeException and the whole ad fails.
			    hideAfterInteraction = jsonObject.getInt("hide_after_interaction") > 0;
		    	}
		    }
		    if( !jsonObject.isNull("images") )
		    {
		    	JSONObject jsonObject2 = jsonObject.getJSONObject("images");
		    	if( !jsonObject2.isNull("standard") )
		    	{
		    		JSONArray jsonStandardImages = jsonObject2.getJSONArray("standard");
				    // Images keep their JSON array order, and getMostSuitableImage depends on that
				    // order.
				    for(int i = 0; i < jsonStandardImages.length(); i++ )
			    		standardImages.add(new PDNAdAdaptedImage(jsonStandardImages.getJSONObject(i)));
		    	}
		    	if( !jsonObject2.isNull("retina") )
		    	{
		    		JSONArray jsonRetinaImages = jsonObject2.getJSONArray("retina");
				    for(int i = 0; i < jsonRetinaImages.length(); i++ )
				    	retinaImages.add(new PDNAdAdaptedImage(jsonRetinaImages.getJSONObject(i)));
		    	}
		    }
		    // Without "payload" the payload stays null, and the item name and add-to-list info
		    // fall back to their empty forms.
		    if( !jsonObject.isNull("payload") )
		    {
		    	payload = new PDNAdAdaptedPayload(jsonObject.getJSONObject("payload"));
		    }
		    
		} 
		catch (JSONException e) {
			throw new RuntimeException("Error in AdAdaptedAd constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedAd.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Get ad id.
	 * @return String
	 */
	public String getAdId() {
		return adId;
	}
	
	/**
	 * Set ad id.
	 * @param adId String
	 */
	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * Get zone id.
	 * @return String
	 */
	@Override
	public String getZoneId() {
		return zoneId;
	}
	
	/**
	 * Set zone id.
	 * @param zoneId String
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * Get impression id.
	 * @return String
	 */
	public String getImpressionId() {
		return impressionId;
	}
	
	/**
	 * Set impression id.
	 * @param impressionId String
	 */
	public void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}

	/**
	 * Get refresh time.
	 * @return int
	 */
	public int getRefreshTime() {
		return refreshTime;
	}
	
	/**
	 * Set refresh time.
	 * @param refreshTime int
	 */
	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * Get ad type.
	 * @return String
	 */
	public String getAdType() {
		return adType;
	}
	
	/**
	 * Set ad type.
	 * @param adType String
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * Get action type.
	 * @return String
	 */
	public String getActionType() {
		return actionType;
	}
	
	/**
	 * Set action type.
	 * @param actionType String
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * Get action path.
	 * @return String
	 */
	public String getActionPath() {
		return actionPath;
	}
	
	/**
	 * Set action path
	 * @param actionPath String
	 */
	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}

	/**
	 * Get hide after interaction flag.
	 * @return boolean
	 */
	public boolean isHideAfterInteraction() {
		return hideAfterInteraction;
	}
	
	/**
	 * Set the hide after interaction flag.
	 * @param hideAfterInteraction
	 */
	public void setHideAfterInteraction(boolean hideAfterInteraction) {
		this.hideAfterInteraction = hideAfterInteraction;
	}

	@Override
	public AdSourceType getAdSourceType() {
		return AdSourceType.AdSourceAdAdapted;
	}
	
	/**
	 * Get standard sized images.
	 * 
	 * @return ArrayList<AdAdaptedStandardImage>
	 */
	public ArrayList<PDNAdAdaptedImage> getStandardImages() {
		return standardImages;
	}

	/**
	 * Set standard sized images.
	 * 
	 * @param standardImages ArrayList<AdAdaptedStandardImage>
	 */
	public void setStandardImages(ArrayList<PDNAdAdaptedImage> standardImages) {
		this.standardImages = standardImages;
	}

	/**
	 * Get retina sized images.
	 * 
	 * @return ArrayList<AdAdaptedRetinaImage>
	 */
	public ArrayList<PDNAdAdaptedImage> getRetinaImages() {
		return retinaImages;
	}

	/**
	 * Set retina sized images.
	 * 
	 * @param retinaImages ArrayList<AdAdaptedRetinaImage>
	 */
	public void setRetinaImages(ArrayList<PDNAdAdaptedImage> retinaImages) {
		this.retinaImages = retinaImages;
	}
	
	/**
	 * Returns the last non-null portrait image in list order, not the first. Landscape images are
	 * never returned. The result is null for a null or empty list, or when no portrait image
	 * exists.
	 */
	private PDNAdAdaptedImage getMostSuitableImage( ArrayList<PDNAdAdaptedImage> aImages )
	{
		PDNAdAdaptedImage result = null;
		if( aImages != null )
		{
			for(Iterator<PDNAdAdaptedImage> it= aImages.iterator(); it.hasNext() ; )
			{
				PDNAdAdaptedImage image = it.next();
				if( image != null && image.getOrientation() == ScreenOrientation.PORTRAIT )	// we prefer portrait orientation image
					result = image;
			}
		}
		return result;
	}
	
	/**
	 * protected String getImageUrl()
	 * <p/>
	 * gets image url
	 */
	@Override
	protected String getImageUrl()
	{
		// default image
		PDNAdAdaptedImage mostSuitableImage = getMostSuitableImage(retinaImages);
		// Retina images are tried first. Standard images are used only when retina has no portrait
		// image or its URL is null. The result can still be null when the standard list has no
		// usable image.
		if( mostSuitableImage == null || mostSuitableImage.getUrl() == null )
			mostSuitableImage = getMostSuitableImage(standardImages);
		
		if(mostSuitableImage != null)
			return mostSuitableImage.getUrl();
		
		return null;
	}
	
	/**
	 * Fire impression event.
	 */
	@Override
	public void trackImpression() {
		// The impression is reported at most once per object. The flag is set whether or not PDN
		// usage data was attached.
		if (!isTrackedImpression) {
			if (adUnitUsageData != null ) reportPDNImpression(adUnitUsageData.getImpressionUrls());
			reportAdAdaptedImpression(AdAdaptedEventObjectType.IMPRESSION);
		}
		isTrackedImpression = true;
	}

	/**
	 * Fire click event.
	 */
	@Override
	public void trackClick() {
		// Clicks are not deduplicated, and each call queues events again. Click and conversion
		// both send INTERACTION; they differ only in which PDN URL list is queued.
		if (adUnitUsageData != null ) reportPDNImpression(adUnitUsageData.getClickUrls());
		reportAdAdaptedImpression(AdAdaptedEventObjectType.INTERACTION);
	}

	/**
	 * Fire conversion event.
	 */
	@Override
	public void trackConversion() {
		if (adUnitUsageData != null ) reportPDNImpression(adUnitUsageData.getActionUrls());
		reportAdAdaptedImpression(AdAdaptedEventObjectType.INTERACTION);
	}

	/**
	 * Report PDN event.
	 * @param whichUrls ArrayList<AdUsagePDN>
	 */
	private void reportPDNImpression(ArrayList<AdUsagePDN> whichUrls) {
		// A null or empty URL list queues nothing.
		if (whichUrls != null && whichUrls.size() > 0) {
			PDNARTransactionQueue.getInstance().addAdUsage(whichUrls);
		}
	}

	/**
	 * Report Ad Adapted event.
	 * @param aEventType AdAdaptedEventObjectType
	 */
	private void reportAdAdaptedImpression(AdAdaptedEventObjectType aEventType) {

		// Each call builds a new record from the current field values. The constructor never sets
		// sessionId, so it stays null until setSessionId is called.
		AdUsageAdAdapted usage = new AdUsageAdAdapted();
		
		usage.setSessionId(sessionId);
		usage.setAdId(adId);
		usage.setImpressionId(impressionId);
		usage.setEventType(aEventType);

		PDNARTransactionQueue.getInstance().addAdUsage(usage);
	}
	
	/**
	 * Has add to list capabilities.
	 * @return boolean
	 */
	@Override
	public boolean hasAddAction() {
		// Add-to-list is offered only when the first rich list item has a non-blank title.
		return hasItemName();
	}
	
	/**
	 * Has item name.
	 * @return boolean
	 */
	@Override
	public boolean hasItemName() {
		String itemName = getItemName();
		// A title made only of whitespace counts as missing.
		return itemName != null && !itemName.trim().equals("");
	}
	
	@Override
	public byte[] getImageContentByte() {
		// This ad holds no image bytes; the image is reached through getImageUrl.
		return null;
	}
	
	/**
	 * The popup URL is the raw "act_path" value and may be null.
	 */
	@Override
	public String getPopupUrl() {
		return actionPath;
	}

	@Override
	public PDNAddToListInfo getPDNAddToListInfo() {
		// With a rich list item, title, description and image come from it and may be null.
		// Without one, title and description are empty strings and the image comes from
		// getImageUrl.
		PDNAdAdaptedRichListItem richListItem = getItemDescription();
		if(richListItem != null) {
			return new PDNAddToListInfo(
					richListItem.getProductTitle(), 
					richListItem.getProductDescription(), 
					richListItem.getProductImage(), 
					"",
					"", 
					0.0, null, "", null);
		} else {
			return new PDNAddToListInfo("", "", getImageUrl(), "", "", 0.0, null, "", null);
		}
	}

	@Override
	public String getBannerId() {
		// The banner id is the same value as the ad id.
		return adId;
	}
	
	@Override
	public String getItemName() {
		PDNAdAdaptedRichListItem richListItem = getItemDescription();
		return richListItem != null ? richListItem.getProductTitle() : null;
	}

	@Override
	public ArrayList<AdUsagePDN> getActionUrl() {
		// Returns null when no usage data has been attached.
		return adUnitUsageData != null ? adUnitUsageData.getActionUrls() : null;
	}

	public PDNAdUnitInfo.AdUnitUsageData getAdUnitUsageData() {
		return adUnitUsageData;
	}

	public void setAdUnitUsageData(PDNAdUnitInfo.AdUnitUsageData adUnitUsageData) {
		this.adUnitUsageData = adUnitUsageData;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private PDNAdAdaptedRichListItem getItemDescription() {
		// Only the first rich list item is used; any further items are ignored here.
		return payload != null ? payload.getRichListItem(0) : null;
	}
}
