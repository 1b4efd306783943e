/*
 * Reads the ShopLocalStoreList array from a server reply into PDNStoreInfo objects and reports
 * them through an InvokeListenerExtended. Each callback also passes this call object, whose public
 * localStore field holds the store given at construction. Other statuses, null replies and JSON
 * errors go to onCallNotSuccess.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListenerExtended;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNGetMapStoreServiceCall extends BaseServiceCall {
	public PDNStoreInfo localStore = null;

	/**
	 * This private field hides the inherited invokeListener, so every callback here goes to the
	 * extended listener set in the constructor.
	 */
	private InvokeListenerExtended invokeListener = null;
	
	public PDNGetMapStoreServiceCall(Context context, InvokeListenerExtended ilistener, PDNStoreInfo lstore){
		super(context);
		this.invokeListener = ilistener;
		localStore = lstore;
	}

	@Override
	protected void responseMessageHandler(String message, BaseRequest sourceRequest) {

		try{
			if (message == null){
				if(invokeListener!=null) invokeListener.onCallNotSuccess(this, (long)-99999, "");			//undefined internal error
				return;
			}
			Logger.log("WEBCALL PDNGetMapStoreServiceCall RECEIVED WITH RESPONSE: " + message);
			
			
			ServerResponse response = new ServerResponse(message);
			switch (response.getStatus().getErrorCode()){
			case 0:
				JSONArray array = response.getJSONArray("ShopLocalStoreList");
				if (array != null)
					array = response.getJSONArray("ShopLocalStoreList");
				ArrayList<PDNStoreInfo> storeList = null;
				// When the array is null, storeList stays null and the listener gets success with
				// a null list, which differs from an empty list.
				if (array != null){
					storeList = new ArrayList<PDNStoreInfo>();
					synchronized (storeList){
						for (int i=0; i < array.length(); i++){
							// Failures are caught per entry, so a bad entry is skipped and the
							// loop goes on: four entries with a bad second one give three stores.
							try{
								JSONObject object = array.getJSONObject(i);
								try{
									storeList.add(new PDNStoreInfo(object));
								}
								catch (Exception e){
									Logger.log("PDNGetMapStoreServiceCall.responseMessageHandler error in adding data:" + e.getMessage());
								}
							}
							catch (JSONException e){
								Logger.log("PDNGetMapStoreServiceCall.responseMessageHandler error " + e.getMessage());
							}
						}
					}
				}
				if(invokeListener!=null) invokeListener.onCallSuccess(this, (long)0, storeList);
				break;
			default:
				if(invokeListener!=null) invokeListener.onCallNotSuccess(this, response.getStatus().getErrorCode(), response.getStatus().getDescription());
				break;
			}
		}
		catch (JSONException e){
			if(invokeListener!=null) invokeListener.onCallNotSuccess(this, (long)-99999, "");			//undefined internal error
		}
	}
}
