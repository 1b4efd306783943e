/*
 * Holds client connection settings: a service endpoint, a usage-profile endpoint, a connection id,
 * two UUID strings and two support flags, each with a getter and a setter. The constructor fills
 * in defaults, and the setters overwrite them.
 */
package com.VelleLin.pdn.beans;

public class Settings
{
	private boolean _mdsSupport;
	private boolean _bisSupport;
	private String serviceURL;
	private String usageProfileURL;
	private int connectionID;
	private String usageInfoUUID;
	private String adsInfoUUID;

	public static final String ClassVersion       	= "0.7";

	public boolean getMdsSupport() 
	{
		return _mdsSupport;
	}

	public void setMdsSupport(boolean _mdsSupport) 
	{
		this._mdsSupport = _mdsSupport;
	}

	public boolean getBisSupport() 
	{
		return _bisSupport;
	}

	public void setBisSupport(boolean _bisSupport) 
	{
		this._bisSupport = _bisSupport;
	}

	public String getServiceURL() 
	{
		return serviceURL;
	}

	public String getUsageProfileURL() 
	{
		return usageProfileURL;
	}

	public String getUsageInfoUUID() 
	{
		return usageInfoUUID;
	}

	public String getAdsInfoUUID() 
	{
		return adsInfoUUID;
	}

	public int getConnectionID() 
	{
		return connectionID;
	}

	public Settings()
	{
		// The service endpoint defaults to getProductionURL's value, so setServiceURL is needed
		// only to point elsewhere; the two support flags stay false until set.
		serviceURL = getProductionURL();
		usageProfileURL = "http://usage-info.vendor.example/v2/json.aspx";
		connectionID = 0;
		usageInfoUUID = "";
		adsInfoUUID =  "";
	}
	
	/**
	 * Static, so callers can read the production endpoint without building a Settings object.
	 */
	public static String getProductionURL()
	{
		return "https://services.vendor.example";
	}
	
	/**
	 * Writes the field that getUsageProfileURL reads.
	 */
	public void setUsageURL( String _usageURL )
	{
		usageProfileURL = _usageURL;
	}
	
	public void setServiceURL( String _serviceURL )
	{
		serviceURL = _serviceURL;
	}
	
	public void setUsageInfoUUID( String _usageInfo )
	{
		usageInfoUUID = _usageInfo;
	}

	public void setAdsInfoUUID( String _adsInfo )
	{
		adsInfoUUID = _adsInfo;
	}

	public void setConnectionID( int _connectionID )
	{
		connectionID = _connectionID;
	}
}
