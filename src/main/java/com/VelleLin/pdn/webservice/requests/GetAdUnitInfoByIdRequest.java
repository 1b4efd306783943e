/*
 * Requests ad unit info for a single ad ID from the PDN web service. All fields travel as one JSON
 * string under the "args" hash parameter, with an empty body. The stored session cookie, partner
 * ID and advertising ID are read when getHashParams runs, so values saved after construction are
 * still picked up.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoByIdRequest implements BaseRequest {

	private static final String requestName = "GetAdUnitInfoById";
	private Context context = null;
	private PDNAdUnitContentType adUnitContentType = null;
	private String adId;
	private DeviceInfo deviceInfo;

	public GetAdUnitInfoByIdRequest(Context inputcontext,
			PDNAdUnitContentType inputPdnAdUnitContentType,
			String inputAdId, DeviceInfo inputDeviceInfo) throws Exception {

		context = inputcontext;
		this.adUnitContentType = inputPdnAdUnitContentType;
		this.adId = inputAdId;
		this.deviceInfo = inputDeviceInfo;

	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> params = new Hashtable<String, String>();

		String sessionId = SettingsDal.getCookie(context);
		String partnerID = UserInfoDal.getPartnerId();

		// Create JSON content
		//
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("adId", adId);
		// The impression flag is sent as the string "false", not as a JSON boolean.
		jsonRequest.put("reportImpressions", String.valueOf(false));
		jsonRequest.put("partnerId", partnerID);
		jsonRequest.put("advertiserID",
				PDNShopperUtilities.getGoogleAdvertisingID());
		// adUnitContentType must be non-null, because its JSON form is taken here.
		jsonRequest.put("adUnitContentType", adUnitContentType.toJSON());

		// Add optional session informations (cookie)
		// 
		if ((sessionId != null) && !"".equals(sessionId)) {
			jsonRequest.put("cookies", sessionId);
		}
		// deviceInfo must also be non-null, because it is serialized directly.
		jsonRequest.put("deviceInfo", deviceInfo.getInJSON());
		jsonRequest.put("clientApplication",
				ClientApplication.getInJSON(context));

		params.put("args", jsonRequest.toString());
		return params;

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
	public String getDefinedUrl() {
		return null;
	}

	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getContent() throws JSONException {

		return null;
	}

}
