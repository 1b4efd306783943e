/*
 * Treats any non-null reply to a URL request as success without parsing it, so the listener gets
 * code 0 and the Boolean true, while a null reply reports -70000 with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

public class PDNExecuteUrlServiceCall extends BaseServiceCall {

	public PDNExecuteUrlServiceCall(Context context, 
			InvokeListener ilistener) {
		super(context);
		this.invokeListener = ilistener;
	}

	@Override
	protected void responseMessageHandler(String message, BaseRequest sourceRequest) {
		try{
			if (message == null){			
				if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-70000, "");
				return;
			}
			
			Logger.log("WEBCALL PDNExecuteUrlServiceCall RECEIVED WITH RESPONSE " + message);
			
			if (message!=null){
				if(invokeListener!=null) invokeListener.onCallSuccess((long)0, true);
			}
			else{
				if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-70001, "");
			}
		}
		catch (Exception e){
			// Because this catches Exception, a listener whose onCallSuccess throws is then also
			// sent onCallNotSuccess with -99999.
			if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");
		}
	}

}
