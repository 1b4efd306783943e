/*
 * Requests item-targeted ads for every categorized item in a list from the ads service and reports
 * the stored ad usage records with it. The constructor drains the usage store and builds one
 * "args" JSON string with the content type, user name, list items, list id, usage, cookie, device
 * and client data. process logs the raw reply, stores the returned cookie, and on error code 0
 * fires the success event with an ItemTargetedAdList. A null reply, a non-zero code or a JSON
 * error puts the usage records back and fires the failure event with null.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.AdUnitContentType;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.ItemTargetedAd;
import com.ValsaRel.common.beans.ItemTargetedAdList;
import com.ValsaRel.common.beans.ListObj;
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

public class GetItemTargetedAdUnitInfoArray extends WS{
	
	private Vector adUnitUsageArray = null;
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();

	public GetItemTargetedAdUnitInfoArray(AdUnitContentType unitContentType, ListObj list, DeviceInfo deviceInfo) {

		try {
			call = new RemoteProcedureCall();
			// These records are sent with this request. The null-response, error-status and
			// JSON-error paths add them back, and only when there are any.
			adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
			long listId = list.getID();
			String userName = UserInfoDal.getUserInfo().getUserName();
			String adsCookie = Settings.adsCookie;
			
			JSONObject jsonobj = new  JSONObject();
			jsonobj.put("adUnitContentType",unitContentType.toJSON());
			jsonobj.put("userName",userName);
			jsonobj.put("categorizedItem",list.getAllCategorizedItemsJSON());
			// The id is sent as a string, so id 42 goes out as "42".
			jsonobj.put("listId",String.valueOf(listId));
			jsonobj.put("adUnitUsageArray",new JSONArray(adUnitUsageArray));
			jsonobj.put("reportImpressions",String.valueOf(true));
			
			if(adsCookie != null && !adsCookie.equals("")){
				jsonobj.put("cookies",adsCookie);
			}
			jsonobj.put("deviceInfo",deviceInfo.getInJSON());
			jsonobj.put("clientApplication",ClientApplication.getInJSON());
			
			params.put("args",jsonobj.toString());

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		} 
		init("GetItemTargetedAdUnitInfoArray", null, ADS_QUEUE);
	}

	@Override
	public void process() throws IOException {
		String adUnitStringInfo = null;
		try {
			adUnitStringInfo = call.invokeRemoteProcedure("GetItemTargetedAdUnitInfoArray", 
								"AdsServices4/AdsServiceJSON.asmx", params);
			
			
			if (adUnitStringInfo == null) {
				// put the unsent impressions back in the store
				if(adUnitUsageArray != null){
					if(!(adUnitUsageArray.size() == 0)){
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-5990089130490667347L, 
						0, 0, null, this);
				return;
			}
			// Only non-null replies reach this log, because it runs after the null check.
			Logger.log("WEBCALL " + name +  " RECEIVED WITH RESPONSE" + adUnitStringInfo, 0);
			AdsServerResponse resp = new AdsServerResponse(adUnitStringInfo);
			
			Status status = resp.getStatus();
			// Stored before the status check, so an error reply still replaces the cookie used by
			// later ads requests.
			Settings.adsCookie = resp.getCookie();
			
			if (status.getErrorCode() == 0) {
				JSONArray itemTargetedAdJSONArray = resp.getJSONArray("itemTargetedAdArray");
				
				Vector itemTargetedAdVector = new Vector();
				ItemTargetedAd itemTargetedAd = null;
				try {
					// One bad element ends the loop: ads parsed before it are kept and the rest
					// are dropped. For example, if element 2 of 5 fails, only elements 0 and 1 are
					// sent.
					int size = itemTargetedAdJSONArray.length();
					for (int i = 0; i < size; i++) {
						itemTargetedAd = new ItemTargetedAd(itemTargetedAdJSONArray.getJSONObject(i));
						itemTargetedAdVector.addElement(itemTargetedAd);
					}
				} catch (Exception e) {
					Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item " + e.getMessage(), 1);
				}
				
				// The array is sized to what was actually parsed, so the list may be empty but the
				// array is never null.
				ItemTargetedAd[] itemTargetedAdArray = new ItemTargetedAd[
						itemTargetedAdVector.size()];
				itemTargetedAdVector.copyInto(itemTargetedAdArray);
				
				// The success event fires even when no ad was parsed, and the usage records are
				// not re-added on this path.
				ShopperApplicationManager.FireApplicationManager(
						-5990160320143612756L, 
						0, 0, new ItemTargetedAdList(itemTargetedAdArray), this);
			} else {
				if(adUnitUsageArray != null){
					if(!(adUnitUsageArray.size() == 0)){
						AdUsageContainerDal.addImpressions(adUnitUsageArray);
					}
				}
				ShopperApplicationManager.FireApplicationManager(
						-5990089130490667347L, 
						0, 0, null, this);
				
				
				return;
			}
			
		}catch (JSONException e) {
			if(adUnitUsageArray != null){
				if(!(adUnitUsageArray.size() == 0)){
					AdUsageContainerDal.addImpressions(adUnitUsageArray);
				}
			}
			ShopperApplicationManager.FireApplicationManager(
					-5990089130490667347L, 
					0,0, null, this);
		}
	}

	@Override
	public void afterprocessfinish() {

	}

}
