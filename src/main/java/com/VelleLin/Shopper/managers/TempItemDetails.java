/*
 * Mutable, serializable holder for one item's per-item details: notes, quantity, favorite flag,
 * coupon data and a product catalog ID. The constructor sets every field at once, and each field
 * has its own getter and setter, with no validation or defaults applied.
 */
package com.VelleLin.Shopper.managers;

import com.ValsaRel.common.beans.enums.CouponType;

import java.io.Serializable;
import java.util.Date;

public class TempItemDetails implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 7823782391237421642L;
	private String notes;
	/**
	 * A float, so fractional amounts such as 1.5 are accepted; nothing checks for zero or negative
	 * values.
	 */
	private float quantity;
	private boolean favorite;
	private CouponType couponType;
	private int couponSourceID;
	private String couponId;
	private float couponValue;
	private Date couponExpiration;
	private long productCatalogID;

	/**
	 * couponId comes before couponSourceID here, unlike the field order; their types differ, so a
	 * swapped call fails to compile.
	 */
	public TempItemDetails(String notes, float quantity, boolean favorite,	CouponType couponType, String couponId, 
			int couponSourceID, float couponValue, Date couponExpiration, long productCatalogID)
	{
		super();
		this.notes = notes;
		this.quantity = quantity;
		this.favorite = favorite;
		this.couponType = couponType;
		this.couponSourceID = couponSourceID;
		this.couponId = couponId;
		this.couponValue = couponValue;
		// The Date is stored by reference, so later changes to the caller's Date object show
		// through this holder.
		this.couponExpiration = couponExpiration;
		this.productCatalogID = productCatalogID; 
	}

	public String getNotes()
	{
		return notes;
	}
	
	public float getQuantity()
	{
		return quantity;
	}

	public boolean getFavorite()
	{
		return favorite;
	}

	public CouponType getCouponType()
	{
		return couponType;
	}

	public String getCouponId()
	{
		return couponId;
	}

	public int getCouponSourceID()
	{
		return couponSourceID;
	}

	public float getCouponValue()
	{
		return couponValue;
	}

	public Date getCouponExpiration()
	{
		return couponExpiration;
	}

	public long getProductCatalogID()
	{
		return productCatalogID;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public void setQuantity(float quantity)
	{
		this.quantity = quantity;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	public void setCouponType(CouponType couponType)
	{
		this.couponType = couponType;
	}

	public void setCouponId(String couponId)
	{
		this.couponId = couponId;
	}

	public void setCouponSourceID(int couponSourceID)
	{
		this.couponSourceID = couponSourceID;
	}

	public void setCouponValue(float couponValue)
	{
		this.couponValue = couponValue;
	}

	/**
	 * Like the constructor, this keeps the caller's Date object itself rather than a copy.
	 */
	public void setCouponExpiration(Date couponExpiration)
	{
		this.couponExpiration = couponExpiration;
	}

	public void setProductCatalogID(long productCatalogID)
	{
		this.productCatalogID = productCatalogID;
	}

}
