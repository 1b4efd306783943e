/*
 * Bit flags 1, 2 and 4; All is their sum, 7. Unknown is -1.
 */
package com.ValsaRel.common.beans.enums;

public class SharedState {

	public static final int Private = 1;
	public static final int Published = 2;
	public static final int Subscribed = 4;
	public static final int All = Private + Published + Subscribed;
	
	public static final int Unknown = -1;
}
