/*
 * Plain serializable record of one scan action: item name, search source, region, status,
 * recognized count, picture source, error message, app, partner and purchase hash ids, and a
 * client time. The empty constructor leaves strings null and numbers zero, and the setters
 * overwrite single fields without checks.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

/**
 * Data wrapper around AR Transaction Queue Event for User Tracking
 */
public class PDNS2AScanAction implements Serializable
{
    /**
     * Changing this value makes scan actions serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7324184321938456438L;

    public PDNS2AScanAction()
    {
    }

    /**
     * Arguments are positional: itemName, searchSource, region, status, recognizedCount,
     * pictureSource, errorMessage, appID, partnerID, purchaseHashID, clientTime. The body assigns
     * them in a different order, which is harmless because each assignment is independent. The
     * three adjacent ints and the four trailing Strings can be swapped without a compile error, so
     * callers must match the parameter list exactly.
     */
    public PDNS2AScanAction(String itemName, int searchSource, String region, int status, int recognizedCount, int pictureSource, String errorMessage, String appID, String partnerID, String purchaseHashID, long clientTime)
    {
        this.searchSource = searchSource;
        this.status = status;
        this.recognizedCount = recognizedCount;
        this.pictureSource = pictureSource;
        this.itemName = itemName;
        this.errorMessage = errorMessage;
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
    public void setSearchSource(int searchSource)
    {
        this.searchSource = searchSource;
    }

    private int status;
    public int getStatus() { return status; }
    public void setStatus(int status)
    {
        this.status = status;
    }


    /**
     * Stored as given; nothing in this class ties it to status or errorMessage.
     */
    private int recognizedCount;
    public int getRecognizedCount() { return this.recognizedCount; }
    public void setRecognizedCount(int recognizedCount)
    {
        this.recognizedCount = recognizedCount;
    }


    private int pictureSource;
    public int getPictureSource() { return this.pictureSource; }
    public void setPictureSource(int pictureSource)
    {
        this.pictureSource = pictureSource;
    }


    private String itemName;
    public String getItemName() { return this.itemName; }
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }


    /**
     * May be null, for example when the no-argument constructor is used and the setter is never
     * called.
     */
    private String errorMessage;
    public String getErrorMessage() { return this.errorMessage; }
    public void setErrorMessage(String message)
    {
        this.errorMessage = message;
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
     * Kept exactly as passed in; this class neither reads the clock nor converts units.
     */
    private long clientTime;
    public long getClientTime() { return this.clientTime; }
    public void setClientTime(long clientTime)
    {
        this.clientTime = clientTime;
    }
}
