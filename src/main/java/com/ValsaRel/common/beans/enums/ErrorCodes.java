package com.ValsaRel.common.beans.enums;

public interface ErrorCodes {
	
	/**
	 * The only long here; all other codes are int.
	 */
	public static final long PROBLEM_PROCESS_JSON_CODE = -99999;

	// no error 
	public static final int OK = 0; 
	
	/**
	 * Codes are not sequential and their declaration order has no meaning; keep each number
	 * unchanged.
	 */
	public static final int SESSION_EXPIRED = 2; 
	public static final int BAD_USERNAME_OR_PASSWORD = 7; 
	
	// invalid email address
	public static final int ERROR_NO_USER_WITH_GIVEN_EMAIL = 6;	

	public static final int ERROR_CANNOT_INSERT_NAMELESS_LIST = 48;
	public static final int ERROR_LIST_IS_NO_AVAILABLE = 53;
	
	// base 64 encode login or email 
	public static final int ERROR_EMAIL_IS_NOT_BASE64_ENCODED = 102;
	
	// general error	
	public static final int ERROR_GENERAL = 103;
	
	// not all parameters has been complete (for user usage tracking)
	public static final int ERROR_USAGE_TRACKING_NOTCOMPLETE_PARAMS = 101; 
	
}
