package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.ScreenOrientation;
import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted image bean class. Holds one image of an ad. Called for each standard and retina image from AdAdaptedAd class.  <br><br>
 */

public class PDNAdAdaptedImage implements Serializable {
	/** Serial Version UID. */
	private static final long serialVersionUID = 2871346590238471725L;

	/** Image url */
	private String url;

	/** Image orientation */
	private ScreenOrientation orientation;

	/**
	 * Constructor.
	 */
	public PDNAdAdaptedImage(JSONObject jsonObject) throws Exception {
		try {
			if( !jsonObject.isNull("url") )
				url = jsonObject.getString("url");
			if( !jsonObject.isNull("orientation") )
				orientation = ScreenOrientation.getEnum(jsonObject.getString("orientation"));
		}
		catch (JSONException e) {
			throw new RuntimeException("Error in AdAdaptedImage constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedImage.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
	}

	public String getUrl() {
		return url;
	}

	public ScreenOrientation getOrientation() {
		return orientation;
	}
}
