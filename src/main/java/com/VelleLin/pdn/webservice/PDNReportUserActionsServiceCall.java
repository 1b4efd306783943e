/*
 * Handles the reply to a user actions report, parsing it as an AdsServerResponse rather than a
 * plain ServerResponse and ignoring any payload. Status 0 yields success with a null result, other
 * statuses forward the server's code and description, and a null reply or unparsable JSON reports
 * -99999.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;

public class PDNReportUserActionsServiceCall extends BaseServiceCall {
	public PDNReportUserActionsServiceCall(Context context, InvokeListener ilistener){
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
			Logger.log("WEBCALL ReportUserActionsServiceCall RECEIVED WITH RESPONSE " + message);
			
			
			// The cookie in this response is not stored here; only the status is read.
			AdsServerResponse response = new AdsServerResponse(message);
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
