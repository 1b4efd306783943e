/*
 * Integer codes for item changes: Add 1, Delete 2, Unused 3, Move 4, SetChecked 5,
 * IncrementQuantity 6, SetOtherItemsAttributes 7.
 */
package com.ValsaRel.common.beans.enums;

public class ItemTransactionType {

	public static final int Add = 1;
	public static final int Delete = 2;
	public static final int Unused = 3;
	public static final int Move = 4;
	public static final int SetChecked = 5;
	public static final int IncrementQuantity = 6;	
	public static final int SetOtherItemsAttributes = 7; 

}
