/*
 * Builds a GetGSForProductArray call from the names of the items in the shared image-recognition
 * queue that were recognized and found. getHashParams scans the queue, then sends those names with
 * the partner and advertising ids as a JSON object in the single "args" entry. The other methods
 * fix the service type, path and method.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGSForProductArrayRequest implements BaseRequest {

	private static final String requestName = "GetGSForProductArray";
	private List<String> listOfGS;

	private Context context = null;

	public GetGSForProductArrayRequest(Context pContext) throws Exception {

		context = pContext;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		// Rebuilt on every call, so the names reflect the queue when the parameters are built, not
		// when the request was constructed.
		listOfGS = new ArrayList<String>();

		// The size is read once. For a queue of four where only the first and third items are
		// found, products holds those two names in queue order, and an empty queue gives an empty
		// array.
		final int size = ImageRecognitionQueue.getInstance().getQueueSize();
		for (int i = 0; i < size; i++) {
			final PDNSlyceObject pdnSlyceObject = ImageRecognitionQueue.getInstance().getItemAt(i);
			if(pdnSlyceObject.getRecognitionStatus() == PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedSuccessFound) {
				listOfGS.add(pdnSlyceObject.getName());
			}
		}

		final String partnerId = UserInfoDal.getPartnerId();

		final Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();
        paramObject.put("partnerID",partnerId);
        paramObject.put("advertiserID",PDNShopperUtilities.getGoogleAdvertisingID());
		paramObject.put("products",new JSONArray(listOfGS));

        postParams.put("args", paramObject.toString());

		return postParams;
	}
	
	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServicePDN;
	}

	@Override
	public String getWsPath() {
		return "RedLaserServices/UPCLookupServiceJSON.asmx";
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getContent() throws JSONException {
		return null;
	}

	@Override
    public String getDefinedUrl(){
		return null;
	}
}
