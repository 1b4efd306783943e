/*
 * Builds a GetMultipleTextAds call that asks the ads service for text ads targeted at a list and
 * its categorized items. The constructor only stores its arguments. getHashParams reads the
 * partner id and the stored cookie, and substitutes items built from the cached user actions when
 * none were supplied. It then packs everything with device, client and ecpm data into one JSON
 * object under "args", with reportImpressions sent as "false".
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

public class GetItemTargetedAdUnitInfoArrayRequest implements BaseRequest {

	private static final String requestName = "GetMultipleTextAds";

	private Context context = null;
	private CategorizedItems categorizedItems = null;

	private PDNAdUnitContentType adUnitContentType;
	
	private long listId;
	private double ecpm = 0.0;
	
	private DeviceInfo deviceInfo;
	
	public GetItemTargetedAdUnitInfoArrayRequest(Context pContext, 
						PDNAdUnitContentType pAdUnitContentType, 
						long pListID, 
						CategorizedItems pCategorizedItems, 
						DeviceInfo pDeviceInfo,
						double pEcpm) throws Exception 
	{
        this.context = pContext;
        this.adUnitContentType = pAdUnitContentType;
        this.listId = pListID;
        this.deviceInfo = pDeviceInfo;
        this.categorizedItems = pCategorizedItems;
        this.ecpm = pEcpm;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String, String> postParams = new Hashtable<String, String>();

		JSONObject paramObject = new JSONObject();

		String partnerId = UserInfoDal.getPartnerId();
		String cookie = SettingsDal.getCookie(context);
		boolean reportImpressions = false;
		
		paramObject.put("adUnitContentType", adUnitContentType.toJSON());
        paramObject.put("partnerID",partnerId);
		paramObject.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());

		// Fall back to the cached user actions when no categorized items were given
		if(categorizedItems == null || (categorizedItems.count() == 0 &&
				PDNSignalCacheQueue.getInstance().getUserActions().size() > 0)){
			try{
				// One slot per cached action, and the size is read again on each loop pass. A
				// failing action leaves its slot null, so with three actions where the second
				// throws, the array is item, null, item.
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
				// The rebuilt list replaces the field, so a later getHashParams call on the same
				// request starts from it instead of null. Null items with an empty cache give a
				// CategorizedItems over an empty array.
				categorizedItems = new CategorizedItems(pdnItem);
			}
			catch (Exception e) {
				//Nothing to do
			}
		}

		paramObject.put("categorizedItem", categorizedItems.getAllCategorizedItemsJSON());
		// listId and reportImpressions go out as strings, for example 42 as "42" and false as
		// "false", while ecpm goes out as a JSON number.
		paramObject.put("listId",String.valueOf(listId));
		paramObject.put("reportImpressions",String.valueOf(reportImpressions));
		// The cookies key is sent only when a non-empty cookie is stored.
		if(cookie != null && !cookie.isEmpty())
		paramObject.put("cookies",cookie);
		paramObject.put("deviceInfo", deviceInfo.getInJSON());
		paramObject.put("clientApplication", ClientApplication.getInJSON(context));
		// org.json rejects a NaN or infinite ecpm with a JSONException, which propagates out of
		// getHashParams.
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
