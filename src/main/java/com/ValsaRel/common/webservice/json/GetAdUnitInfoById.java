/*
 * Requests one ad unit by id from the ads service and sends the stored ad usage records with it,
 * so impressions are reported. The constructor drains the usage store, builds a single JSON "args"
 * string from the id, usage, cookie, device and client data, and queues the call on the ads queue.
 * process makes the call, saves the cookie the server returns into Settings.adsCookie for later
 * ads requests, and fires one of two events. The success event carries the parsed AdUnitInfo, or
 * null if parsing failed, and the failure event carries null.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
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

public class GetAdUnitInfoById extends WS{
	
	private Vector adUnitUsageArray = null;
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();

	public GetAdUnitInfoById(String adUnitId, DeviceInfo deviceInfo) {

		try {
			call = new RemoteProcedureCall();
			// These usage records are sent with this request. The null-response, error-status and
			// JSON-error paths add them back through addImpressions so they can be sent again.
			adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
			String adsCookie = Settings.adsCookie;
			
			JSONObject jsonobj = new  JSONObject();
			jsonobj.put("adId",adUnitId);
			jsonobj.put("adUnitUsageArray",new JSONArray(adUnitUsageArray));
			jsonobj.put("reportImpressions",String.valueOf(true));
			// The cookies key is left out entirely when no cookie is stored yet or it is empty.
			if(adsCookie != null && !adsCookie.equals("")){
				jsonobj.put("cookies",adsCookie);
			}
			jsonobj.put("deviceInfo",deviceInfo.getInJSON());
			jsonobj.put("clientApplication",ClientApplication.getInJSON());
			
			// Everything goes to the server as one serialized JSON string under the single key
			// "args".
			params.put("args",jsonobj.toString());

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		} 
		init("GetAdUnitInfoById", params, ADS_QUEUE);
	}

	@Override
	public void process() throws IOException {
		String response = null;
		try {
			response = call.invokeRemoteProcedure("GetAdUnitInfoById", 
								"AdsServices4/AdsServiceJSON.asmx", params);
			
			
			if (response == null) {
				// put the unsent impressions back in the store
				if(adUnitUsageArray != null){
					if(!(adUnitUsageArray.size() == 0)){
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-5990167412846933325L, 
						0, 0, null, this);
				return;
			}

			AdsServerResponse resp = new AdsServerResponse(response);
			
			Status status = resp.getStatus();
			
			// The cookie is stored before the error code is checked, so even an error response
			// updates the cookie that later ads requests send.
			Settings.adsCookie = resp.getCookie();
			
			if (status.getErrorCode() == 0) {
				AdUnitInfo adInfo = null;
				JSONObject obj = resp.getJSONObject("adUnitInfo");
				try {
					adInfo = new AdUnitInfo(obj);
				} catch (Exception e) {
					// A parse failure still fires the success event with adInfo left null, and the
					// usage records are not re-added because the server returned error code 0.
					Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item " + e.getMessage(), 1);
				}
				
				ShopperApplicationManager.FireApplicationManager(
						-5993666260139556294L, 
						0, 0, adInfo, this);
			} else {
				if(adUnitUsageArray != null){
					if(!(adUnitUsageArray.size() == 0)){
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-5990167412846933325L, 
						0,0, null, this);
				
				
			}
			
		}catch (JSONException e) {
			if(adUnitUsageArray != null){
				if(!(adUnitUsageArray.size() == 0)){
					AdUsageContainerDal.addImpressions(adUnitUsageArray);
				}
			}
			ShopperApplicationManager.FireApplicationManager(
					-5990167412846933325L, 
					0,0, null, this);
		}
	}

	@Override
	public void afterprocessfinish() {

	}

}
