/*
 * Sends a user profile to the users service under SetUserInfo. Before serializing, getHashParams
 * writes MD5 hashes of the email and the Facebook email into the UserInfo object itself. This
 * changes the caller's object as a side effect, and the profile is then sent as JSON under "user".
 */
package com.VelleLin.Shopper.webservice.requests;

import android.text.TextUtils;

import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Hashtable;

import org.json.JSONException;

public class SetUserInfoRequest implements BaseRequest{
	private static final String requestName = "SetUserInfo";
	
	private UserInfo userInfo = null;
	private String userToken = "";
	
	
	public SetUserInfoRequest(String userToken, UserInfo userInfo) throws Exception{
		this.userInfo = userInfo;
		this.userToken = userToken;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		hash.put("userToken", this.userToken);
		// When the profile email is blank, the hash falls back to a Google account email found on
		// the device. Any exception in this try block is logged, and the user is sent without that
		// hash.
		if(this.userInfo != null){
			//Before add to the JSON, set the MD5 of the email
			try{
				// TextUtils.isEmpty treats null and "" the same.
				if(TextUtils.isEmpty(this.userInfo.getEmail())) {
					String tmpEmail = ShopperUtilities.getGoogleEmailIfExist(ShopperUtilities.getEmailAccountsOnDevice());
					if(!TextUtils.isEmpty(tmpEmail)){
						this.userInfo.seteMD5(Utility.getMd5Hash(tmpEmail));
					}						
				} else {
					this.userInfo.seteMD5(Utility.getMd5Hash(this.userInfo.getEmail()));
				}
			} catch(Exception ex){
				Logger.log("SetUserInfoRequest error: " + ex.getMessage(), 1);	
			}
			
			// This hashing is outside the try block, so an exception thrown here propagates to the
			// caller.
			if(!TextUtils.isEmpty(this.userInfo.getFacebookEmail()))
				this.userInfo.setFeMD5(Utility.getMd5Hash(this.userInfo.getFacebookEmail()));
				
		}
		
		// A null userInfo yields a table with only the token entry.
		if(this.userInfo != null)
			hash.put("user", this.userInfo.toJSON());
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
