package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.ReportAdUnitUsageDataRequest;

import org.json.JSONException;

public class ReportAdUnitUsageDataServiceCall extends BaseServiceCall {

	// ////////////////////////////////////////////////////////////////////////
	// Constructor / Destructor
	// ////////////////////////////////////////////////////////////////////////
	public ReportAdUnitUsageDataServiceCall(Context context,
			InvokeListener invokeListener) {
		// The listener goes into the inherited field. It may be null, because every callback below
		// checks it before use.
		super(context);
		this.invokeListener = invokeListener;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Override Functions
	// ////////////////////////////////////////////////////////////////////////
	@Override
	protected void responseMessageHandler(String responseMessage, BaseRequest request) {
		try {
			if (responseMessage == null) {
				// Send call failure to caller by invoking custom delegate
				// method
				if (invokeListener != null) {
					// A null response and a JSON parse failure both report -99999 with an empty
					// description, so the caller cannot tell the two apart.
					invokeListener.onCallNotSuccess(-99999L, "");
				}
				return;
			}
			// ////////////////////////////////////////////////////////////////////////
			// Log the response message received from the server
			// ////////////////////////////////////////////////////////////////////////
			Logger.log("WEBCALL GetItemTargetedAdUnitInfoArrayServiceCall RECEIVED WITH RESPONSE "
					+ responseMessage);

			// Create a status object from the response to allow for easy access to all the
			// data in the response
			AdsServerResponse status = new AdsServerResponse(responseMessage);

			// Based on the error code create an transmit the appropriate message
			if (status.getStatus().getErrorCode() == 0) {
				// Send call success to caller by invoking custom delegate
				// method
				if (invokeListener != null) {
					// Error code 0 means success. The request must be a
					// ReportAdUnitUsageDataRequest or the cast throws. Its usage array, not data
					// from the server, is handed back.
					invokeListener.onCallSuccess(0L, ((ReportAdUnitUsageDataRequest)request).adUnitUsageArray);
				}

			} else {
				// Send call failure to caller by invoking custom delegate
				// method
				if (invokeListener != null) {
					// Any nonzero code is passed on with the server's own description.
					invokeListener.onCallNotSuccess(status.getStatus().getErrorCode(), status.getStatus().getDescription());
				}
			}

		} catch (JSONException e) {
			// Error parsing JSON, transmit error
			if (invokeListener != null) {
				invokeListener.onCallNotSuccess(-99999L, "");
			}
		}
	}
}
