/*
 * Callbacks that login and account code reports results through; most carry one of the error codes
 * below plus a message. SUCCESS is 0, the local failures run from 100 to 105, and
 * ERROR_NO_USER_WITH_GIVEN_EMAIL sits apart at 6. onEmailFound and onNoEmailFound carry no code.
 */
package com.VelleLin.Shopper.listeners;

import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.UserShortDetails;

import java.util.List;

public abstract class ShopperLoginListener {
	public static final long SUCCESS = 0;
	public static final long ERROR_TASK_CANCELED = 100;
	public static final long ERROR_CONNECTION_ISSUE = 101;
	public static final long ERROR_NO_VALID_TOKEN_OR_EMAIL = 102;
	public static final long ERROR_EXCEPTION = 103;
	public static final long ERROR_NO_EMAILS_ON_DEVICES = 104;
	public static final long ERROR_SERVER_EXCEPTION = 105;

	/**
	 * Sits at 6 rather than in the 100 to 105 block, so a range check on that block does not match
	 * it.
	 */
	public static final long ERROR_NO_USER_WITH_GIVEN_EMAIL = 6;

	public abstract void onAutogenerateAccount(boolean isSuccessful, long errorCode, String errorMessage);
	public abstract void onGettingUserDataCompleted(UserInfo userInfo, long errorCode, String errorMessage);
	public abstract void onSettingUserDataCompleted(UserInfo userInfo, long errorCode, String errorMessage);
	public abstract void onEmailFound(String email);
	public abstract void onNoEmailFound();
	public abstract void onEmailsChecked(List<UserShortDetails> list, long errorCode, String errorMessage);
}
