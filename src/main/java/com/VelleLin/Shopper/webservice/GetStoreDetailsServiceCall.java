/*
 * Turns a store-details reply into one ShopLocalStore, built from the "shopLocalStore" object, and
 * gives it to the listener. Null replies and JSON failures report -99999L with an empty message. A
 * nonzero status code is forwarded with its description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreDetailsServiceCall extends BaseServiceCall {


	/**
	 * A null listener makes every outcome silent.
	 */
	public GetStoreDetailsServiceCall(InvokeListener listener){
		invokeListener= listener;
	}

	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null){
					invokeListener.onCallNotSuccess(-99999L, "");
				}
			} else {
				Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE"+result,0);
				ServerResponse response = new ServerResponse(result);
				if (response.getStatus().getErrorCode() == 0) {
					// Unlike the list calls, the success result is a single store rather than a
					// collection.
					ShopLocalStore shopLocalStoreToReturn = null;					
					JSONObject shopLocalStoreJSON= response.getJSONObject("shopLocalStore");
					shopLocalStoreToReturn = new ShopLocalStore(shopLocalStoreJSON);
					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, shopLocalStoreToReturn);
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
