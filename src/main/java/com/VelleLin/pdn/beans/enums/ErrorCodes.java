/*
 * Shared error and status codes. Negative long values mark failed answers and JSON processing, and
 * small int values use 0 for OK; implementing classes can use the names unqualified.
 */
package com.VelleLin.pdn.beans.enums;

public interface ErrorCodes 
{
	// Generic Error Codes
	public static final long PROBLEM_ANSWER_IS_NULL = -70000;
	public static final long PROBLEM_ANSWER_IS_WRONG = -70001;
	public static final long PROBLEM_PROCESS_JSON_CODE = -99999;
	
	public static final int OK = 0;
	public static final int SESSION_EXPIRED = 2;
	public static final int BAD_USERNAME_OR_PASSWORD = 7;
	public static final int ERROR_CANNOT_INSERT_NAMELESS_LIST = 48;
	public static final int ERROR_LIST_IS_NO_AVAILABLE = 53;
	
	public static final int ERROR_USAGE_TRACKING_NOTCOMPLETE_PARAMS = 101;

}
