package com.VelleLin.Shopper.inappbillingutils;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the billing service lists it (one entry of its DETAILS_LIST). */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
}
