/*
 * Describes a GetShareListWithUserArray call on the lists JSON service. It sends the token and
 * list id given to the constructor as two flat string parameters, not as one JSON "args" string.
 * The three BaseRequest methods supply the method name, the service path and the parameter table.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareListWithUserArrayRequest implements BaseRequest{
	private static final String requestName = "GetShareListWithUserArray";
	
	private String userToken = "";
	private String listID = "";
	
	public GetShareListWithUserArrayRequest(String userToken, String listID) throws Exception{
		this.userToken = userToken;
		this.listID = listID;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		JSONObject json = new JSONObject();
		hash.put("userToken", this.userToken);
		// The key is spelled "listId" even though the field is listID, and the key is what gets
		// sent.
		hash.put("listId", this.listID);
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "ListsServices2/ListsServiceJSON.asmx";
	}
}
