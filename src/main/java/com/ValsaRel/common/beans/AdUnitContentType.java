/*
 * Holds an ad zone name together with the screen width and height it applies to, and converts it
 * to and from a JSON object with the keys zoneName, screenWidth and screenHeight. The no-argument
 * and zone-name constructors take the dimensions from DeviceInfoDetails, while the JSON
 * constructor takes them only from the JSON. A JSON object without screenWidth therefore leaves
 * that field at 0 rather than at the device width.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.utils.DeviceInfoDetails;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitContentType implements Serializable {
	private static final long serialVersionUID = 7214255759964750084L;

	private String zoneName;	
	private int screenWidth;
	private int screenHeight;
	
	public AdUnitContentType() {
		this.screenWidth = DeviceInfoDetails.definedDisplayWidth;
		this.screenHeight = DeviceInfoDetails.definedDisplayHeight;
	}
	
	public AdUnitContentType(String zoneName) {
		this.zoneName = zoneName;
		this.screenWidth = DeviceInfoDetails.definedDisplayWidth;
		this.screenHeight = DeviceInfoDetails.definedDisplayHeight;
	}
	
	/**
	 * Each key is read only when present and not JSON null, so absent keys leave zoneName null and
	 * the sizes 0. A JSONException, such as a non-numeric screenWidth, is rethrown as a
	 * RuntimeException; any other exception, for example from a null argument, is logged and
	 * rethrown unchanged.
	 */
	public AdUnitContentType(JSONObject adUnitContentTypeJSON) throws Exception {
		try {
			if (!adUnitContentTypeJSON.isNull("zoneName"))
				this.zoneName = adUnitContentTypeJSON.getString("zoneName");
			if (!adUnitContentTypeJSON.isNull("screenWidth"))
				this.screenWidth = adUnitContentTypeJSON.getInt("screenWidth");
			if (!adUnitContentTypeJSON.isNull("screenHeight"))
				this.screenHeight = adUnitContentTypeJSON.getInt("screenHeight");
		} catch(JSONException e) {
			throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
		} catch (Exception e) {
			Logger.log("ERROR in AdUnitUsageData.constructor parsing from JSON : "+e.getMessage(), 1);
			throw e;
		}
	}	
	
	/**
	 * JSONObject.put drops a key whose value is null, so a null zoneName yields an object with
	 * only the two sizes; a JSONException is printed and the partly filled object is still
	 * returned.
	 */
	public JSONObject toJSON() {
		JSONObject returnJSON = new JSONObject();
		
		try {
			returnJSON.put("zoneName", this.zoneName);
			returnJSON.put("screenWidth", this.screenWidth);
			returnJSON.put("screenHeight", this.screenHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnJSON;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}	
	

}
