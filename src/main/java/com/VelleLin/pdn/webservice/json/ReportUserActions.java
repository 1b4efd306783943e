/*
 * Sends a batch of user actions to the ReportUserActions service as a queued web-service job,
 * together with device, application, time-zone and optional hashed identity data. The constructor
 * assembles all fields into one JSON object, stores it as the "args" string in params and
 * registers the job through init. process posts params, decides success from the response's error
 * code and reports the result through the listener's onFinished(boolean).
 */
package com.VelleLin.pdn.webservice.json;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.UserActions;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;
import com.VelleLin.pdn.webservice.WS;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONObject;

public class ReportUserActions extends WS {

	private Hashtable params = new Hashtable();
	private ReportUserActionsListener listener;
	private RemoteProcedureCall call = null;
	private UserActions userActions;

	/**
	 * Constructor
	 * 
	 * @param listener
	 */
	public ReportUserActions(ReportUserActionsListener listener, UserActions userActions, DeviceInfo deviceInfo) {
		this.listener = listener;

		// A null listener is allowed here; the context then comes from PDN, and process skips the
		// callback.
		Context context = null;
		if (listener != null) {
			context = listener.getContext();
		} else {
			context = PDN.getContext();
		}

		try {
			this.userActions = userActions;

			call = new RemoteProcedureCall(context);

			JSONObject args = new JSONObject();
			int dateTimeZone = 0;
			try {
				TimeZone tz = TimeZone.getDefault();
				// Offset from UTC in seconds at the current instant, so daylight saving is
				// included; for UTC+2, 7200000 ms / 1000 gives 7200. It stays 0 if the lookup
				// throws.
				dateTimeZone = tz.getOffset(new Date().getTime()) / 1000;
			} catch (Exception e) {}

			args.put("client", "android");
			args.put("partnerID", UserInfoDal.getPartnerId());
			args.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
			args.put("deviceInfo", deviceInfo.getInJSON());
			args.put("clientApplication", ClientApplication.getInJSON(context));
			args.put("dateTimeZone", dateTimeZone);
			args.put("userActions", this.userActions.toJSON());
			// Optional identity fields are added only when present: -1 marks no user ID, and null
			// marks each missing hash.
			int userID = SettingsDal.getUserID(context);
			if(userID != -1)
				args.put("userID", userID);
			String facebookID = SettingsDal.getFacebookIDHashed(context);
			if(facebookID != null)
				args.put("facebookID", facebookID);
			String twitterID = SettingsDal.getTwitterIDHashed(context);
			if(twitterID != null)
				args.put("twitterID", twitterID);
			String emailAddress = SettingsDal.getEmailHashed(context);
			if(emailAddress != null)
				args.put("emailAddress", emailAddress);
			String phoneNumber = SettingsDal.getPhoneHashed(context);
			if(phoneNumber != null)
				args.put("phoneNumber", phoneNumber);

			// Reached only if every put succeeded; an exception above leaves params without
			// "args", yet init still runs.
			params.put("args", args.toString());

		} catch (Exception e) {
			Logger.log("ReportUserActions.constructor error: " + e.getMessage());
		}
		init("ReportUserActions", params, WS.MINOR_PROCESS_QUEUE);
	}

	/**
	 * Listener for Web Service ReportUserActions call responses
	 * 
	 */
	public interface ReportUserActionsListener {
		public Context getContext();

		/**
		 * Fires when WS Job finishes its all process.
		 */
		public void onFinished(boolean success);
	}

	@Override
	public void process() throws IOException {
		// a missing response is still reported as success; only a parsed error code or an exception reports failure
		boolean success = true;
		try {
			String value = call.invokeRemoteProcedure("ReportUserActions", "ReportUserActions/ReportUserActionsJSON.asmx", WebServiceType.WebServicePDN, params);

			if (null != value) {
				AdsServerResponse adsServerResponse = new AdsServerResponse(value);
				// Error code 0 means success; any other code reports failure.
				success = adsServerResponse.getStatus().getErrorCode() == 0;
			}
		} catch (Exception e) {
			Logger.log("ReportUserActions.process() error parsing item " + e.getMessage());
			success = false;
		} finally {
			// Runs on success, failure or exception, so a non-null listener hears once per process
			// call.
			if (null != listener) {
				listener.onFinished(success);
			}
		}
	}

	public UserActions getUserActions() {
		return userActions;
	}

	@Override
	public void afterprocessfinish() {
		
	}
}
