/*
 * Carries a user-connection status, a token status and two check intervals, parsed from a JSON
 * object of integer fields; the public constants name the status values the code compares against.
 */
package com.ValsaRel.common.beans;

import org.json.JSONObject;

public class FacebookValidatorStatus  {
		
	/**
	 * Values for facebookUserValidatorResult; 0 is also the field's default, so a status that was
	 * never parsed reads as not connected.
	 */
	public static final int FacebookUserValidatorResultNotConnected = 0;
	public static final int FacebookUserValidatorResultConnectedWithPermission = 1;
	public static final int FacebookUserValidatorResultConnectedNoPermission = 2;
	
	
	/**
	 * Values for facebookTokenValidatorResult; the default 0 makes an unparsed token status read
	 * as expired.
	 */
	public static final int FacebookTokenValidatorResultExpired = 0;
	public static final int FacebookTokenValidatorResultValid = 1;
	
	private int tokenValidatorInterval = 0;
	private int tokenValidatorPermissionInterval = 0;
	private int facebookUserValidatorResult = 0;
	private int facebookTokenValidatorResult = 0;
	
	/**
	 * Reads the four keys in order and silently stops at the first missing or non-integer one.
	 * Fields set before it keep their values and the rest stay 0. For example, if FBTokenStatus is
	 * absent, the user result is set but the token status and both intervals stay 0. The key names
	 * must match the incoming JSON exactly as spelled here.
	 */
	public FacebookValidatorStatus(JSONObject facebookValidationStatusJSON) {
		try {
			this.setFacebookUserValidatorResult(facebookValidationStatusJSON.getInt("FBUserStatus"));
			this.setFacebookTokenValidatorResult(facebookValidationStatusJSON.getInt("FBTokenStatus"));
			this.setTokenValidatorInterval(facebookValidationStatusJSON.getInt("TokenCheckValidationInteval"));
			this.setTokenValidatorPermissionInterval(facebookValidationStatusJSON.getInt("TokenPermissionInteval"));
		} catch (Exception e) {
		}						
	}

	public int getTokenValidatorInterval() {
		return tokenValidatorInterval;
	}

	public void setTokenValidatorInterval(int tokenValidatorInterval) {
		this.tokenValidatorInterval = tokenValidatorInterval;
	}

	public int getTokenValidatorPermissionInterval() {
		return tokenValidatorPermissionInterval;
	}

	public void setTokenValidatorPermissionInterval(
			int tokenValidatorPermissionInterval) {
		this.tokenValidatorPermissionInterval = tokenValidatorPermissionInterval;
	}

	public int getFacebookUserValidatorResult() {
		return facebookUserValidatorResult;
	}

	public void setFacebookUserValidatorResult(int facebookUserValidatorResult) {
		this.facebookUserValidatorResult = facebookUserValidatorResult;
	}

	public int getFacebookTokenValidatorResult() {
		return facebookTokenValidatorResult;
	}

	public void setFacebookTokenValidatorResult(int facebookTokenValidatorResult) {
		this.facebookTokenValidatorResult = facebookTokenValidatorResult;
	}
			
}
