/*
 * Connection settings for the service. It stores service and usage-profile URLs, two UUID strings,
 * a connection ID and two support flags. The constructor fills defaults, and setters let callers
 * override them. A static adsCookie is shared by all instances.
 */
package com.ValsaRel.common.beans;

public class Settings {
    public static final String ClassVersion = "0.7";


    private String serviceURL;
    private String usageProfileURL;
    private String usageInfoUUID;
    private String adsInfoUUID;
    private int connectionID;
    /**
     * The two support flags are not set in the constructor, so they start false.
     */
    private boolean _mdsSupport;
    private boolean _bisSupport;

    /**
     * Static and mutable, so one value is shared by every Settings instance and by any code that
     * writes it.
     */
    public static String adsCookie="";


    public Settings() {
        super();

        // Defaults to the address from getProductionURL; setServiceURL can replace it.
        serviceURL = getProductionURL();
        usageProfileURL = "http://usage-info.listservice.example/v2/json.aspx";
        // The connection ID starts at 0, and both UUIDs start empty until their setters are
        // called.
        connectionID = 0;
        usageInfoUUID = "";
        adsInfoUUID = "";
    }


    public boolean getMdsSupport() {
        return _mdsSupport;
    }

    public void setMdsSupport(boolean mdsSupport) {
        this._mdsSupport = mdsSupport;
    }

    public boolean getBisSupport() {
        return _bisSupport;
    }

    public void setBisSupport(boolean bisSupport) {
        this._bisSupport = bisSupport;
    }


    public String getServiceURL() {
        return serviceURL;
    }

    public String getUsageProfileURL() {
        return usageProfileURL;
    }

    public String getUsageInfoUUID() {
        return usageInfoUUID;
    }

    public String getAdsInfoUUID() {
        return adsInfoUUID;
    }

    public int getConnectionID() {
        return connectionID;
    }

    /**
     * Writes usageProfileURL, the field returned by getUsageProfileURL.
     */
    public void setUsageURL(String usageURL) {
        this.usageProfileURL = usageURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public void setUsageInfoUUID(String usageInfoUUID) {
        this.usageInfoUUID = usageInfoUUID;
    }

    public void setAdsInfoUUID(String adsInfoUUID) {
        this.adsInfoUUID = adsInfoUUID;
    }

    public void setConnectionID(int currentConnectionID) {
        connectionID = currentConnectionID;
    }

    /**
     * Static, so the production address is available without an instance; the constructor uses it
     * for the default.
     */
    public static String getProductionURL() {
        return "https://services.listservice.example";
    }

}
