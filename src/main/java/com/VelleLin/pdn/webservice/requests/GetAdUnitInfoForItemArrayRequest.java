/*
 * Requests several banners at once from the PDN web service for a set of categorized items,
 * sending everything as one JSON string under the "args" hash parameter and no body. getHashParams
 * builds the items from the signal cache queue when none are supplied, or when an empty set is
 * supplied while the queue holds user actions. It stores the result in the field, so later calls
 * reuse it. Partial keyword, eCPM, cookie, device and client details complete the request.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.CategorizedItems;
import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.PDNCategorizedItem;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.common.PDNSignalCacheQueue;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoForItemArrayRequest implements BaseRequest {

	private static final String requestName = "GetMultipleBanner";
	private Context context = null;
	private PDNAdUnitContentType adUnitContentType = null;

	private CategorizedItems categorizedItems = null;
	private String partialKeyword = null;

	private DeviceInfo deviceInfo = null;
	private double ecpm = 0;

	/**
	 * Constructor method
	 */
	public GetAdUnitInfoForItemArrayRequest(Context inputcontext,
			PDNAdUnitContentType inputPdnAdUnitContentType,
			CategorizedItems inputCategorizedItems, String inputPartialKeyWord,
			DeviceInfo inputDeviceInfo, double inputECPM) throws Exception {

		context = inputcontext;
		this.adUnitContentType = inputPdnAdUnitContentType;
		this.deviceInfo = inputDeviceInfo;
		this.categorizedItems = inputCategorizedItems;
		this.partialKeyword = inputPartialKeyWord;
		this.ecpm = inputECPM;

	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> params = new Hashtable<String, String>();

		String partnerID = UserInfoDal.getPartnerId();
		String sessionId = SettingsDal.getCookie(context);

		// Create JSON content
		//
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("adUnitContentType", adUnitContentType.toJSON());
		jsonRequest.put("partnerID", partnerID);
		jsonRequest.put("advertiserID",
				PDNShopperUtilities.getGoogleAdvertisingID());

		// If categorized items list not defined, retrieve it internal queue
		//
		if ((categorizedItems == null)
				|| ((categorizedItems.count() == 0) && (PDNSignalCacheQueue
						.getInstance().getUserActions().size() > 0))) {

			// Not external items or categorized items available, try to get it internal
			// queue
			//	
			try {

				// The array is sized from the queue once. Each user action becomes one item built
				// from its signal data and category, with the other arguments empty or zero, so a
				// queue of 3 actions gives 3 items.
				PDNCategorizedItem[] catItem = new PDNCategorizedItem[PDNSignalCacheQueue
						.getInstance().getUserActions().size()];
				
				for (int i = 0; i < PDNSignalCacheQueue.getInstance()
						.getUserActions().size(); i++) {
					
					// A failure on one action is swallowed and leaves that slot null, so the
					// remaining actions are still converted.
					try {
						
						UserAction action = PDNSignalCacheQueue
								.getInstance().getUserActions().get(i);
						
						
						PDNCategorizedItem catItemSingle = new PDNCategorizedItem(
								"", action.getSignalData(),
								action.getCategory(), "", 0.0);

						catItem[i] = catItemSingle;
					} catch (Exception e) {
					}
				}

				categorizedItems = new CategorizedItems(catItem);

			} catch (Exception er) {
			}
		}

		// Add categorized items in JSON
		//
		if (categorizedItems != null) {
			jsonRequest.put("categorizedItem",
					categorizedItems.getAllCategorizedItemsJSON());
		} else {
			jsonRequest.put("categorizedItem", new JSONArray());
		}

		// Manage partial keyword information
		//
		Object partialKeyword = JSONObject.NULL;
		if (this.partialKeyword != null) {
			partialKeyword = this.partialKeyword;
		}

		jsonRequest.put("partialKeyword", partialKeyword);
		// The flag is sent as the string "false" here, whereas the single-item request sends
		// "true".
		jsonRequest.put("reportImpressions", String.valueOf(false));

		// Add optional session informations (cookie)
		// 
		if ((sessionId != null) && !"".equals(sessionId)) {
			jsonRequest.put("cookies", sessionId);
		}

		jsonRequest.put("deviceInfo", deviceInfo.getInJSON());
		jsonRequest.put("clientApplication",
				ClientApplication.getInJSON(context));
		// The eCPM given to the constructor goes out as a JSON number.
		jsonRequest.put("ecpm", ecpm);

		params.put("args", jsonRequest.toString());
		return params;

	}

	@Override
	public WebServiceType getWsType() {

		return WebServiceType.WebServicePDN;

	}

	@Override
	public String getWsPath() {
		return "AdsServicesPDN/AdsServiceJSON.asmx";
	}

	@Override
	public String getDefinedUrl() {
		return null;
	}

	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getContent() throws JSONException {

		return null;
	}

}
