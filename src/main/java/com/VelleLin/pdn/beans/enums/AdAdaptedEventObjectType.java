/*
 * Names the ad event kinds, each with a lowercase wire value and a display description. getEnum
 * maps a wire value back to its constant, and getIndex and getByIndex convert between a constant
 * and its position in declaration order.
 */
package com.VelleLin.pdn.beans.enums;

public enum AdAdaptedEventObjectType 
{	
	IMPRESSION("impression", "Impression"),
	IMPRESSION_END("impression_end", "Impression End"),
	INTERACTION("interaction", "Interaction"),
	POPUP_BEGIN("popup_begin", "Popup Begin"),
	POPUP_END("popup_end", "Popup End"),
	CUSTOM_EVENT("custom_event", "Custom Event");
	
	private final String value;
    private final String description;

    private AdAdaptedEventObjectType(String value, String description)
    {
        this.value = value;
        this.description = description;
    }
    
    public static AdAdaptedEventObjectType getEnum(String pvalue)
    {
    	for ( AdAdaptedEventObjectType  adEventType : AdAdaptedEventObjectType.values() )
    	{
    		// The match is exact and case-sensitive, so an unknown or null value returns null;
    		// "Impression" gives null while "impression" gives IMPRESSION.
    		if(   adEventType.value.equals(pvalue) )
    			return adEventType;
    	}
    	
    	return null;
    }

    public String getValue()
    {
        return this.value;
    }


    public String getDescription()
    {
        return this.description;
    }
    
    public static int getIndex( AdAdaptedEventObjectType typeToFind )
	{
	    int index = 0;
	    AdAdaptedEventObjectType[] list = AdAdaptedEventObjectType.values();
	    for( AdAdaptedEventObjectType type : list )
	    {
	        // The position found equals ordinal(); a null argument matches nothing and returns -1.
	        if( type == typeToFind )
	            return index;
	
	        index++;
	    }
	    return -1;
	}


	public static AdAdaptedEventObjectType getByIndex( int indexToFind )
	{
		int index = 0;
		AdAdaptedEventObjectType[] list = AdAdaptedEventObjectType.values();
		for( AdAdaptedEventObjectType type : list )
		{
			// For example, 2 returns INTERACTION, while a negative index or any index from 6 up
			// returns null.
			if( index == indexToFind )
				return type;
		    
		    index++;
		}
		return null;
	}
}
