/*
 * Requests one banner for a single item from the PDN web service. It sends item name, category,
 * partial keyword, eCPM and context fields as one JSON string under the "args" hash parameter,
 * with no body. Partner ID, cookie and advertising ID are read each time getHashParams runs.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.ClientApplication;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdUnitInfoForItemRequest implements BaseRequest {
 

    private final static String requestName = "GetOneBanner"; 
    private Context context = null;
    private PDNAdUnitContentType adUnitContentType = null;
    private String itemName = null;
    private String category = null;
    private String partialKeyword = null;

    private DeviceInfo deviceInfo = null;
    private double ecpm = 0;
    
    public GetAdUnitInfoForItemRequest(Context inputcontext, PDNAdUnitContentType inputPdnAdUnitContentType, String itemName, String category, String partialKeyWord, DeviceInfo inputDeviceInfo, double ecpm)throws Exception{

    	this.context = inputcontext;
        this.adUnitContentType = inputPdnAdUnitContentType;
        this.deviceInfo = inputDeviceInfo;
        this.itemName = itemName;
        this.category = category;
        this.partialKeyword = partialKeyWord;
        this.ecpm = ecpm;
        
    }

    
    @Override
    public Hashtable<String, String> getHashParams()throws JSONException {
        Hashtable<String, String> params = new Hashtable<String, String>();

        String partnerID = UserInfoDal.getPartnerId();
        String sessionId = SettingsDal.getCookie(context);
        
        // Create JSON content
        // 
        JSONObject jsonRequest = new JSONObject();
        // adUnitContentType must be non-null, because its JSON form is taken directly.
        jsonRequest.put("adUnitContentType", adUnitContentType.toJSON());
        jsonRequest.put("partnerID", partnerID);
        jsonRequest.put("advertiserID", PDNShopperUtilities.getGoogleAdvertisingID());
        
        // Add item name
        // 
        jsonRequest.put("itemName", itemName);
        
        // Add category information and/or partially keyword
        // 
        Object catObject = JSONObject.NULL;
        if (category != null) {
        	catObject = this.category;
        }
        
        jsonRequest.put("category", catObject);
        
        Object partialKeyword = JSONObject.NULL;
        if (this.partialKeyword != null) {
        	partialKeyword = this.partialKeyword;	
        }
        jsonRequest.put("partialKeyword", partialKeyword);
        // Unlike the multi-banner request, this one sets the impression flag, sent as the string
        // "true".
        jsonRequest.put("reportImpressions", String.valueOf(true));

        
        // Add optional session informations (cookie)
        // 
        if ((sessionId != null) && !"".equals(sessionId)) {
        	jsonRequest.put("cookies",sessionId);
        }
        
        // deviceInfo must be non-null, since it is serialized directly.
        jsonRequest.put("deviceInfo", deviceInfo.getInJSON());
        jsonRequest.put("clientApplication", ClientApplication.getInJSON(context));
        // The eCPM goes out as a JSON number, with no check on its range.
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
        // This request shares its service path with the other PDN ad requests; only the method
        // name tells them apart.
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
