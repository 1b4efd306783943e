/*
 * Turns one coupon JSON object into a mutable holder of coupon and offer fields, which the
 * constructor fills and the getters and setters then read or replace. Each scalar key is copied
 * only when it is present and not JSON null, so missing keys leave Java defaults: null strings and
 * zero numbers. The category list is rebuilt from a JSON array of strings. Parse failures come out
 * as a RuntimeException for JSON errors; any other exception is logged and rethrown.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object Container for Coupon information, constructed from a JSON object.
 */
public class PDNCouponInfo
{
    /**
     * Filled from the "couponID" key, and left null when that key is absent or JSON null.
     */
    private String couponID;
    private int couponSourceID;
    /**
     * Copied as a raw long from JSON with no conversion, so its unit is whatever the sender uses.
     */
    private long couponExpirationDate;
    /**
     * The constructor narrows the JSON double to float, so precision beyond float is lost; for
     * example 0.1 is stored as the nearest float, about 0.100000001.
     */
    private float couponValue;
    private String couponType;
    private String offerID;
    private String brandName;
    private String offerDescription;
    /**
     * Read from the JSON key "offerHeadLine", spelled with a capital L unlike this field, so a
     * rename on either side must keep that key string.
     */
    private String offerHeadline;
    /**
     * Read from the JSON key "imageURL", not "imageUrl".
     */
    private String imageUrl;
    private float offerValue;
    /**
     * Read from the JSON key "popUpUrl", not "popupUrl".
     */
    private String popupUrl;
    private String webLink;
    private String offerTypeDesc;
    /**
     * The JSON constructor always assigns a fresh list, so this is non-null after parsing, but
     * setCategoryNames can replace it with any list, including null.
     */
    private ArrayList<String> categoryNames;

    public String getCouponID()
    {
        return couponID;
    }

    public void setCouponID(String aCouponID)
    {
        this.couponID = aCouponID;
    }

    public int getCouponSourceID()
    {
        return couponSourceID;
    }

    public void setCouponSourceID(int aCouponSourceID)
    {
        this.couponSourceID = aCouponSourceID;
    }

    public long getCouponExpirationDate()
    {
        return couponExpirationDate;
    }

    public void setCouponExpirationDate(long aCouponExpirationDate)
    {
        this.couponExpirationDate = aCouponExpirationDate;
    }

    public float getCouponValue()
    {
        return couponValue;
    }

    public void setCouponValue(float aCouponValue)
    {
        this.couponValue = aCouponValue;
    }

    public String getCouponType()
    {
        return couponType;
    }

    public void setCouponType(String aCouponType)
    {
        this.couponType = aCouponType;
    }

    public String getOfferID()
    {
        return offerID;
    }

    public void setOfferID(String aOfferID)
    {
        this.offerID = aOfferID;
    }

    public String getBrandName()
    {
        return brandName;
    }

    public void setBrandName(String aBrandName)
    {
        this.brandName = aBrandName;
    }

    /**
     * Returns the live list, so a caller's changes to it show up in this object.
     */
    public ArrayList<String> getCategoryNames()
    {
        return categoryNames;
    }

    public void setCategoryNames(ArrayList<String> aCategoryNames)
    {
        this.categoryNames = aCategoryNames;
    }

    public String getOfferDescription()
    {
        return offerDescription;
    }

    public void setOfferDescription(String aOfferDescription)
    {
        this.offerDescription = aOfferDescription;
    }

    public String getOfferHeadline()
    {
        return offerHeadline;
    }

    public void setOfferHeadline(String aOfferHeadLine)
    {
        this.offerHeadline = aOfferHeadLine;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String aImageURL)
    {
        this.imageUrl = aImageURL;
    }

    public float getOfferValue()
    {
        return offerValue;
    }

    public void setOfferValue(float aOfferValue)
    {
        this.offerValue = aOfferValue;
    }

    public String getPopupUrl()
    {
        return popupUrl;
    }

    public void setPopupUrl(String aPopUpURL)
    {
        this.popupUrl = aPopUpURL;
    }

    public String getWebLink()
    {
        return webLink;
    }

    public void setWebLink(String aWebLink)
    {
        this.webLink = aWebLink;
    }

    public String getOfferTypeDesc()
    {
        return offerTypeDesc;
    }

    public void setOfferTypeDesc(String aOfferTypeDesc)
    {
        this.offerTypeDesc = aOfferTypeDesc;
    }

    /**
     * JSON parse constructor
     * @throws Exception
     */
    public PDNCouponInfo(JSONObject coupon) throws Exception
    {
        // In org.json, isNull is true both for a missing key and for an explicit JSON null, so
        // every guarded assignment below simply skips either case.
        try
        {
            if (!coupon.isNull("couponID")) this.couponID = coupon.getString("couponID");
            if (!coupon.isNull("couponSourceID")) this.couponSourceID = coupon.getInt("couponSourceID");
            if (!coupon.isNull("couponExpirationDate")) this.couponExpirationDate = coupon.getLong("couponExpirationDate");
            if (!coupon.isNull("couponValue")) this.couponValue = (float)coupon.getDouble("couponValue");
            if (!coupon.isNull("couponType")) this.couponType = coupon.getString("couponType");
            if (!coupon.isNull("offerID")) this.offerID = coupon.getString("offerID");
            if (!coupon.isNull("brandName")) this.brandName = coupon.getString("brandName");
            if (!coupon.isNull("offerDescription")) this.offerDescription = coupon.getString("offerDescription");
            if (!coupon.isNull("offerHeadLine")) this.offerHeadline = coupon.getString("offerHeadLine");
            if (!coupon.isNull("imageURL")) this.imageUrl = coupon.getString("imageURL");
            if (!coupon.isNull("offerValue")) this.offerValue = (float)coupon.getDouble("offerValue");
            if (!coupon.isNull("popUpUrl")) this.popupUrl = coupon.getString("popUpUrl");
            if (!coupon.isNull("webLink")) this.webLink = coupon.getString("webLink");
            if (!coupon.isNull("offerTypeDesc")) this.offerTypeDesc = coupon.getString("offerTypeDesc");

            //parse the categories...
            this.categoryNames = new ArrayList<String>();
            // Only non-null strings are appended, so the list keeps the JSON array's order minus
            // any skipped entries.
            String category = null;
            if (!coupon.isNull("categoryNames"))
            {
                //first get the array...
                final JSONArray categories = coupon.getJSONArray("categoryNames");
                if (categories != null)
                {
                    // Visits indices 0 to length minus 1; an empty array leaves categoryNames
                    // empty but not null.
                    for (int i = 0; i != categories.length(); i++)
                    {
                        //loop thru the array grab the string...
                        category = categories.getString(i);
                        if (category != null)
                        {
                            //if the category isn't null, add it to the list...
                            categoryNames.add(category);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // Wraps a JSON type or lookup error in an unchecked exception that carries only its
            // message. This catch must come before the generic Exception catch, because Java
            // rejects a subclass catch placed after its superclass.
            throw new RuntimeException("Error in PDNCouponInfo constructor :" + e.getMessage());
        }
        catch (Exception e)
        {
            // Any other failure is logged and then rethrown unchanged, for example the
            // NullPointerException from a null coupon argument.
            Logger.log("PDNCouponInfo.constructor parsing from JSON error: " + e.getMessage());
            throw e;
        }
    }
}
