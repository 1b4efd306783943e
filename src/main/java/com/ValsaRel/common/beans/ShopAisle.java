/*
 * Holds one row of store aisle data: store-aisle ID, store ID, aisle ID, name, parent ID and order
 * number. It is filled through the constructors or setters and printed by toString.
 */
package com.ValsaRel.common.beans;

public class ShopAisle {
    
    protected long storeAisleID;
    protected long storeID;
    protected long aisleID;
    protected String aisleName;
    protected long parentID;
    protected int orderNo;


    /**
     * Leaves every field at its Java default: 0 for numbers and null for the name.
     */
    public ShopAisle() {
        super();
    }

    /**
     * Leaves storeAisleID at 0 and aisleName null; the six-argument constructor or the setters
     * supply them.
     */
    public ShopAisle(long storeID, long aisleID, long parentID, int orderNo) {
        super();
        this.storeID = storeID;
        this.aisleID = aisleID;
        this.parentID = parentID;
        this.orderNo = orderNo;
    }

    public ShopAisle(long storeAisleID, long storeID, long aisleID, String aisleName,long parentID, int orderNo) {
        super();
        this.storeAisleID = storeAisleID;
        this.storeID = storeID;
        this.aisleID = aisleID;
        this.aisleName = aisleName;
        this.parentID = parentID;
        this.orderNo = orderNo;
    }

    public long getStoreAisleID() {
        return storeAisleID;
    }

    public void setStoreAisleID(long storeAisleID) {
        this.storeAisleID = storeAisleID;
    }

    public long getStoreID() {
        return storeID;
    }

    public void setStoreID(long storeID) {
        this.storeID = storeID;
    }

    public long getAisleID() {
        return aisleID;
    }

    public void setAisleID(long aisleID) {
        this.aisleID = aisleID;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getAisleName() {
        return aisleName;
    }

    public void setAisleName(String aisleName) {
        this.aisleName = aisleName;
    }

    /**
     * A field that was never set prints as 0, or as null for the name.
     */
    public String toString() {
        return "ShopAisle [storeAisleID=" + storeAisleID + ", storeID=" +
                storeID + ", aisleID=" + aisleID + ", aisleName=" + aisleName +
                ", parentID=" + parentID + ", orderNo=" + orderNo + "]";
    }
}
