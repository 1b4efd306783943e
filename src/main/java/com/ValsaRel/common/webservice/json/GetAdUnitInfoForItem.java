/*
 * Requests an ad unit targeted at one list item from the ads service and reports the stored ad
 * usage records at the same time. The constructor drains the usage store and packs the content
 * type, user name, item name, the item's category path, usage, cookie, device and client data into
 * one JSON "args" string. process sends that string and saves the returned cookie. It then fires
 * either a success event carrying an AdUnitInfo or null, or a failure event carrying null.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.AdUnitContentType;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.ListItemObj;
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

public class GetAdUnitInfoForItem extends WS {
	private Vector adUnitUsageArray = null;
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();

	public GetAdUnitInfoForItem(AdUnitContentType unitContentType,
			ListItemObj item, DeviceInfo deviceInfo) {

		try {
			call = new RemoteProcedureCall();
			// These records are sent with this request. The null-response, error-status and
			// parse-failure paths add them back, and only when there are any.
			adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
			String userName = UserInfoDal.getUserInfo().getUserName();
			String itemName = item.getName();
			String adsCookie = Settings.adsCookie;

			JSONObject jsonobj = new JSONObject();
			jsonobj.put("adUnitContentType", unitContentType.toJSON());
			jsonobj.put("userName", userName);
			jsonobj.put("itemName", itemName);
			// The item's structure path is sent as the parent category array alongside its name.
			jsonobj.put("parentCategoryArray", new JSONArray(item
					.getStructurePathInVector()));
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
		init("GetAdUnitInfoForItem", null, ADS_QUEUE);
	}

	@Override
	public void process() throws IOException {
		String rawResponse = null;
		try {
			rawResponse = call.invokeRemoteProcedure("GetAdUnitInfoForItem",
					"AdsServices4/AdsServiceJSON.asmx", params);
			if (rawResponse == null) {
				// put the unsent impressions back in the store
				if (adUnitUsageArray != null) {
					if (!(adUnitUsageArray.size() == 0)) {
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-8702788822524318156L, 0,
						0, null, this);
				return;
			}

			AdsServerResponse resp = new AdsServerResponse(rawResponse);
			Status status = resp.getStatus();
			// Stored before the status check, so an error reply still replaces the cookie used by
			// the next ads request.
			Settings.adsCookie = resp.getCookie();

			if (status.getErrorCode() == 0) {
				AdUnitInfo adInfo = null;
				JSONObject obj = resp.getJSONObject("adUnitInfo");
				// A missing adUnitInfo object is not treated as an error: the success event fires
				// with a null payload.
				if (obj != null) {
					try {
						adInfo = new AdUnitInfo(obj);
					} catch (Exception e) {
						Logger
								.log("GetAdUnitInfoForItem.process() error parsing item "
										+ e.getMessage(), 1);
					}
				}
				// A parse failure also arrives here with adInfo null. The usage records stay out
				// of the store because the server returned error code 0.
				ShopperApplicationManager.FireApplicationManager(
						-8568570864299701329L, 0,
						0, adInfo, this);
			} else {
				if(adUnitUsageArray != null){
					if(!(adUnitUsageArray.size() == 0)){
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-8702788822524318156L, 0,
						0, null, this);
			}
		} catch (JSONException e) {
			if (adUnitUsageArray != null && adUnitUsageArray.size() != 0) {
				AdUsageContainerDal.addImpressions(adUnitUsageArray);
			}
			ShopperApplicationManager.FireApplicationManager(
					-8702788822524318156L, 0, 0,
					null, this);
		}
	}

	@Override
	public void afterprocessfinish() {

	}
}
