/*
 * Holds the static steps of the login flow against the users web service. login() sends the
 * credentials and wraps the reply. isValidToken() screens a returned token. postLogin() then
 * fetches the full user profile for that token, stores it together with the credentials and fires
 * two application events. startLogin() fires the first of those events at start-up when a valid
 * user is already stored. The public network methods log errors and return null or false instead
 * of throwing.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.LoginResponse;

import java.io.IOException;
import java.util.Hashtable;

public class LoginManager {
	public static void startLogin(){
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if(userInfo != null && userInfo.isValid()) {
			Logger.log("User information : + " + userInfo, 0);
			ShopperApplicationManager.FireApplicationManager(94399674914745390L);
		}
	}
	
	public static boolean postLogin(String token, String username, String password){		
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if(LoginManager.isValidToken(token)){
			try 
			{
				// The UserInfo is built from the raw GetUserInfo JSON reply. If fetching or
				// parsing fails, control goes to the catch and the method returns false.
				UserInfo newUserInfo = new UserInfo(getUserInfo(token));
				// The caller's username, password and token replace whatever the reply carried,
				// and the token is marked as not expired.
				newUserInfo.setUserName(username);
				newUserInfo.setPassword(password);
				newUserInfo.setToken(token);
				newUserInfo.setTokenExpired(false);
				
				UserInfoDal.SaveUserInfo(newUserInfo);
				Logger.log("LoginManager.postLogin saved userInfo : + " + newUserInfo, 0);
				ShopperApplicationManager.FireApplicationManager(94399674914745390L);
				ShopperApplicationManager.FireApplicationManager(1510394799500239726L);
				// postLogin successful
				return true;
			} catch (Exception e) {
				Logger.log("Error parsing user info :" + e.getMessage(), 1);
			}
		}
		return false;
	}
	
	private static String getUserInfo(String token) throws IOException 
	{
        Hashtable requestArgs = new Hashtable();
        requestArgs.put("userToken", token);
        RemoteProcedureCall serviceCall = new RemoteProcedureCall();
        return serviceCall.invokeRemoteProcedure("GetUserInfo", "ListsServices/UsersServiceJSON.asmx",requestArgs);
    }
	
	public static boolean isValidToken(String token) {
		// Only a non-null string of exactly 32 characters passes, so "-1", "" or a 31-character
		// token are all rejected.
		if (token != null && !token.equals("-1") && !token.equals("") && token.length() == 32) {
			return true;
		} else {
			return false;
		}
	}
	
	public static LoginResponse login(String username, String password)
	{		
        LoginResponse response = null;
        Hashtable requestArgs = new Hashtable();
        requestArgs.put("Username", username);
        requestArgs.put("Password", password);        
        
        RemoteProcedureCall serviceCall = null;            
        try {
            serviceCall = new RemoteProcedureCall();  
            String jsonResponse = null;
            jsonResponse = serviceCall.invokeRemoteProcedure("Login", "ListsServices/UsersServiceJSON.asmx", requestArgs);
            // Any exception from the call or from building the response is logged and yields null,
            // which LoginThread reports as a connection failure.
            response = new LoginResponse(jsonResponse);
		}
		catch (Exception e) {
		    Logger.log("Error in " + "Login" + e.toString(), 1);
		    response = null;
		}        
        return response;
	}
}
