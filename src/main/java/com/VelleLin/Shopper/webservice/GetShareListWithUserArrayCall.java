/*
 * Turns the reply listing the users a list is shared with into a listener callback. A null reply
 * or a JSON parse failure reports -99999L with an empty message. A nonzero status error code is
 * forwarded with its description. Error code zero passes every entry of "userPublicInfoArray",
 * unparsed and in order, as a Vector of JSONObject.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareListWithUserArrayCall extends BaseServiceCall{

	public GetShareListWithUserArrayCall(InvokeListener listener){
		invokeListener= listener;
	}

	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
			} else {
				Logger.log("WEBCALL GetShareListWithUserArrayCall RECEIVED WITH RESPONSE"+result,0);
				ServerResponse response = new ServerResponse(result);
				if (response.getStatus().getErrorCode() == 0) {
					JSONArray userPublicInfoArray= response.getJSONArray("userPublicInfoArray");

					Vector<JSONObject> publicUserInfoVector= new Vector<JSONObject>();

					// An entry that is not a JSON object throws, and the whole reply becomes a
					// -99999L failure that discards the entries already read.
					for (int i = 0; i < userPublicInfoArray.length(); i++) {
						JSONObject jsonORD = userPublicInfoArray.getJSONObject(i);
						publicUserInfoVector.add(jsonORD);
					}

					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, publicUserInfoVector);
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
