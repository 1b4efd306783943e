/*
 * Plain serializable record of one add action: item name, search source, region, app, partner and
 * purchase hash ids, and a client time. The empty constructor leaves strings null and numbers zero
 * for the setters to fill in.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

/**
 * Data wrapper around AR Transaction Queue Event for User Tracking
 */
public class PDNS2AAddAction implements Serializable
{
    /**
     * Changing this value makes add actions serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8235293245913856732L;

    public PDNS2AAddAction()
    {
    }

    /**
     * Arguments are positional: itemName, searchSource, region, appID, partnerID, purchaseHashID,
     * clientTime. Swapping any of the four adjacent String parameters still compiles, so callers
     * must keep this exact order.
     */
    public PDNS2AAddAction(String itemName, int searchSource, String region, String appID, String partnerID, String purchaseHashID, long clientTime)
    {
        this.itemName = itemName;
        this.searchSource = searchSource;
        this.region = region;
        this.appID = appID;
        this.partnerID = partnerID;
        this.purchaseHashID = purchaseHashID;
        this.clientTime = clientTime;
    }

    /// ******** PROPERTIES ********

    //defines the source of the search
    private int searchSource;
    public int getSearchSource() { return searchSource; }
    public void setSearchSource(int searchSource) { this.searchSource = searchSource; }

    private String itemName;
    public String getItemName() { return itemName; }
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    private String region;
    public String getRegion() { return this.region; }
    public void setRegion(String region)
    {
        this.region = region;
    }

    private String purchaseHashID;
    public String getPurchaseHashID() { return this.purchaseHashID; }
    public void setPurchaseHashID(String hashID)
    {
        this.purchaseHashID = hashID;
    }

	
	private String appID;
	public String getAppID() { return this.appID; }
	public void setAppID(String id)
	{
		this.appID = id;
	}
	
	private String partnerID;
	public String getPartnerID() { return this.partnerID; }
	public void setPartnerID(String id)
	{
		this.partnerID = id;
	}

    /**
     * Stored exactly as passed in; nothing in this class reads the clock.
     */
    private long clientTime;
    public long getClientTime() { return this.clientTime; }
    public void setClientTime(long clientTime)
    {
        this.clientTime = clientTime;
    }

}
