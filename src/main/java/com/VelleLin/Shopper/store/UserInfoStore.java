/*
 * Keeps the signed-in user's profile as key-value pairs in the private SharedPreferences file
 * named by STORE_NAME, which every method reopens from the given Context. saveUserInfo writes each
 * UserInfo property under a fixed key and getUserInfo reads the same keys back, so a key renamed
 * in one must be renamed in the other. A stored "token" marks a saved session: without it
 * getUserInfo returns null, and deleteAll, which clears every key, puts the store into that state.
 * saveUserId and saveDateCreated overwrite a single key and leave the rest as they are.
 */
package com.VelleLin.Shopper.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.UserStatusState;
import com.ValsaRel.common.commonUtils.Logger;

public class UserInfoStore {

	/**
	 * Name of the preferences file shared by all methods here.
	 */
	public static final String STORE_NAME = "UserInfoStorage";

	public static UserInfo getUserInfo(Context parentContext) {
		UserInfo userInfo = new UserInfo();

		SharedPreferences prefs = parentContext.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);

		try {

			// The token is read first and used only as a presence check; passing a null token to
			// saveUserInfo's putString removes the key, so a later getUserInfo returns null.
			String sessionData = prefs.getString("token", null);

			// if there is no valid session saved, return null immediately
			if (sessionData == null)
				return null;

			userInfo.setFirstName(prefs.getString("firstName", null));
			userInfo.setEmail(prefs.getString("email", null));

			userInfo.setGender(prefs.getString("gender", null));

			userInfo.setLastName(prefs.getString("lastName", null));
			userInfo.setLocale(prefs.getString("locale", null));
			userInfo.setPassword(prefs.getString("password", null));
			userInfo.setPhone(prefs.getString("phone", null));
			userInfo.setToken(prefs.getString("token", null));
			userInfo.setUserName(prefs.getString("userName", null));
			userInfo.setWorkingGateName(prefs.getString("workingGateName", null));
			userInfo.setZipCode(prefs.getString("zipCode", null));

			// Missing numeric keys fall back to 0 and missing booleans to false, e.g. a user saved
			// before "facebookFriendsCount" existed reads 0.
			userInfo.setAge(prefs.getInt("age", 0));
			userInfo.setWorkingAirportId(prefs.getInt("workingAirportId", 0));
			userInfo.setWorkingListId(prefs.getInt("workingListId", 0));
			userInfo.setUserId(prefs.getLong("userId", 0));

			userInfo.setTokenExpired(prefs.getBoolean("tokenExpired", false));

			userInfo.setFacebookID(prefs.getString("facebookID", null));
			userInfo.setFacebookEmail(prefs.getString("facebookEmail", null));
			userInfo.setFacebookAccessToken(prefs.getString("facebookAccessToken", null));
			userInfo.setFacebookFriendsCount(prefs.getInt("facebookFriendsCount", 0));

			userInfo.setDateCreated(prefs.getLong("dateCreated", 0));
			
			userInfo.setOldUser(prefs.getBoolean("isOldUser1", false));
			// The stored int is converted back through UserStatusState.getEnum, matching the
			// getValue written by saveUserInfo; a missing key supplies 0.
			userInfo.setUserStatusState(UserStatusState.getEnum(prefs.getInt("userStatusState", 0)));

		} catch (Exception e) {
			Logger.log("UserInfoStore.getUserInfo" + e.getMessage(), 1);

			// A type mismatch on any key, such as a key stored with a different type than the
			// getter here expects, causes the whole profile to be discarded as null.
			return null;
		}
		return userInfo;

	}

	public static void saveUserInfo(UserInfo userInfo, Context parentContext) {

		SharedPreferences prefs = parentContext.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		prefs.edit().clear();
		// Every key is written through this single editor and applied together by the synchronous
		// commit at the end.
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("firstName", userInfo.getFirstName());
		editor.putString("email", userInfo.getEmail());

		editor.putString("gender", userInfo.getGender());

		editor.putString("lastName", userInfo.getLastName());
		editor.putString("locale", userInfo.getLocale());
		editor.putString("password", userInfo.getPassword());
		editor.putString("phone", userInfo.getPhone());
		editor.putString("token", userInfo.getToken());
		editor.putString("userName", userInfo.getUserName());
		editor.putString("workingGateName", userInfo.getWorkingGateName());
		editor.putString("zipCode", userInfo.getZipCode());

		editor.putInt("age", userInfo.getAge());
		editor.putInt("workingAirportId", userInfo.getWorkingAirportId());
		editor.putInt("workingListId", userInfo.getWorkingListId());
		editor.putLong("userId", userInfo.getUserId());

		editor.putBoolean("tokenExpired", userInfo.isTokenExpired());

		editor.putString("facebookID", userInfo.getFacebookID());
		editor.putString("facebookEmail", userInfo.getFacebookEmail());
		editor.putString("facebookAccessToken", userInfo.getFacebookAccessToken());
		editor.putInt("facebookFriendsCount", userInfo.getFacebookFriendsCount());

		editor.putLong("dateCreated", userInfo.getDateCreated());
		
		editor.putBoolean("isOldUser1", userInfo.isOldUser());
		editor.putInt("userStatusState", userInfo.getUserStatusState().getValue());

		editor.commit();

	}

	public static void deleteAll(Context parentContext) {
		SharedPreferences prefs = parentContext.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Updates only "userId", which getUserInfo reads with a default of 0.
	 */
	public static void saveUserId(long userId, Context parentContext) {
		SharedPreferences prefs = parentContext.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong("userId", userId);

		editor.commit();
	}

	public static void saveDateCreated(long dateCreated, Context parentContext) {

		SharedPreferences prefs = parentContext.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong("dateCreated", dateCreated);

		editor.commit();
	}
}
