/*
 * Asks the specials service for sharing text for one social network. The token and the network
 * code are sent as flat string parameters.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;

public class ShopperSocialSharingTextRequest implements BaseRequest{
	private static final String requestName = "GetShopperSocialSharingText";
	private String userToken = "";
	private int network;
	

	public ShopperSocialSharingTextRequest(String userToken, int network) throws Exception{
		this.userToken = userToken;
		this.network = network;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String,String> hash = new Hashtable<String, String>();
		hash.put("userToken", this.userToken);
		// The int is sent as its decimal string, so 3 becomes "3".
		hash.put("network", Integer.toString(this.network));
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "SpecialsServices3/SpecialsServiceJSON.asmx";
	}
}
