/*
 * Turns a reply holding a store list into an ArrayList of ShopLocalStore and hands it to the
 * listener. Null replies and JSON failures report -99999L with an empty message. A nonzero status
 * error code is forwarded with its description. On success the list keeps the order of
 * "listOfStores".
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStoresExternalIdCall extends BaseServiceCall{

	public GetStoresExternalIdCall(InvokeListener listener){
		invokeListener= listener;
	}

	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
			} else {
				Logger.log("WEBCALL GetStoresExternalIdCall RECEIVED WITH RESPONSE"+result,0);
				ServerResponse response = new ServerResponse(result);
				if (response.getStatus().getErrorCode() == 0) {
					JSONArray jsonArray= response.getJSONArray("listOfStores");

					ArrayList<ShopLocalStore> storeList= new ArrayList<ShopLocalStore>();

					// An entry that is not a JSON object throws out of the loop, so one bad entry
					// turns the whole reply into a -99999L failure rather than a shorter list.
					// GetMapStoreServiceCall instead skips bad entries one at a time.
					for (int i = 0; i < jsonArray.length(); i++) {
						ShopLocalStore tmp= new ShopLocalStore(jsonArray.getJSONObject(i));
						storeList.add(tmp);
					}

					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, storeList);
				} else {
					if (invokeListener != null)
						invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				}
			}
		} catch (JSONException e) {
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		}
	}
}
