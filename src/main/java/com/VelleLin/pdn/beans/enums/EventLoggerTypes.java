/*
 * Integer levels for logged events, from DEBUG_INFO at 0 up to ALWAYS_LOG at 5.
 */
package com.VelleLin.pdn.beans.enums;

public class EventLoggerTypes 
{
	public final static int DEBUG_INFO = 0;
	public final static int ERROR = 1;
	public final static int INFORMATION = 2;
	public final static int SEVERE_ERROR = 3;
	public final static int WARNING = 4;
	public final static int ALWAYS_LOG = 5;
}
