/*
 * Builds a GetAdsSettingsV2 call that fetches ad settings for an ad-unit content type, a device
 * and optional ad styles. getHashParams gathers the advertising id, client-application JSON,
 * partner id, device JSON and content type, and parses the styles string into a nested object. The
 * result is sent as the single "args" entry to the ads service.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNGetAdsSettingsRequest implements BaseRequest {

	private static final String requestName = "GetAdsSettingsV2";
	
	private Context context = null;
	
	private DeviceInfo deviceInfo;
	
	private PDNAdUnitContentType adUnitContentType;
	
	/**
	 * Holds a JSON object as text, or null.
	 */
	private String adStyles;

	public PDNGetAdsSettingsRequest(Context pContext, 
			PDNAdUnitContentType pAdUnitContentType,
			DeviceInfo pDeviceInfo,
			String pAdStyles) throws Exception { 
		
		this.context = pContext;
		this.deviceInfo = pDeviceInfo;
		this.adStyles = pAdStyles;
		this.adUnitContentType = pAdUnitContentType;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();
		paramObject.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
		paramObject.put("clientApplication", ClientApplication.getInJSON(context));
		paramObject.put("partnerID",UserInfoDal.getPartnerId());
		paramObject.put("deviceInfo", deviceInfo.getInJSON());
		paramObject.put("adUnitContentType", adUnitContentType.toJSON());
		// The styles string is parsed, not sent as text, so malformed or non-object input makes
		// getHashParams throw a JSONException. A null value is put as null, which org.json treats
		// as removing the key, so adStyles is then absent.
		if(adStyles != null)
			paramObject.put("adStyles", new JSONObject(adStyles));
		else
			paramObject.put("adStyles", null);
		
		
		postParams.put("args", paramObject.toString());

		return postParams;
	}
	
	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServicePDN;
	}

	@Override
	public String getWsPath() {
		return "AdsServicesPDN/AdsServiceJSON.asmx";
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getContent() throws JSONException {
		return null;
	}

	@Override
    public String getDefinedUrl(){
		return null;
	}
}
