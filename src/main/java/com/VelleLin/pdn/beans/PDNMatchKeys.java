/*
 * Keeps an ordered list of PDNMatchKey entries that allows duplicates, with index lookup, a
 * membership test, JSON export and copying. Methods that add, remove or copy first recreate the
 * list if the field has been set to null.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNMatchKeys  implements Serializable
{
    private static final long serialVersionUID = 843278328932932136L;
	ArrayList<PDNMatchKey> aryMatchKeys = new ArrayList<PDNMatchKey>();
	
	public int count()
	{
		// The field is package-visible, so it can be set to null from outside; a null list reports
		// zero entries.
		if (aryMatchKeys != null)
		{
			return aryMatchKeys.size();
		}
		
		return 0;		
	}
	
	public PDNMatchKey getMatchKey(int itemIndex)
	{
		// A negative or out-of-range index returns null instead of throwing; for example, index 3
		// on a three-element list returns null.
		if (aryMatchKeys != null &&
			itemIndex >= 0 &&
			itemIndex < aryMatchKeys.size())
		{
			return  aryMatchKeys.get(itemIndex);
		}
		
		return null;
	}
	
	private void checkOrCreateMatchKey()
	{
		if (aryMatchKeys == null)
		{
			aryMatchKeys = new ArrayList<PDNMatchKey>();
		}
	}
	
	public void addMatchKey(PDNMatchKey matchKey)
	{
		checkOrCreateMatchKey();
		
		aryMatchKeys.add(matchKey);		
	}
	
	public void addMatchKeys(ArrayList<PDNMatchKey> matchKeys)
	{
		checkOrCreateMatchKey();
		
		aryMatchKeys.addAll(matchKeys);	
	}
	
	public void removeMatchKey(PDNMatchKey matchKey)
	{
		checkOrCreateMatchKey();
		
		// ArrayList.remove matches with equals, which PDNMatchKey does not override, so it removes
		// only the first occurrence of this exact instance. checkIfExists, by contrast, compares
		// type and value.
		aryMatchKeys.remove(matchKey);
	}
	
	public boolean checkIfExists(PDNMatchKey matchKey)
	{
		for (PDNMatchKey mk : aryMatchKeys)
		{
			if (mk.getPdnMatchKeyType().equals(matchKey.getPdnMatchKeyType()) &&
				mk.getPdnMatchKeyTypeValue().equals(matchKey.getPdnMatchKeyTypeValue()) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns array of match keys
	 */
	public JSONArray toJSON()
	{
		JSONArray array = new JSONArray();

        try
		{
			for (int i=0; i< this.aryMatchKeys.size();i++)
			{
				// Each key is turned into JSON text and parsed back, which yields an array of
				// {"value","type"} objects in list order.
				array.put(new JSONObject(this.aryMatchKeys.get(i).toJSON()));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return array;
	}
	
	public PDNMatchKeys getCopy()
	{
		checkOrCreateMatchKey();
		
		PDNMatchKeys mks = new PDNMatchKeys();
		// The clone is shallow: the copy gets its own list but shares the same PDNMatchKey
		// instances, so later adds or removes on either side do not affect the other.
		mks.addMatchKeys((ArrayList<PDNMatchKey>)this.aryMatchKeys.clone());
		
		return mks;
	}
}
