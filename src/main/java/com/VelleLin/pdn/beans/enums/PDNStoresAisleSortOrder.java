/*
 * Ways to sort store aisles: by usage count, update date or change count. fromInteger maps 0 to 2
 * to their constants and maps any other value, such as -1, to SORT_NUMBER_OF_USAGE.
 */
package com.VelleLin.pdn.beans.enums;

public enum PDNStoresAisleSortOrder 

{
	SORT_NUMBER_OF_USAGE(0),
	SORT_DATE_OF_UPDATE(1),
	SORT_TIMES_CHANGED(2);

	private int value;

	private PDNStoresAisleSortOrder(int value) 
	{
		this.value = value;
	}


	public int getValue() 
	{
		return this.value;
	}
	
	public static PDNStoresAisleSortOrder fromInteger(int x) 
	{
	     switch(x) 
	     {
	       case 0:
	         return SORT_NUMBER_OF_USAGE;
	       case 1:
	         return SORT_DATE_OF_UPDATE;
	       case 2:
	       	return SORT_TIMES_CHANGED;
	     }
	     
	     return SORT_NUMBER_OF_USAGE;
	}
}
