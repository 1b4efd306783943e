/*
 * Fetches the user's checkmark history from the lists service using the stored user token and
 * fires one global event with the result. process parses the raw JSON directly rather than through
 * ServerResponse and reads success from the "status" object. It wraps the most-frequently-used and
 * history arrays in a HistoryItemInfo. A null reply, an unsuccessful status or a JSON error fires
 * the failure event with a null payload.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckmarkHistory extends WS{
	
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();

	public GetCheckmarkHistory(){
		
		try {
			call = new RemoteProcedureCall();
			
			String userUID = UserInfoDal.getUserToken();
			
			JSONObject jsonobj = new  JSONObject();
			jsonobj.put("userUid",userUID);
			params.put("args",jsonobj.toString());

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		} 
		// Queued on the single process queue; init gets null and process sends this class's params
		// field.
		init("GetCheckmarkHistory", null, SINGLE_PROCESS_QUEUE);
	}

	public void afterprocessfinish() {

	}

	public void process() throws IOException {
		String rawResponse = null;
		try {
			rawResponse = call.invokeRemoteProcedure("GetCheckmarkHistory", "ListsServices2/ListsServiceJSON.asmx", params);
			if (rawResponse == null) {
				ShopperApplicationManager.FireApplicationManager(
						261094494239785950L,
						0, 0,null, this);
				return;
			}
			
			JSONObject obj = new JSONObject(rawResponse);
			Status status = new Status(obj.getJSONObject("status"));
			if (status.getIsSuccess()) {
				
				JSONArray mostFrequentlyUsedItemsArray = null;
				// isNull is true for a missing key as well as for a JSON null, so either array may
				// reach HistoryItemInfo as null.
				if(!obj.isNull("mfuItemsArray")){
					mostFrequentlyUsedItemsArray = obj.getJSONArray("mfuItemsArray");
				}
				
				JSONArray historyItemsArray = null;
				if(!obj.isNull("historyItemsArray")){
					historyItemsArray = obj.getJSONArray("historyItemsArray");
				}
				
				// Unlike the null-response path, the success event and the later failure events
				// pass null as the source instead of this.
				ShopperApplicationManager.FireApplicationManager(
						-126529454534049821L,
						0, 0,
						new HistoryItemInfo(mostFrequentlyUsedItemsArray, historyItemsArray), null);
			} else {
				ShopperApplicationManager.FireApplicationManager(
						261094494239785950L,
						0, 0,null, null);
			}
		} catch (JSONException e1) {
			ShopperApplicationManager.FireApplicationManager(
					261094494239785950L,
					0, 0,null, null);
		}

	}

}
