/*
 * Builds the body of a GetBrands call for one item name and optional parent categories.
 * getHashParams packs the partner id, advertising id, device and client-application JSON, item
 * name and categories into one JSON object sent as the single "args" entry. The remaining methods
 * name the service type, path and method, and return null for raw content and for a fixed URL.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandsRequest implements BaseRequest {

	private static final String requestName = "GetBrands";
	
	private String itemName = "";
	private ArrayList<String> categoryList = null;
	private Context context = null;

	private DeviceInfo deviceInfo;

	/**
	 * Stores the arguments as given; deviceInfo and context need to be non-null by the time
	 * getHashParams runs, since it calls deviceInfo.getInJSON() and hands context to
	 * ClientApplication.
	 */
	public GetBrandsRequest(Context pContext, String pItemName, ArrayList<String> pCategoryList, DeviceInfo pDeviceInfo) throws Exception {
		
		itemName = pItemName;
		categoryList = pCategoryList;
		deviceInfo = pDeviceInfo;
		context = pContext;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> postParams = new Hashtable<String, String>();

		String partnerId = UserInfoDal.getPartnerId();

		JSONObject paramObject = new JSONObject();
		paramObject.put("client", "android");
		paramObject.put("partnerID", partnerId);
		paramObject.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
		paramObject.put("deviceInfo", deviceInfo.getInJSON());
		paramObject.put("clientApplication", ClientApplication.getInJSON(context));
		
        paramObject.put("itemName",itemName);
		// A null list gives no parentCategoryArray key at all, because org.json removes a key that
		// is put with null; an empty list gives an empty array.
		paramObject.put("parentCategoryArray", categoryList == null ? null : new JSONArray(categoryList));
		
		postParams.put("args", paramObject.toString());

		return postParams;
	}
	
	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServiceBrands;
	}

	@Override
	public String getWsPath() {
		return "ReportUserActions/ReportUserActionsJSON.asmx";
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
