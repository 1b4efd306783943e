/*
 * Reports scan-to-add usage counts to the server as a queued web-service job. The constructor
 * serializes the three action lists into one JSON object, stores it under the "args" key and
 * registers the job through init. process later posts those params to LogStats and, whatever the
 * outcome, signals the listener through onFinished.
 */
package com.VelleLin.pdn.webservice.json;

import android.content.Context;

import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.WS;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportS2AUsageTracking extends WS {

	/**
	 * Form parameters for the call; once the constructor finishes it holds at most the "args" JSON
	 * string.
	 */
	private Hashtable params = new Hashtable();
	private ReportS2AUsageTrackingListener listener;
	private RemoteProcedureCall call = null;
	private ArrayList openActionArray;
	private ArrayList scanActionArray;
	private ArrayList addActionArray;

	/**
	 * Constructor
	 * 
	 * @param listener
	 */
	public ReportS2AUsageTracking(ReportS2AUsageTrackingListener listener, ArrayList openActionArray, ArrayList scanActionArray, ArrayList addActionArray) {
		this.listener = listener;

		try {
			this.openActionArray = openActionArray;
			this.scanActionArray = scanActionArray;
			this.addActionArray = addActionArray;

			// Failures in this block are only logged, and whatever was set before the failure
			// stays, so params may lack "args".
			call = new RemoteProcedureCall(listener.getContext());

			JSONObject args = new JSONObject();
			JSONArray openActionArrayJson = new JSONArray(this.openActionArray);

			JSONArray scanActionArrayJson = new JSONArray(this.scanActionArray);

			JSONArray addActionArrayJson = new JSONArray(this.addActionArray);

			args.put("openActions", openActionArrayJson);
			args.put("scanActions", scanActionArrayJson);
			args.put("addActions", addActionArrayJson);

			params.put("args", args.toString());

		} catch (Exception e) {
			Logger.log("ReportS2AUsageTracking.contructor error: " + e.getMessage());
		}
		// Runs even when building the arguments failed, so the job is registered with whatever
		// params holds.
		init("ReportS2AUsageTracking", params, WS.MINOR_PROCESS_QUEUE);
	}

	/**
	 * Listener for Web Service ReportS2AUsageTracking call responses
	 * 
	 * 
	 */
	public interface ReportS2AUsageTrackingListener {
		public Context getContext();

		/**
		 * Fires when WS Job finishes its all process.
		 */
		public void onFinished();
	}

	@Override
	public void process() throws IOException {
		try {
			// With WebServicePDN the namespace and method name are appended as path segments to
			// the PDN base URL, and params are sent URL-encoded as POST data.
			String value = call.invokeRemoteProcedure("LogStats", "Snap2AddUsageTracking1/Snap2AddUsageTrackingJSONv1.asmx", WebServiceType.WebServicePDN, params);

			if (null != value) {
				AdsServerResponse adsServerResponse = new AdsServerResponse(value);
				// The error code is read but does not change what the listener is told.
				adsServerResponse.getStatus().getErrorCode();
			}
		} catch (Exception e) {
			Logger.log("ReportS2AUsageTracking.process() error parsing item " + e.getMessage());
		} finally {
			if (null != listener) {
				listener.onFinished();
			}
		}
	}

	public ArrayList getOpenActionArray() {
		return openActionArray;
	}

	public ArrayList getScanActionArray() {
		return scanActionArray;
	}

	public ArrayList getAddActionArray() {
		return addActionArray;
	}

	@Override
	public void afterprocessfinish() {}
}
