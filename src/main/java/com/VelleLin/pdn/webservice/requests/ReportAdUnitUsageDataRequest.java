/*
 * Builds the arguments for reporting ad unit usage. Only each AdUsagePDN's report URL is sent:
 * getHashParams collects those URLs in list order. It adds the stored cookie when one is present,
 * device and client application info, the partner id and the advertising id, then returns the JSON
 * string under "args". The remaining methods name the service type, the
 * "AdsServicesPDN/AdsServiceJSON.asmx" path and the "ReportAdUnitUsageData" method.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdUnitUsageDataRequest implements BaseRequest
{
	/**
	 * Public and assignable after construction, so getHashParams reads whatever list this field
	 * holds at the time of the call.
	 */
	public ArrayList <AdUsagePDN> adUnitUsageArray = null;

	private DeviceInfo deviceInfo;
	private final static String requestName = "ReportAdUnitUsageData";
	private Context context = null;

	public ReportAdUnitUsageDataRequest(Context context, ArrayList <AdUsagePDN> adUnitUsageArray)
	{
		this.context = context;
		this.adUnitUsageArray = adUnitUsageArray;
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException
	{

		Hashtable<String, String> params = new Hashtable<String, String>();
		
		ArrayList<String> messageReports = new ArrayList<String>();
		// An empty list still produces a request, with an empty adUnitUsageArray.
		for (AdUsagePDN item:adUnitUsageArray) {
			messageReports.add(item.getReportUrl());
		}
		
		String cookie = SettingsDal.getCookie(context);
		String partnerId = UserInfoDal.getPartnerId();
		//Here are the arguments of the request stored as a JSONObject (it will be sent as a JSON Object)
		JSONObject reportAdUnitUsageParam = new JSONObject();
		
	    // Both null and an empty string leave the cookies key out, so the payload never carries an
	    // empty cookie.
	    if (cookie != null && !cookie.isEmpty()) {
	    	reportAdUnitUsageParam.put("cookies", cookie);
	    }

	    reportAdUnitUsageParam.put("adUnitUsageArray", new JSONArray(messageReports));
	    // Device info is fetched from DeviceInfoManager each time getHashParams runs, rather than
	    // taken from a constructor argument.
	    reportAdUnitUsageParam.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo());
	    reportAdUnitUsageParam.put("clientApplication", ClientApplication.getInJSON(context));
	    reportAdUnitUsageParam.put("partnerId", partnerId);
	    reportAdUnitUsageParam.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());

		params.put("args", reportAdUnitUsageParam.toString());
		
		return params;	
		
	}
	
	@Override
	public WebServiceType getWsType()
	{
		return WebServiceType.WebServicePDN;
	}

	@Override
	public String getContent() throws JSONException
	{
		return null;
	}

	@Override
	public String getDefinedUrl()
	{
		return null;
	}

	@Override
	public String getWsPath()
	{
		return "AdsServicesPDN/AdsServiceJSON.asmx";
	}

	@Override
	public String getWsMethod()
	{
		return requestName;
	}
}
