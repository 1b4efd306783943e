/*
 * Builds a GetMultipleBannerAds call asking the ads service for banner ads that match categorized
 * items and an optional partial keyword. The constructor only stores its arguments. getHashParams
 * reads the partner id and the stored cookie, and falls back to items built from the cached user
 * actions when none were supplied. It sends all of this with device, client and ecpm data as one
 * JSON object under "args". It sends reportImpressions as "true" and carries no list id.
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

import org.json.JSONException;
import org.json.JSONObject;

public class GetMultipleBannerAdsRequest implements BaseRequest {

	private static final String requestName = "GetMultipleBannerAds";

	private Context context = null;

	private CategorizedItems categorizedItems;
	private String partialKeyword;

	private PDNAdUnitContentType adUnitContentType;
	
	private double ecpm = 0.0;
	
	private DeviceInfo deviceInfo;
	
	public GetMultipleBannerAdsRequest(Context pContext, 
						PDNAdUnitContentType pAdUnitContentType, 
						CategorizedItems pCategorizedItems,
						String pPartialKeyword,
						DeviceInfo pDeviceInfo,
						double pEcpm) throws Exception 
	{
        this.context = pContext;
        this.adUnitContentType = pAdUnitContentType;
        this.deviceInfo = pDeviceInfo;
        this.categorizedItems = pCategorizedItems;
        this.partialKeyword = pPartialKeyword;
        this.ecpm = pEcpm;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();

		String partnerId = UserInfoDal.getPartnerId();
		String cookie = SettingsDal.getCookie(context);
		boolean reportImpressions = true;
		
		paramObject.put("adUnitContentType", adUnitContentType.toJSON());
        paramObject.put("partnerID",partnerId);
		paramObject.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());

		// Fall back to the cached user actions when no categorized items were given
		if(categorizedItems == null || (categorizedItems.count() == 0 &&
				PDNSignalCacheQueue.getInstance().getUserActions().size() > 0)){
			try{
				// Each cached action becomes an item with its signal data and category, and empty
				// or zero other fields. A failing action leaves its slot null, and the size is
				// re-read on every pass.
				final PDNCategorizedItem pdnItem[] = new PDNCategorizedItem[PDNSignalCacheQueue.getInstance().getUserActions().size()];
				for(int i = 0; i < PDNSignalCacheQueue.getInstance().getUserActions().size(); i++){
					try {
						final UserAction userAction = PDNSignalCacheQueue.getInstance().getUserActions().get(i);
						pdnItem[i] = new PDNCategorizedItem("", userAction.getSignalData(), userAction.getCategory(), "", 0);
					}
					catch(Exception ex){
						//Nothing to do
					}
				}
				// Stored back into the field, so repeated getHashParams calls reuse this list; if
				// anything in the block throws, the field keeps the value it had.
				categorizedItems = new CategorizedItems(pdnItem);
			}
			catch (Exception e) {
				//Nothing to do
			}
		}
		paramObject.put("categorizedItem", categorizedItems.getAllCategorizedItemsJSON());
		// A null keyword is sent as an explicit JSON null, so the partialKeyword key is always
		// present, whereas putting a plain null would drop the key.
		paramObject.put("partialKeyword", partialKeyword==null ? JSONObject.NULL : partialKeyword);
		paramObject.put("reportImpressions",String.valueOf(reportImpressions));
		// cookies is only included for a stored, non-empty cookie.
		if(cookie != null && !cookie.isEmpty())
		paramObject.put("cookies",cookie);
		paramObject.put("deviceInfo", deviceInfo.getInJSON());
		paramObject.put("clientApplication", ClientApplication.getInJSON(context));
		// A NaN or infinite ecpm makes put throw a JSONException.
		paramObject.put("ecpm", ecpm);
		postParams.put("args", paramObject.toString());

		return postParams;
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
