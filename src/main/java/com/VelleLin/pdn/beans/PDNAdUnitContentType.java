/*
 * Carries an ad zone name with screen and placeholder sizes, and converts them to and from JSON.
 * The constructors that take no JSON copy the screen size from DeviceInfoDetails at construction
 * time. The JSON constructor reads only the keys that are present and leaves the others at null or
 * 0. toJSON writes all five fields back under the same keys.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.DeviceInfoDetails;
import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNAdUnitContentType implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the class keeps compatible
     * fields.
     */
    private static final long serialVersionUID = 7214255759964750084L;

    private String zoneName;
    private int screenWidth;
    private int screenHeight;
    private int placeholderWidth;
    private int placeholderHeight;

    /**
     * Placeholder sizes stay 0 until set. The screen size is a snapshot, so later changes to
     * DeviceInfoDetails do not reach this object.
     */
    public PDNAdUnitContentType(){
        this.screenWidth= DeviceInfoDetails.definedDisplayWidth;
        this.screenHeight= DeviceInfoDetails.definedDisplayHeight;
    }
    public PDNAdUnitContentType(String zoneName){
        this.zoneName = zoneName;
        this.screenWidth= DeviceInfoDetails.definedDisplayWidth;
        this.screenHeight= DeviceInfoDetails.definedDisplayHeight;
    }
    /**
     * isNull is true for a missing key or a JSON null, so such fields keep their defaults. Unlike
     * the other constructors, the screen size then stays 0 rather than coming from
     * DeviceInfoDetails. A value getInt cannot convert, such as "wide", raises a JSONException,
     * which is rethrown unchecked.
     */
    public PDNAdUnitContentType(JSONObject adUnitContentType) throws Exception
    {
        try
        {
            if(!adUnitContentType.isNull("zoneName"))
                zoneName = adUnitContentType.getString("zoneName");
            if(!adUnitContentType.isNull("screenWidth"))
                screenWidth = adUnitContentType.getInt("screenWidth");
            if(!adUnitContentType.isNull("screenHeight"))
                screenHeight = adUnitContentType.getInt("screenHeight");
            if(!adUnitContentType.isNull("placeholderWidth"))
                placeholderWidth = adUnitContentType.getInt("placeholderWidth");
            if(!adUnitContentType.isNull("placeholderHeight"))
                placeholderHeight = adUnitContentType.getInt("placeholderHeight");
        }catch (JSONException e){
            throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
        }
        catch(Exception e)
        {
            Logger.log("PDNAdUnitContentType.constructor parsing from JSON error: " + e.getMessage());
            throw e;
        }
    }

    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null zoneName removes the key instead of storing it. Round-tripping a null name
            // therefore gives back null through the isNull check.
            jsonObject.put("zoneName", zoneName);
            jsonObject.put("screenWidth", screenWidth);
            jsonObject.put("screenHeight", screenHeight);
            jsonObject.put("placeholderWidth", placeholderWidth);
            jsonObject.put("placeholderHeight", placeholderHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setPlaceholderWidth(int placeholderWidth) {
        this.placeholderWidth = placeholderWidth;
    }

    public void setPlaceholderHeight(int placeholderHeight) {
        this.placeholderHeight = placeholderHeight;
    }

    public int getPlaceholderHeight() {
        return placeholderHeight;
    }

    public int getPlaceholderWidth() {
        return placeholderWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
