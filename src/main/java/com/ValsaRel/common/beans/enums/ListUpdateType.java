/*
 * List change codes: 0 for no change, 1 to 5 for each kind of update.
 */
package com.ValsaRel.common.beans.enums;

public class ListUpdateType {

	public static final int NoChange = 0; 
	
	public static final int Add = 1; 
	public static final int Delete = 2; 
	public static final int Rename = 3; 
	public static final int Move = 4; 
	public static final int UpdateDetails = 5; 
}
