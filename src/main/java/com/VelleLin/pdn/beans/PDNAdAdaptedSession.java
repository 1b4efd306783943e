package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted root bean class.  <br><br>
 */

public class PDNAdAdaptedSession implements Serializable {
	
	/** Serial Version UID. */
	private static final long serialVersionUID = 362178328924743285L;
	
	/** List of zones */
	private ArrayList<PDNAdAdaptedZone> zones;
	
    /** Active Campaign flag */
    private boolean activeCampaigns;
	
	/** Session ID */
	private String sessionId;
	
	/** Polling interval */
	private int pollingIntervalMs;

	/** Session expiring */
	private long sessionExpiresAt;
	
	/**
     * Constructor.
     */
	public PDNAdAdaptedSession(JSONObject jsonObject) throws Exception {
		// A key that is absent or holds JSON null keeps its default: null session id, false for
		// active campaigns, and 0 for both the interval and the expiry.
		try {
			
			zones = new ArrayList<PDNAdAdaptedZone>();
			if( !jsonObject.isNull("session_id") )
		    	sessionId = jsonObject.getString("session_id");
			
			// Unlike "hide_after_interaction" on ads, there is no numeric fallback here. A value
			// of 0 or 1 fails the whole session.
			if( !jsonObject.isNull("active_campaigns") )
		    	activeCampaigns = jsonObject.getBoolean("active_campaigns");
			
			if( !jsonObject.isNull("polling_interval_ms") )
				pollingIntervalMs = jsonObject.getInt("polling_interval_ms");
			
			// The expiry is stored exactly as received, with no unit conversion.
			if( !jsonObject.isNull("session_expires_at") )
				sessionExpiresAt = jsonObject.getLong("session_expires_at");
			
			if( !jsonObject.isNull("zones") )
		    {
		    	// "zones" is read as an object keyed by name, not as an array. optJSONObject
		    	// yields null for any other type, which leaves the list empty instead of failing.
		    	JSONObject jsonZones = jsonObject.optJSONObject("zones");
		    	if(jsonZones != null) {
		    		// JSONObject key order is not guaranteed, so zone order may differ from the
		    		// JSON. The keys themselves are not kept, and entries whose values are not
		    		// objects are skipped.
		    		Iterator<?> keys = jsonZones.keys();
		    		while (keys.hasNext()) {
		    			Object obj = jsonZones.get((String) keys.next());
		    			if (obj instanceof JSONObject) {
		    				JSONObject zone = (JSONObject) obj;
		    				zones.add(new PDNAdAdaptedZone(zone));
		    			}
		    		}
		    	}
		    }
		} catch (JSONException e) {
			throw new RuntimeException("Error in AdAdaptedSession constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedSession.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Get session ID.
	 * @return String
	 */
	public String getSessionId() {
		return sessionId;
	}
	
	/**
	 * Set session ID.
	 * @param sessionId String
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Get active campaign 
	 * @return boolean
	 */
	public boolean isActiveCampaigns() {
		return activeCampaigns;
	}
	
	/**
	 * Set active campaign 
	 * @param activeCampaigns boolean
	 */
	public void setActiveCampaigns(boolean activeCampaigns) {
		this.activeCampaigns = activeCampaigns;
	}

	/**
	 * Get polling interval ms 
	 * @return int
	 */
	public int getPollingIntervalMs() {
		return pollingIntervalMs;
	}
	
	/**
	 * Set polling interval ms 
	 * @param pollingIntervalMs int
	 */
	public void setPollingIntervalMs(int pollingIntervalMs) {
		this.pollingIntervalMs = pollingIntervalMs;
	}
	
	/**
	 * Get session expire time 
	 * @return long
	 */
	public long getSessionExpiresAt() {
		return sessionExpiresAt;
	}
	
	/**
	 * Set session expire time 
	 * @param sessionExpiresAt long
	 */
	public void setSessionExpiresAt(long sessionExpiresAt) {
		this.sessionExpiresAt = sessionExpiresAt;
	}
	
	/**
	 * Get zones 
	 * @return ArrayList<AdAdaptedZone>
	 */
	public ArrayList<PDNAdAdaptedZone> getZones() {
		return zones;
	}

	/**
	 * Set zones ArrayList<AdAdaptedZone>
	 */
	public void setZones(ArrayList<PDNAdAdaptedZone> zones) {
		this.zones = zones;
	}
}
