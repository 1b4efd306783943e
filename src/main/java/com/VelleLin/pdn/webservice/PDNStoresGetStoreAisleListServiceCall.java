/*
 * Builds a list of store aisles from a server reply. On status 0 it reads content, then its
 * listOfStoreAisles array, turning each entry into a PDNStoresStoreAisle in a Vector passed to
 * onCallSuccess, and a missing content object gives success with a null Vector. Other statuses
 * forward the server's code and description, and null replies or JSON errors report -99999.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNStoresStoreAisle;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNStoresGetStoreAisleListServiceCall extends BaseServiceCall {
	public PDNStoresGetStoreAisleListServiceCall(Context context, InvokeListener ilistener){
		super(context);
		this.invokeListener = ilistener;
	}
	
	@Override
	protected void responseMessageHandler(String message, BaseRequest sourceRequest) {
		
		try{
			if (message == null){						//the calling class is responsible to handle an error... we do no (popups, retries)
				if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");
				return;
			}
			Logger.log("WEBCALL PDNStoresGetStoreAisleListServiceCall RECEIVED WITH RESPONSE " + message);
			
			
			ServerResponse response = new ServerResponse(message);
			switch (response.getStatus().getErrorCode()){
			case 0:
				JSONObject jsonObject = response.getJSONObject("content");
				if (jsonObject!=null){								//no content yields a null result
					// org.json's getJSONArray throws JSONException when the key is missing or not
					// an array, so that case reports -99999 instead of an empty list.
					JSONArray array = jsonObject.getJSONArray("listOfStoreAisles");
					Vector itemsList = new Vector();
					// The first entry that fails to parse ends the loop and earlier entries are
					// kept, so three entries with a bad second one deliver one aisle.
					try{
						for (int i= 0; i < array.length(); i++){
							PDNStoresStoreAisle storesLite = new PDNStoresStoreAisle(array.getJSONObject(i));
							itemsList.addElement(storesLite);
						}
					}catch (Exception e){
						Logger.log("PDNStoresGetStoreAisleListServiceCall.responseMessageHandler() error parsing item: " + e.getMessage());
					}
					if(invokeListener!=null) invokeListener.onCallSuccess((long)0, itemsList);
				}
				else{
					if(invokeListener!=null) invokeListener.onCallSuccess((long)0, (Vector)null);
				}
				break;
			default:
				if(invokeListener!=null) invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				break;
			}
		}
		catch (JSONException e){
			if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");			//undefined internal error
		}
	}
}
