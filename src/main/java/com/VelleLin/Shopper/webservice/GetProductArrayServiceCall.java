/*
 * Turns a product-array reply into a Vector of UpcItemDetails with duplicate names removed, and
 * hands it to the listener. Null replies and JSON failures report -99999L with an empty message. A
 * nonzero status code is forwarded with its description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.UpcItemDetails;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class GetProductArrayServiceCall extends BaseServiceCall {

	public GetProductArrayServiceCall(InvokeListener listener){
		invokeListener= listener;
	}

	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
			} else {
				Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE"+result,0);
				ServerResponse response = new ServerResponse(result);
				if (response.getStatus().getErrorCode() == 0) {
					JSONArray jsonArray= response.getJSONArray("productArray");

					Vector<UpcItemDetails> upcItemDetailsVector= new Vector<UpcItemDetails>();
					for (int i = 0; i < jsonArray.length(); i++) {
						UpcItemDetails item= new UpcItemDetails(jsonArray.getJSONObject(i));
						
						// Each new item is compared against every item already kept, so the check
						// is quadratic in the array length. Names compare ignoring case, and the
						// first occurrence wins: for "Milk", "MILK", "Eggs" the result holds
						// "Milk" and "Eggs".
						boolean duplicate= false;
						
						for (int j= 0;j< upcItemDetailsVector.size();j++){
							
							UpcItemDetails itemBuffer= upcItemDetailsVector.elementAt(j);
							
							if (item.getUpcName().equalsIgnoreCase(itemBuffer.getUpcName())) {
								duplicate= true;
								break;
							}
						}
						
						if (!duplicate)
						upcItemDetailsVector.add(new UpcItemDetails(jsonArray.getJSONObject(i)));
					}
					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, upcItemDetailsVector);
				} else {
					if (invokeListener != null)
						invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				}
			}
		} catch (JSONException e) {
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		} }

}
