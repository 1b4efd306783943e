package com.VelleLin.Shopper.inappbillingutils;

import java.util.HashMap;
import java.util.Map;

/** What IabHelper.queryInventoryAsync found: the products owned and the details of those it asked about. */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() { }

	/** Null when the product is not owned. */
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	/** Null when the service gave no details for the product. */
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
