/*
 * Gives static access to the stored user record and to rules derived from it: whether the account
 * is temporary, grandfathered or logged in. Every query reads the store again. Saving a user posts
 * a handler message that reports match keys to PDN, then sets the Crashlytics user identifier.
 */
package com.VelleLin.Shopper.dal;

import android.os.Handler;
import android.os.Message;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.UserInfoStore;
import com.VelleLin.Shopper.utils.MD5;
import com.VelleLin.pdn.beans.PDNMatchKey;
import com.VelleLin.pdn.beans.enums.PDNMatchKeysType;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.UserStatusState;
import com.ValsaRel.common.commonUtils.Logger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class UserInfoDal {
	
	private static final int sendMatchKeys = 100;
	
	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first loads
	 * the class. reportUserToPDN then runs on that looper rather than inside SaveUserInfo.
	 */
	static Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == sendMatchKeys)
				reportUserToPDN();
		}
	};
	
	/**
	 * Temporary only when the username looks generated and the user is not subscribed, so a
	 * subscribed user with such a name counts as permanent.
	 */
	public static boolean isTempAccount()
	{
		boolean isTemp = isTempAccountBasic();
		return (isTemp && !SettingsDal.getIsSubscribedUser());
	}
	
	public static boolean isTempAccountBasic()
	{
		if(UserInfoStore.getUserInfo(ShopperApp.getContext()) == null)
			return false;
		String username = getUserInfo().getUserName();
		// A username counts as generated when it is all hex digits and exactly 32 or 40 characters
		// long; a 32-character hex string passes, while "alice" or 31 hex digits do not.
		boolean isTemp = (username.matches("[0-9A-Fa-f]+") && (username.length() == 32 || username.length() == 40));
		return isTemp;
	}
	
	public static boolean isOldUser()
	{
		UserInfo uiTest = UserInfoStore.getUserInfo(ShopperApp.getContext());
		if (uiTest == null)
			return false;
		return uiTest.isOldUser();
	}
	
	public static boolean isGrandfathered2ServerUpgrade()
	{
		UserInfo uiTest = UserInfoStore.getUserInfo(ShopperApp.getContext());
		if (uiTest == null)
			return false;
		UserStatusState stateStatus = uiTest.getUserStatusState();
		
		// Only the two grandfather states count; any other state, and a missing record, gives
		// false.
		return ( (stateStatus == UserStatusState.StatusStateGrandfather1)
		||	(stateStatus == UserStatusState.StatusStateGrandfather2));
	}
	
	public static UserInfo getUserInfo(){
		return UserInfoStore.getUserInfo(ShopperApp.getContext());
	}
	
	public static boolean isUserLogged(){
		UserInfo u = UserInfoStore.getUserInfo(ShopperApp.getContext());
		// A stored record alone is not enough; it must also report itself valid.
		return (u!=null && u.isValid());
	}
	
	/**
	 * Returns "" when no user is stored or the lookup throws; otherwise returns whatever getToken
	 * holds.
	 */
	public static String getUserToken(){
		String token = "";
		try {
			UserInfo u = getUserInfo(); 
			if (u!=null)
				token = u.getToken();
			
		} catch (Exception e) {
		}
		return token;
	}
	
	public static void SaveUserInfo(UserInfo u){
		UserInfoStore.saveUserInfo(u, ShopperApp.getContext());
		// The record is saved first, so the queued reportUserToPDN and updateCrashlytics both read
		// the new user.
		hRefresh.sendEmptyMessage(sendMatchKeys);
		updateCrashlytics();
	}
	
	public static void deleteAll(){
		UserInfoStore.deleteAll(ShopperApp.getContext());
	}

	public static void saveUserId(long userId){
		UserInfoStore.saveUserId(userId, ShopperApp.getContext());
	}
	
	public static void saveAccountCreateDate(long createDate){
		UserInfoStore.saveDateCreated(createDate, ShopperApp.getContext());
	}
	
	/**
	 * Adds only keys whose source field is non-null. Email and Facebook ID are MD5-hashed. The
	 * user id is sent as plain digits and only for non-temporary accounts. Nothing is sent when no
	 * key results, and errors are logged at level 1.
	 */
	private static void reportUserToPDN(){
		try {
			UserInfo u = getUserInfo();
			
			if (u != null) {
				
				ArrayList<PDNMatchKey> mkeys= new ArrayList<PDNMatchKey>();
				
				if (u.getEmail() != null)
					mkeys.add(new PDNMatchKey(PDNMatchKeysType.PDNMatchKeyTypeEmailAddress, MD5.hashString(u.getEmail()) ));
				if (u.getFacebookID() != null)
					mkeys.add( new PDNMatchKey(PDNMatchKeysType.PDNMatchKeyTypeFacebookID, MD5.hashString(u.getFacebookID()) ));
				
				if (!isTempAccount())
				{
					String userID = Long.toString(u.getUserId());
					mkeys.add( new PDNMatchKey(PDNMatchKeysType.PDNMatchKeyTypeUserID,  userID  ));
				}
				if (mkeys.size() > 0) {
					PDN.setMatchKey(mkeys);
				}
			}
			
		} catch (Exception e) {
			Logger.log("UserInfoDal.reportUserToPDN(): "+e.getMessage(), 1);
		}
	}
	
	public static void updateCrashlytics(){
		UserInfo u = getUserInfo();
		long userID = -1L;
		if (u != null && !isTempAccount())
			userID = u.getUserId();
		// A permanent user with id 42 gives "42," followed by the shortened web service value; a
		// missing or temporary user gives -1 in place of the id.
		String keyValue = String.format("%d,%s", userID, SettingsDal.getWebServiceShortened());
		Crashlytics.setUserIdentifier(keyValue);
	}
}
