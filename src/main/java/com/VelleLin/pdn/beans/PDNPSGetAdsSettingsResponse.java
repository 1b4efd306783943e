/*
 * Parses an ad settings reply into a style map, a display time and the raw reply text. A null
 * reply leaves all three at null, null and 0.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.JsonUtils;
import com.VelleLin.pdn.common.Logger;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNPSGetAdsSettingsResponse
{
	private String adStylesServer;
	public String getAdStylesServer()
	{
		return adStylesServer;
	}

	private Hashtable<String, Integer> adStyleSettings;
	public Hashtable<String, Integer> getAdStyleSettings()
	{
		return adStyleSettings;
	}

	private int adDisplayTime;
	public int getAdDisplayTime()
	{
		return adDisplayTime;
	}

	public PDNPSGetAdsSettingsResponse(JSONObject result) throws Exception
	{
		this.adStylesServer = null;
		this.adStyleSettings = null;
		this.adDisplayTime = 0;

		if (result != null)
		{
			try
	        {
				// has() is true for a key that holds JSON null; getJSONObject then throws a
				// JSONException, which the catch turns into a RuntimeException.
				if (result.has("adStyleSettings"))
				{
					this.adStyleSettings = JsonUtils.jsonToMap(result.getJSONObject("adStyleSettings")) ;
				}

				if (result.has("adDisplayTime"))
				{
					// adDisplayTime stays 0 when the key is absent.
					this.adDisplayTime = result.getInt("adDisplayTime");
				}

				// Stores the whole reply as JSON text. It is set only after both optional fields
				// parsed without error.
				this.adStylesServer = result.toString();
	        }
			catch (JSONException e)
	        {
	            throw new RuntimeException("Error in PDNPSGetAdsSettingsResponse constructor :" + e.getMessage());
	        }
	        catch (Exception e)
	        {
	            Logger.log("PDNPSGetAdsSettingsResponse.constructor parsing from JSON error: " + e.getMessage());
	            throw e;
	        }
		}
	}
}
