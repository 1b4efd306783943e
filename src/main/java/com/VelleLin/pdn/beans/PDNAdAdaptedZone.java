package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted zone bean class. Holds zone information. Called for each zone from AdAdaptedSession class.  <br><br>
 */

public class PDNAdAdaptedZone implements Serializable {
	/** Serial Version UID. */
	private static final long serialVersionUID = 728451288432732174L;
	
	/** List of AdAdaptedAd */
	private ArrayList<PDNAdAdaptedAd> ads;
	
	/** List of AdAdaptedAd */
	private ArrayList<PDNAdAdaptedAd> timeline;
	
	/** Height of the ad zone in portrait mode */
	private String portZoneHeight;
	
	/** Width of the ad zone in portrait mode */
	private String portZoneWidth;
	
	/** Height of the ad zone in landscape mode */
	private String landZoneHeight;
	
	/** Width of the ad zone in landscape mode */
	private String landZoneWidth;
	
	/**
     * Constructor.
     */
	public PDNAdAdaptedZone(JSONObject jsonObject) throws Exception {
		try {
			// Both lists start empty. The timeline is never filled from JSON, only through
			// setTimeline.
			ads = new ArrayList<PDNAdAdaptedAd>();
			timeline = new ArrayList<PDNAdAdaptedAd>();
			
			// Zone sizes are kept as the raw strings received, with no parsing. Absent keys leave
			// them null.
			if( !jsonObject.isNull("port_zone_height") )
		    	portZoneHeight = jsonObject.getString("port_zone_height");
			if( !jsonObject.isNull("port_zone_width") )
		    	portZoneWidth = jsonObject.getString("port_zone_width");
			if( !jsonObject.isNull("land_zone_height") )
		    	landZoneHeight = jsonObject.getString("land_zone_height");
			if( !jsonObject.isNull("land_zone_width") )
		    	landZoneWidth = jsonObject.getString("land_zone_width");
			
			if( !jsonObject.isNull("ads") )
		    {
		    	// getJSONArray throws if "ads" is not an array, and each element must be an
		    	// object. Either failure aborts this zone and, through it, the session.
		    	JSONArray jsonAds = jsonObject.getJSONArray("ads");
			    for(int i = 0; i < jsonAds.length(); i++ )
			    {
			    	JSONObject temp = jsonAds.getJSONObject(i);
			    	// Ads keep their array order. A failing ad arrives here already unchecked, so
			    	// it is logged again and rethrown.
			    	ads.add(new PDNAdAdaptedAd(temp));
			    }
		    }
		} 
		catch (JSONException e) {
			throw new RuntimeException("Error in AdAdaptedZone constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedZone.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Get ads.
	 * @return ArrayList<AdAdaptedAd>
	 */
	public ArrayList<PDNAdAdaptedAd> getAds() {
		return ads;
	}
	
	/**
	 * Set ads.
	 * @param ads ArrayList<AdAdaptedAd>
	 */
	public void setAds(ArrayList<PDNAdAdaptedAd> ads) {
		this.ads = ads;
	}
	
	/**
	 * Get timeline.
	 * @return ArrayList<AdAdaptedAd>
	 */
	public ArrayList<PDNAdAdaptedAd> getTimeline() {
		return timeline;
	}
	
	/**
	 * Set timeline.
	 * @param timeline ArrayList<AdAdaptedAd>
	 */
	public void setTimeline(ArrayList<PDNAdAdaptedAd> timeline) {
		this.timeline = timeline;
	}
	
	/**
	 * Get zone height in portrait mode.
	 * @return String
	 */
	public String getPortZoneHeight() {
		return portZoneHeight;
	}
	
	/**
	 * Set zone height in portrait mode.
	 * @param portZoneHeight String
	 */
	public void setPortZoneHeight(String portZoneHeight) {
		this.portZoneHeight = portZoneHeight;
	}
	
	/**
	 * Get zone width in portrait mode.
	 * @return String
	 */
	public String getPortZoneWidth() {
		return portZoneWidth;
	}
	
	/**
	 * Set zone width in portrait mode.
	 * @param portZoneWidth String
	 */
	public void setPortZoneWidth(String portZoneWidth) {
		this.portZoneWidth = portZoneWidth;
	}
	
	/**
	 * Get zone height in landscape mode.
	 * @return String
	 */
	public String getLandZoneHeight() {
		return landZoneHeight;
	}
	
	/**
	 * Set zone height in landscape mode.
	 * @param landZoneHeight String
	 */
	public void setLandZoneHeight(String landZoneHeight) {
		this.landZoneHeight = landZoneHeight;
	}
	
	/**
	 * Get zone width in landscape mode.
	 * @return String
	 */
	public String getLandZoneWidth() {
		return landZoneWidth;
	}
	
	/**
	 * Set zone width in landscape mode.
	 * @param landZoneWidth String
	 */
	public void setLandZoneWidth(String landZoneWidth) {
		this.landZoneWidth = landZoneWidth;
	}
	
}
