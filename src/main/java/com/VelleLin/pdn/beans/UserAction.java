/*
 * Records one shopper signal as a serializable bean filled through setters: its kind, retailer,
 * store, brand, categories, UPC, coordinates and timestamp. toJSON turns the fields into a single
 * JSON object string, and UserActions reparses those strings to build a batch array.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.PDNSignalName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAction implements Serializable
{
	private static final long serialVersionUID = 843278328932932134L;
	private PDNSignalName signalName;
	private String retailerName;
    private String storeAddress;
    private String signalData;
    private String brand;
    private String[] category;
    private String upc;
    private double latitude;
    private double longitude;
	private long dateTime;

    public PDNSignalName getSignalName()
	{
		return signalName;
	}
	public void setSignalName( PDNSignalName _signalName )
	{
		this.signalName = _signalName;
	}
	public String getRetailerName() 
	{
		return retailerName;
	}
	public void setRetailerName(String retailerName) 
	{
		this.retailerName = retailerName;
	}
	public String getStoreAddress() 
	{
		return storeAddress;
	}
	public void setStoreAddress(String _storeAddress) 
	{
		this.storeAddress = _storeAddress;
	}
	public String getSignalData() 
	{
		return signalData;
	}
	public void setSignalData(String _signalData) 
	{
		this.signalData = _signalData;
	}
	public String getBrand() 
	{
		return brand;
	}
	public void setBrand(String _brand) 
	{
		this.brand = _brand;
	}
	public String[] getCategory() 
	{
		return category;
	}
	public void setCategory(String[] _category) 
	{
		this.category = _category;
	}
	public String getUpc() 
	{
		return upc;
	}
	public void setUpc(String _upc) 
	{
		this.upc = _upc;
	}
	public double getLatitude() 
	{
		return latitude;
	}
	public void setLatitude(double _latitude) 
	{
		this.latitude = _latitude;
	}
	public double getLongitude() 
	{
		return longitude;
	}
	public void setLongitude(double _longitude) 
	{
		this.longitude = _longitude;
	}
	public long getDateTime() 
	{
		return dateTime;
	}
	public void setDateTime(long _dateTime) 
	{
		this.dateTime = _dateTime;
	}
    public String toJSON()
    {
    	
		// org.json's put removes a key when given null, so any string field left null is left out
		// of the output.
		JSONObject jsonObject = new JSONObject();
		try 
		{
			// signalName must be set, because a null enum throws NullPointerException here and the
			// handler below catches only JSONException. The numeric code is written, not the name,
			// so CouponClipped writes 4.
			jsonObject.put( "signalName", this.signalName.getValue() );
			jsonObject.put( "retailerName", this.retailerName );
			jsonObject.put( "storeAddress", this.storeAddress );
			jsonObject.put( "signalData", this.signalData );
			jsonObject.put( "brand", this.brand );
			// The category key appears only when an array is set; an empty array writes an empty
			// JSON array.
			if( this.category != null )
			{
				JSONArray categories = new JSONArray();
				for(int i = 0; i < this.category.length; i++)
					categories.put( this.category[i] );
		    		
				jsonObject.put( "category", categories );
			}
			jsonObject.put( "upc", this.upc );
			// A NaN or infinite coordinate makes put throw JSONException. The catch then returns
			// the object built so far, without this key or any later key.
			jsonObject.put( "latitude", this.latitude );
			jsonObject.put( "longitude", this.longitude );
			jsonObject.put( "dateTime", this.dateTime );
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonObject.toString();

    }
}
