/*
 * Requests one ad unit for a set of item names, optionally narrowed by a category and a partial
 * keyword, and reports the stored ad usage records with it. The constructor chooses which pair of
 * global events will fire: a non-empty partial keyword switches both IDs, so keyword-search
 * callers get their own success and failure events. process sends the single "args" JSON string
 * and stores the returned cookie. It fires the success event with an AdUnitInfo or null, or puts
 * the usage records back in the store and fires the failure event with null.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.AdUnitContentType;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.AdsServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoForItemArray extends WS {
	
	private Vector adUnitUsageArray = null;
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();
	/**
	 * This is the default event pair, kept when partialKeyword is null or empty.
	 */
	private long errorGlobalEventID = 2543349470261330860L;
	private long successGlobalEventID = 2543316549211735394L;

	public GetAdUnitInfoForItemArray(AdUnitContentType unitContentType,
			Vector itemNameVec, String category, String partialKeyword, DeviceInfo deviceInfo) {

		try {
			call = new RemoteProcedureCall();
			// These usage records are sent with this request. The null-response, error-status and
			// JSON-error paths add them back.
			adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
			String userName = UserInfoDal.getUserInfo().getUserName();
			String adsCookie = Settings.adsCookie;
			
			// a partial keyword search reports through its own events
			if(partialKeyword != null && !partialKeyword.equals("")){
				errorGlobalEventID = 2543349470255524780L;
				successGlobalEventID = 2543316549220756066L;
			}

			JSONObject jsonobj = new JSONObject();
			jsonobj.put("adUnitContentType", unitContentType.toJSON());
			jsonobj.put("userName", userName);
			jsonobj.put("itemNameArray", new JSONArray(itemNameVec));
			// A null category or keyword is sent as an explicit JSON null, so the key stays
			// present. An empty string is sent as it is.
			jsonobj.put("category", category == null?JSONObject.NULL:category);
			jsonobj.put("partialKeyword", partialKeyword == null?JSONObject.NULL:partialKeyword);
			jsonobj.put("adUnitUsageArray", new JSONArray(adUnitUsageArray));
			jsonobj.put("reportImpressions", String.valueOf(true));

			if (adsCookie != null && !adsCookie.equals("")) {
				jsonobj.put("cookies", adsCookie);
			}
			jsonobj.put("deviceInfo", deviceInfo.getInJSON());
			jsonobj.put("clientApplication", ClientApplication.getInJSON());
			params.put("args", jsonobj.toString());
		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}
		// init gets null here; process passes this class's own params field straight to the call.
		init("GetAdUnitInfoForItemArray", null, ADS_QUEUE);
	}

	@Override
	public void process() throws IOException {
		String rawResponse = null;
		try {
			rawResponse = call.invokeRemoteProcedure("GetAdUnitInfoForItemArray",
					"AdsServices4/AdsServiceJSON.asmx", params);
			// Logged before the null check, so a null reply is logged as the text "null".
			Logger.log("GetAdUnitInfoForItemArray returned : " + rawResponse, 0);
			if (rawResponse == null) {
				// put the unsent impressions back in the store
				if (adUnitUsageArray != null) {
					if (!(adUnitUsageArray.size() == 0)) {
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						errorGlobalEventID, 0,
						0, null, this);
				return;
			}

			AdsServerResponse resp = new AdsServerResponse(rawResponse);
			Status status = resp.getStatus();
			// Stored before the status check, so an error reply still replaces the cookie sent on
			// later ads requests.
			Settings.adsCookie = resp.getCookie();

			if (status.getErrorCode() == 0) {
				AdUnitInfo adInfo = null;
				// The lookup and the parse share one try. Any exception from either leaves adInfo
				// null, and the success event still fires.
				try {
					JSONObject obj = resp.getJSONObject("adUnitInfo");
					if (obj != null) {
							adInfo = new AdUnitInfo(obj);
					}
				} catch (Exception e) {
					Logger
							.log("GetItemTargetedAdUnitInfoArray.process() error parsing item "
									+ e.getMessage(), 1);
				}
				ShopperApplicationManager.FireApplicationManager(
						successGlobalEventID, 0,
						0, adInfo, this);
			} else {
				if (adUnitUsageArray != null) {
					if (!(adUnitUsageArray.size() == 0)) {
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						errorGlobalEventID, 0,
						0, null, this);
			}
		} catch (JSONException e) {
			if (adUnitUsageArray != null) {
				if (!(adUnitUsageArray.size() == 0)) {
					AdUsageContainerDal.addImpressions(adUnitUsageArray);
				}
			}
			ShopperApplicationManager.FireApplicationManager(
					errorGlobalEventID, 0, 0,
					null, this);
		}
	}

	@Override
	public void afterprocessfinish() {

	}

}
