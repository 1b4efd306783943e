/*
 * Plain serializable record of one open action: a queue size, region, app, partner and purchase
 * hash ids, and a client time. The empty constructor leaves strings null and numbers zero until
 * the setters fill them in.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

/**
 * Data wrapper around AR Transaction Queue Event for User Tracking
 */
public class PDNS2AOpenAction implements Serializable
{
    /**
     * Changing this value makes open actions serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8492474392832459124L;

    public PDNS2AOpenAction()
    {
    }

    /**
     * Parameter order is queueSize, region, appID, partnerID, purchaseHashID, clientTime. The four
     * Strings in a row can be swapped without a compile error, so callers must match this order.
     */
    public PDNS2AOpenAction(int queueSize, String region, String appID, String partnerID, String purchaseHashID, long clientTime)
    {
        this.queueSize = queueSize;
        this.region = region;
        this.appID = appID;
        this.partnerID = partnerID;
        this.purchaseHashID = purchaseHashID;
        this.clientTime = clientTime;
    }

    /// ******** PROPERTIES ********
    private int queueSize;
    public int getQueueSize() { return queueSize; }
    public void setQueueSize(int queueSize) { this.queueSize = queueSize; }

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
     * Kept as given, with no clock read or unit conversion in this class.
     */
    private long clientTime;
    public long getClientTime() { return this.clientTime; }
    public void setClientTime(long clientTime)
    {
        this.clientTime = clientTime;
    }
}
