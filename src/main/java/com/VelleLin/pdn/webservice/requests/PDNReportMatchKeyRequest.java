/*
 * Builds a MatchKeys/Add call that reports a set of match keys, with advertising, client, partner
 * and device data, to a separate API whose base URL depends on the debug flag. The held keys can
 * be read and cleared from outside. getHashParams serializes them under "keys" in the single
 * "args" entry, so it must run while the keys are still set.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNMatchKeys;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNReportMatchKeyRequest implements BaseRequest {

	private static final String requestName = "MatchKeys/Add";

	private Context context;
	private PDNMatchKeys matchKeys;
	private DeviceInfo deviceInfo;

	public PDNReportMatchKeyRequest(Context pContext, PDNMatchKeys pMatchKeys, DeviceInfo pDeviceInfo) throws Exception {
		this.context = pContext;
		matchKeys = pMatchKeys;
		deviceInfo = pDeviceInfo;
	}

	public PDNMatchKeys getMatchKeys(){
		return matchKeys;
	}

	/**
	 * Clears the held keys; getMatchKeys then returns null, and getHashParams needs them set.
	 */
	public void deleteMatchKeys(){
		matchKeys = null;
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();
		paramObject.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
		paramObject.put("clientApplication", ClientApplication.getInJSON(context));
		paramObject.put("partnerID", UserInfoDal.getPartnerId());
		paramObject.put("deviceInfo", deviceInfo.getInJSON());
		paramObject.put("keys", matchKeys.toJSON());

		postParams.put("args", paramObject.toString());

		return postParams;
	}

	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServicePyPDN;
	}

	@Override
	public String getWsPath() {
		// Returns a full base URL rather than a relative path: the qa host over http when
		// PDN.isDebug() is true, otherwise the other host over https.
		return PDN.isDebug() ?
				"http://qa.api-host.example/api/" :
				"https://api-host.example/api/";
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
