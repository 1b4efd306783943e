/*
 * Wraps a set of add-to-list impression records as an Add2ListImpressionReport call to the ads
 * service. The body carries only the serialized records under add2ListActionArray, placed as the
 * single "args" entry, with no partner, device or advertising ids.
 */
package com.VelleLin.pdn.webservice.requests;

import com.VelleLin.pdn.beans.PDNA2LImpressionInfos;
import com.VelleLin.pdn.beans.enums.WebServiceType;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNA2LImpressionRequest implements BaseRequest{

	private static final String requestName = "Add2ListImpressionReport";
	private PDNA2LImpressionInfos impressionInfos = null;

	public PDNA2LImpressionRequest(PDNA2LImpressionInfos aImpressionInfos) {
		impressionInfos = aImpressionInfos;
	}
	
	/**
	 * Exposes the held records unchanged, as passed to the constructor.
	 */
	public PDNA2LImpressionInfos getImpressionInfos() {
		return impressionInfos;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {

		Hashtable<String, String> postParams = new Hashtable<String, String>();
		JSONObject paramObject = new JSONObject();
		// impressionInfos must be non-null here; its toJSON output becomes the value of
		// add2ListActionArray.
		paramObject.put("add2ListActionArray", impressionInfos.toJSON());
		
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
		return PDNA2LImpressionRequest.requestName;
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
