package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The serialVersionUID is fixed. Changing field types can stop earlier serialized instances from
 * reading back.
 */
public class PDNItemTargetedAd implements Serializable
{
    private static final long serialVersionUID = 607211602767781356L;

    /// ******** CONSTRUCTORS ********

    /**
     * Creates a new instance initializing it from a JSON object
     * @throws Exception
     */
    public PDNItemTargetedAd(JSONObject jObj) throws Exception
    {
        // Missing or null keys leave the fields null. adUnitInfo is parsed right here, so a
        // failure inside PDNAdUnitInfo comes out of this constructor.
        try
        {
            if (!jObj.isNull("itemName")) this.targetedItemName = jObj.getString("itemName");
            if (!jObj.isNull("itemId")) this.targetedItemID = jObj.getString("itemId");
            if (!jObj.isNull("adUnitInfo")) this.adUnitInfo = new PDNAdUnitInfo(jObj.getJSONObject("adUnitInfo"));
        }
        catch (JSONException e)
        {
            // JSONExceptions, including ones from the nested adUnitInfo parse, become unchecked
            // and are not logged.
            throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
        }
        catch (Exception e)
        {
            // Anything else, such as a NullPointerException for a null jObj, is logged and
            // rethrown.
            Logger.log("PDNItemTargetedAd.constructor parsing from JSON erroe: " + e.getMessage());
            throw (e);
        }
    }


    /// ******** PROPERTIES ********

    /**
     * Defines the item id of which this AdInfo is targeted to
     */
    private String targetedItemID;

    public String getTargetedItemId()
    {
        return this.targetedItemID;
    }

    public void setTargetedItemId(String aItemId)
    {
        this.targetedItemID = aItemId;
    }

    /**
     * Defines the item name of which this AdInfo is targeted to
     */
    private String targetedItemName;

    public String getTargetedItemName()
    {
        return this.targetedItemName;
    }

    public void setTargetedItemName(String aItemName)
    {
        this.targetedItemName = aItemName;
    }

    /**
     * Defines the ad unit info of this targeted ad
     */
    private PDNAdUnitInfo adUnitInfo;

    public PDNAdUnitInfo getAdUnitInfo()
    {
        return this.adUnitInfo;
    }

    public void setAdUnitInfo(PDNAdUnitInfo aAdUnitInfo)
    {
        this.adUnitInfo = aAdUnitInfo;
    }
}
