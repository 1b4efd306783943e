/*
 * Builds a MapStore call that sends one store's details to the specials service, along with
 * client, partner, advertising, device and application data. Everything is packed into one JSON
 * object under the single "args" entry. The service type is the default one, and raw content and a
 * fixed URL are both null.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNGetMapStoreRequest implements BaseRequest {

	private static final String requestName = "MapStore";
	
	private Context context = null;
	
	private DeviceInfo deviceInfo;
	
	private PDNStoreInfo storeInfo;

	/**
	 * This constructor declares no checked exception. storeInfo and deviceInfo are only
	 * dereferenced later, when getHashParams calls their toJSON and getInJSON methods.
	 */
	public PDNGetMapStoreRequest(
			Context pContext, 
			DeviceInfo pDeviceInfo,
			PDNStoreInfo pStoreInfo) { 
		
		this.context = pContext;
		this.deviceInfo = pDeviceInfo;
		this.storeInfo = pStoreInfo;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();
		paramObject.put("client", "android");
        paramObject.put("partnerID",UserInfoDal.getPartnerId());
        paramObject.put("advertiserID",PDNShopperUtilities.getGoogleAdvertisingID());
        paramObject.put("deviceInfo", deviceInfo.getInJSON());
        paramObject.put("clientApplication", ClientApplication.getInJSON(context));

        paramObject.put("store", storeInfo.toJSON());

		postParams.put("args", paramObject.toString());

		return postParams;
	}
	
	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServiceDefault;
	}

	@Override
	public String getWsPath() {
		return "SpecialsServices3/SpecialsServiceJSON.asmx";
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
