/*
 * Supplies the product name and release version that identify the client app, as a JSON object
 * with the keys product and version.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.utils.ShopperUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientApplication {
	public static String applicationVersion = "android_standard";
	/**
	 * Evaluated once, when the class is first initialized, from the context ShopperApp returns at
	 * that moment; later calls to getInJSON reuse the same value.
	 */
	public static String applicationRelease = ShopperUtilities.getVersionName(ShopperApp.getContext());
	
	public ClientApplication() {}
	
	public static JSONObject getInJSON() {
		JSONObject clientApplicationJSON = new JSONObject();
		try {
			clientApplicationJSON.put("product", applicationVersion);
			clientApplicationJSON.put("version", applicationRelease);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return clientApplicationJSON;
	}
}
