/*
 * Holds an object's id, local token and name alongside the categories, name and brand a user
 * mapped to it, as plain fields with getters and setters. Nothing here validates the values or
 * links them to each other.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class PDNMappingObject  implements Serializable
{
    /**
     * Changing this value makes instances serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3327483294943529123L;

    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly, bypassing the setters.
     */
    int slyceObjectId;
    String objectLocalToken;
    String slyceObjectName;

    /**
     * Starts null. Java serialization also writes the list's elements, so serializing this object
     * succeeds only if every PDNCategory in the list is Serializable.
     */
    ArrayList<PDNCategory> userMappedCategories;
    String userMappedName;
    String userMappedBrand;

    public int getSlyceObjectId() {
        return slyceObjectId;
    }
    public void setSlyceObjectId(int slyceObjectId) {
        this.slyceObjectId = slyceObjectId;
    }


    public String getObjectLocalToken() {
        return objectLocalToken;
    }
    public void setObjectLocalToken(String objectLocalToken) {
        this.objectLocalToken = objectLocalToken;
    }


    public String getSlyceObjectName() {
        return slyceObjectName;
    }
    public void setSlyceObjectName(String slyceObjectName) {
        this.slyceObjectName = slyceObjectName;
    }


    public ArrayList<PDNCategory> getUserMappedCategories() {
        return userMappedCategories;
    }
    public void setUserMappedCategories(ArrayList<PDNCategory> userMappedCategories) {
        this.userMappedCategories = userMappedCategories;
    }

    public String getUserMappedName() {
        return userMappedName;
    }
    public void setUserMappedName(String userMappedName) {
        this.userMappedName = userMappedName;
    }


    public String getUserMappedBrand() {
        return userMappedBrand;
    }
    public void setUserMappedBrand(String userMappedBrand) {
        this.userMappedBrand = userMappedBrand;
    }
}
