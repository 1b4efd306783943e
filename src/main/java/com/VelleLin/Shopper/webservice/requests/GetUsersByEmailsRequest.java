/*
 * Looks users up by email on the users service without sending the addresses themselves. The
 * constructor reduces the input to distinct non-empty emails, and getHashParams sends their MD5
 * hashes as a JSON array under "listOfeMD5" inside "args".
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.utils.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersByEmailsRequest implements BaseRequest {
	private static String requestName = "GetUsersByEmails64"; 
	private List<String> uniqueEmails = new ArrayList<String>();
	
	public GetUsersByEmailsRequest(List<String> emails){
		if(emails != null){
			for(String email : emails){
				if(email != null && !email.isEmpty() && !uniqueEmails.contains(email)){
					uniqueEmails.add(email);
				}
			}
		}
	}
	
	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		List<String> eMD5List = new ArrayList<String>();
		// With no emails the table comes back empty, with no "args" key at all.
		if(uniqueEmails.size() > 0){
			for(String email : uniqueEmails){
				eMD5List.add(Utility.getMd5Hash(email));
			}
			JSONObject json = new JSONObject();
			json.put("listOfeMD5",new JSONArray(eMD5List));
			hash.put("args", json.toString());
		}
		return hash;
	}

	@Override
	public String getWsType() {
		return "ListsServices/UsersServiceJSON.asmx";
	}
}
