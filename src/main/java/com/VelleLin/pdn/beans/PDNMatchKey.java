/*
 * Pairs a match-key type with a string value, and renders the pair as JSON text that
 * PDNMatchKeys.toJSON parses back into its array.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.PDNMatchKeysType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNMatchKey implements Serializable
{
	private static final long serialVersionUID = 843278328932932135L;
	private PDNMatchKeysType type;
	private String value;
	
    /**
     * Leaves type and value null, and nothing else sets them later, so toJSON on such an instance
     * throws a NullPointerException at type.getValue().
     */
    public PDNMatchKey()
    {
    }
	
	public PDNMatchKey(PDNMatchKeysType type, String value)
	{
		this.type = type;
		this.value = value;
	}
	
	public PDNMatchKeysType getPdnMatchKeyType()
	{
		return this.type;
	}
	
	public String getPdnMatchKeyTypeValue()
	{
		return this.value;
	}

	public String toJSON()
    {
        JSONObject dict = new JSONObject();

        try
        {
            // org.json's put removes the key when given null, so a null value produces an object
            // with no "value" entry.
            dict.put("value", this.value);
            dict.put("type", this.type.getValue());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return dict.toString();
    }
}
