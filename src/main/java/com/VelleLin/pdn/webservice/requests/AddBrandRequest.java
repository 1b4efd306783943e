/*
 * Reports a brand and an item, with optional parent categories, to the brands web service. Unlike
 * the AdAdapted requests it sends no body and packs every field into one JSON string under the
 * "args" hash parameter. Partner ID, advertising ID, device info and client application details
 * are read when getHashParams runs.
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

public class AddBrandRequest implements BaseRequest {
	private static final String requestName = "AddBrand";

	private String itemName = "";
	private String brandName = "";
	private ArrayList<String> categoryList = null;
	private Context context = null;
	private DeviceInfo deviceInfo = null;

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> params = new Hashtable<String, String>();
		JSONObject paramObj = new JSONObject();

		paramObj.put("client", "android");
		paramObj.put("partnerID", UserInfoDal.getPartnerId());
		paramObj.put("advertiserID",
				PDNShopperUtilities.getGoogleAdvertisingID());
		// deviceInfo must be non-null here, since it is serialized directly.
		paramObj.put("deviceInfo", deviceInfo.getInJSON());
		paramObj.put("clientApplication",
				ClientApplication.getInJSON(context));

		paramObj.put("brandName", brandName);
		paramObj.put("itemName", itemName);

		// A null category list is put as a null value, which org.json treats as removal, so
		// "parentCategoryArray" is left out rather than sent as JSON null; an empty list sends [].
		paramObj.put("parentCategoryArray",
				categoryList == null ? null : new JSONArray(categoryList));

		// The whole object is serialized to text, so the parameter table holds a single string
		// entry.
		params.put("args", paramObj.toString());
		return params;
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
	public String getDefinedUrl() {
		return null;
	}

	/**
	 * Constructor method
	 */
	public AddBrandRequest(Context context, String brand, String item,
			ArrayList<String> categories, DeviceInfo deviceInfo)
			throws Exception {
		this.brandName = brand;
		this.itemName = item;
		this.categoryList = categories;
		this.deviceInfo = deviceInfo;
		this.context = context;
	}

	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getContent() throws JSONException {

		return null;
	}

}
