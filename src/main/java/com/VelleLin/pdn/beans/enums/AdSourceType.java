/*
 * Lists the supported ad sources, each with an integer code. getEnum returns the constant whose
 * code matches, so 2 gives AdSourceMoPub, and any code outside 0 to 3 returns null.
 */
package com.VelleLin.pdn.beans.enums;

/**
 * This is the list of ad sources that are currently supported
 */
public enum AdSourceType
{
    AdSourcePDN                                                   ( 0 ),
    AdSourceAdAdapted                                             ( 1 ),
    AdSourceMoPub                                                 ( 2 ),
    AdSourceUrlExecution                                          ( 3 );

    private int value;

    private AdSourceType( int value )
    {
        this.value = value;
    }


	public static AdSourceType getEnum(int pvalue)
    {
    	for ( AdSourceType  adSourceType : AdSourceType.values() )
    	{
    		if(   adSourceType.value == pvalue )
    			return adSourceType;
    	}
    	
    	return null;
    }


    public int getValue()
    {
        return value;
    }
}
