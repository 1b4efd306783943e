/*
 * Reports a purchase receipt to the users service under InsertSubscription. The constructor
 * captures the stored user's token and the receipt fields. getHashParams nests those fields in
 * "receiptObject" next to the token and the client application. The whole object is sent as one
 * "args" string.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertSubscriptionRequest implements BaseRequest{
	private static final String requestName = "InsertSubscription";
	
	private String userToken = "";
	/**
	 * These receipt fields have no access modifier, unlike userToken. Other classes in this
	 * package can therefore change them before parameters are built.
	 */
	String orderId			= "";		
	String packageName		= "";
	String productId		= "";
	long purchaseTime;
	int purchaseState;
	String developerPayload = "";
	String purchaseToken	= "";
	String purchaseSignature= "";
	String originalJSON		= "";		

	
	public InsertSubscriptionRequest(
			String orderId,		
			String packageName,		
			String productId,		
			long purchaseTime,
			int purchaseState,
			String developerPayload,
			String purchaseToken,	
			String purchaseSignature,
			String originalJSON) throws Exception{
		
		// The token is fixed at construction. If no user is stored, it stays the empty string and
		// is sent that way instead of failing.
		UserInfo dBUser = UserInfoDal.getUserInfo();
		if(dBUser != null){
			this.userToken = dBUser.getToken();
		}
		this.orderId = orderId;		
		this.packageName = packageName;		
		this.productId = productId;		
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.purchaseToken	= purchaseToken;
		this.purchaseSignature = purchaseSignature;
		this.originalJSON = originalJSON;		
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String,String> hash = new Hashtable<String, String>();
		
		JSONObject jReceipt = new JSONObject();
				
		// In org.json, put with a null value removes the key. So any receipt field passed as null
		// is left out of receiptObject rather than sent as null.
		jReceipt.put("orderId", this.orderId);				
		jReceipt.put("packageName", this.packageName);		
		jReceipt.put("productId", this.productId);			
		// purchaseTime goes in as a JSON number (a long) and purchaseState as an integer, not as
		// strings like the other receipt fields.
		jReceipt.put("purchaseTime", this.purchaseTime);	
		jReceipt.put("purchaseState", this.purchaseState);	
		jReceipt.put("developerPayload", this.developerPayload);	
		jReceipt.put("purchaseToken", this.purchaseToken);			
		jReceipt.put("purchaseSignature", this.purchaseSignature);	
		jReceipt.put("originalJSON", this.originalJSON);			
		
		JSONObject json = new JSONObject();
		json.put("userToken", this.userToken);
		json.put("receiptObject", jReceipt);
		json.put("clientApplication", ClientApplication.getInJSON());
		hash.put("args", json.toString());
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "ListsServices/UsersServiceJSON.asmx";
	}
}
