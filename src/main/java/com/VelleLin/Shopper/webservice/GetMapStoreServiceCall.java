/*
 * Parses a store-search reply into a list of ShopLocalStore objects and reports it to an
 * InvokeListenerExtended, passing this call object as the first argument of every callback. The
 * class declares its own private invokeListener, which hides the inherited field, and only that
 * private field is used here. The localStore given to the constructor is kept in a public field
 * that this handler never reads. Null replies and JSON failures report -99999L with an empty
 * message.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListenerExtended;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMapStoreServiceCall extends BaseServiceCall {
	
	public ShopLocalStore localStore = null;
	private InvokeListenerExtended invokeListener = null;

	public GetMapStoreServiceCall(InvokeListenerExtended listener, ShopLocalStore localStore){
		invokeListener= listener;
		this.localStore = localStore;
	}

	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(GetMapStoreServiceCall.this, -99999L, "");
			} else {
				Logger.log("WEBCALL GetMapStoreServiceCall RECEIVED WITH RESPONSE: "+result,0);
				ServerResponse response= new ServerResponse(result);

				if (response.getStatus().getErrorCode() == 0) {
					
					JSONObject jsonORD = null;
					ArrayList<ShopLocalStore> localStoreListToReturn = null;
					JSONArray localStoreList = null;
					// If getJSONArray returns null, localStoreListToReturn stays null and the
					// listener gets success with a null result, not an empty list.
					if (response.getJSONArray("ShopLocalStoreList") != null)
						localStoreList= response.getJSONArray("ShopLocalStoreList");
					if (localStoreList != null){
						localStoreListToReturn = new ArrayList<ShopLocalStore>();
						synchronized(localStoreListToReturn){
							for (int i = 0; i < localStoreList.length(); i++) {
						        // A malformed entry is logged and skipped so the rest still load.
						        // For example, entries 0 and 2 are kept if entry 1 fails.
						        try {
						        	jsonORD = localStoreList.getJSONObject(i);
						        	ShopLocalStore tempStore = new ShopLocalStore(jsonORD);
						        	localStoreListToReturn.add(tempStore);
						        } catch (JSONException e) {
						            Logger.log("GetMapStoreServiceCall.responseMessageHandler error "+e.getMessage(),1);
						        }
						    }
						}
					}
					if (invokeListener != null)
						invokeListener.onCallSuccess(GetMapStoreServiceCall.this, 0L, localStoreListToReturn);
				} else {
					if (invokeListener != null)
						invokeListener.onCallNotSuccess(GetMapStoreServiceCall.this, response.getStatus().getErrorCode(), response.getStatus().getDescription());
				}
			}
		} catch (JSONException e) {
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(GetMapStoreServiceCall.this, -99999L, "");
		}
	}
}
