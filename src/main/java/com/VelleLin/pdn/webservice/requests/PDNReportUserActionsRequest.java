/*
 * Builds the argument payload for reporting a batch of user actions to the signals web service.
 * The constructor only stores the context, the action list and the device info. getHashParams
 * reads them, along with the partner id, the advertising id and per-user settings, and serialises
 * everything into one JSON string under the single key "args". The other getters name the service
 * type, the path and the method "insert", and return null for content and for a predefined URL.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNReportUserActionsRequest implements BaseRequest
{
	private final static String requestName = "insert";
	private ArrayList <UserAction> userActions = null;
	private DeviceInfo deviceInfo;
	private Context context = null;

	public PDNReportUserActionsRequest(Context context, ArrayList<UserAction> userActions, DeviceInfo deviceInfo) throws Exception {

		this.userActions = userActions;
		this.deviceInfo = deviceInfo;
		this.context = context;
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException{

		Hashtable<String, String> params = new Hashtable<String, String>();
		
		//Here are the arguments of the request stored as a JSONObject (it will be sent as a JSON Object)
		JSONObject reportUserActionsParam = new  JSONObject();
		// The offset is sent in seconds: TimeZone.getOffset returns milliseconds from UTC at the
		// given instant, including daylight saving. A device at UTC+2 gives 7200000 / 1000 = 7200,
		// and one at UTC-5 gives -18000.
		int timeZoneOffset = 0;
		try {
			TimeZone timezone = TimeZone.getDefault();
			Date date = new Date();
			timeZoneOffset = timezone.getOffset(date.getTime())/1000; 
		}catch ( Exception eTimezoneIsNotRetrieved ) {
			timeZoneOffset = 0;
		}		
		reportUserActionsParam.put("client", "android");
		reportUserActionsParam.put("partnerID", UserInfoDal.getPartnerId());
		reportUserActionsParam.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
		reportUserActionsParam.put("deviceInfo", deviceInfo.getInJSON());
		reportUserActionsParam.put("clientApplication", ClientApplication.getInJSON(context));
		reportUserActionsParam.put("dateTimeZone", timeZoneOffset);
		
		JSONArray userActionArray = new JSONArray();
		try {
			// Each action's toJSON string is parsed back into a JSONObject so that it nests as an
			// object rather than as an escaped string. If one fails to parse, the loop stops there
			// and the array keeps only the actions before it.
			for (int i = 0; i< this.userActions.size(); i ++) {
			      JSONObject objectUserAction = new JSONObject(this.userActions.get(i).toJSON());
			      userActionArray.put(objectUserAction);
			      }

		} catch (JSONException e) {
			e.printStackTrace(); }
		  
		reportUserActionsParam.put("userActions", userActionArray);
		
		int userID = SettingsDal.getUserID(this.context);
		// -1 means no user id is stored, so the key is left out rather than sent as -1.
		if (userID != -1) {reportUserActionsParam.put("userID", userID);	}
		
		// Each hashed identifier below is added only when the settings store returns a non-null
		// value, so a missing identity adds no key.
		String facebookIDHashed = SettingsDal.getFacebookIDHashed(this.context);
		if(facebookIDHashed != null) {
			reportUserActionsParam.put("facebookID",facebookIDHashed);				}

		String twitterIDHashed = SettingsDal.getTwitterIDHashed(this.context);
		if(twitterIDHashed != null) {
			reportUserActionsParam.put("twitterID", twitterIDHashed);
		}
		
		String emailHashed = SettingsDal.getEmailHashed(this.context);
		if(emailHashed != null) {
			reportUserActionsParam.put("emailAddress", emailHashed);	
		}
		
		String phoneHashed = SettingsDal.getPhoneHashed(this.context);
		if(phoneHashed != null) {
			reportUserActionsParam.put("phoneNumber", phoneHashed);
		}

		params.put("args", reportUserActionsParam.toString());
		
		return params;		
	}
	
	/**
	 * Returns the list reference passed to the constructor.
	 */
	public ArrayList<UserAction> getUserActions() {
		return this.userActions;
	}

	
	@Override	
	public WebServiceType getWsType() {
		return WebServiceType.WebServiceSignals;
	}

	@Override
	public String getContent() throws JSONException {
		return null;
	}

	@Override
	public String getDefinedUrl() {
		return null;		
	}

	@Override
	public String getWsPath() {
		return "ReportUserActions/ReportUserActionsJSON.asmx";
	}
	
	@Override
	public String getWsMethod() {
		return requestName;
	}	
}
