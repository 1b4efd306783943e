/*
 * Handles the reply to an aisle order update and returns no data to the listener: status 0 gives
 * onCallSuccess with code 0 and null, any other status gives onCallNotSuccess with the server's
 * code and description, and a null reply or malformed JSON gives -99999 with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;

public class PDNStoresUpdateStoreAisleOrderServiceCall extends BaseServiceCall {
	public PDNStoresUpdateStoreAisleOrderServiceCall(Context context, InvokeListener ilistener){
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
			Logger.log("WEBCALL PDNStoresUpdateStoreAisleOrderServiceCall RECEIVED WITH RESPONSE " + message);
			
			
			// Building the ServerResponse parses the whole text, so a JSONException here skips the
			// switch and lands in the handler below.
			ServerResponse response = new ServerResponse(message);
			switch (response.getStatus().getErrorCode()){
			case 0:
				if(invokeListener!=null) invokeListener.onCallSuccess((long)0, null);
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
