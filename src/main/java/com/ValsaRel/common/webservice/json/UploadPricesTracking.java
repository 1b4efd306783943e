/*
 * Builds a JSON payload describing the product catalog and the local stores, and posts it as plain
 * text to a usage-tracking endpoint chosen from the configured service URL. process() calls
 * getItems(). getItems() assembles a catalog for the default store holding every catalog item,
 * then one further catalog for each non-default store holding the items that store prices at
 * nonzero. It adds the stores array from getStores() and the device hash id. storeParams2JSON and
 * itemParams2JSON flatten a single store or item into string-valued JSON fields, and the server's
 * status is only logged.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.UsageProfile;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPricesTracking extends WS {
	/**
	 * Placeholder identity reported for the default store, so it always appears with storeId
	 * "def", the same id the all-items catalog in getItems() uses.
	 */
	private static final String SHOPPER_DEFAULT_USER_STORE_NAME = "DEFAULT";
	private static final String SHOPPER_DEFAULT_USER_RETAILER_NAME = "DEFAULT";
	private static final String SHOPPER_DEFAULT_USER_STORE_ID = "def";
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();

	public UploadPricesTracking() {
		try {
			call = new RemoteProcedureCall();
		} catch (Exception e) {
			// A failed construction is only logged, so call stays null while init still registers
			// the job.
			Logger.log(e.getMessage(), 0);
		}
		// params is registered empty; the payload is rebuilt from the DALs inside process() on
		// each run instead of being stored here.
		init("pricetracking", params, MINOR_PROCESS_QUEUE);
	}

	@Override
	public void process() throws IOException {
		Status status = null;
		try {
			String json = null;
			String url = "";

			// The endpoint is picked by exact match on the configured service URL; any other value
			// leaves url as the empty string, which is still passed to the call.
			if (SettingsDal.getSettings().getServiceURL().equals("http://qa.services.example"))
				url = "http://smoke.services.example/usage-tracking/ReportUsageJSON.aspx";
			else if (SettingsDal.getSettings().getServiceURL().equals("https://services.example"))
				url = "https://usage-info.example/v3/ReportUsageJSON.aspx";
			json = call.invokeRemoteProcedureInPlainText(
					url,
					getItems().toString());
			// A null reply is logged at level 1 and ends the run before any parsing.
			if (json == null) {
				Logger.log("UploadPricesTracking.process() ended with problem, json null", 1);
				return;
			} else {
				status = (new ServerResponse(json)).getStatus();
			}
		} catch (JSONException e) {
		}
		// Error code 0 and the incomplete-params code both count as success, but either way the
		// only effect is the log line.
		if (status != null && ((status.getErrorCode() == 0) || (status.getErrorCode() == ErrorCodes.ERROR_USAGE_TRACKING_NOTCOMPLETE_PARAMS)))
			Logger.log("UploadPricesTracking.process() ended with OK", 0);
	}

	private JSONArray getStores() {
		JSONArray jsonArray = new JSONArray();
		// Every store is listed, including the default one, in the order the DAL returns them.
		Vector storeList =  ShopDal.getStoreList();
		for(java.util.Iterator it1 = storeList.iterator(); it1.hasNext();)
		{
			ShopLocalStore store = (ShopLocalStore) it1.next();
			jsonArray.put(storeParams2JSON(store));
		}

		return jsonArray;
	}

	private JSONObject storeParams2JSON(ShopLocalStore store) {
		String storeId;
		String name;
		String desc;
		String slRetailerId;
		String slStoreId;
		String latitude;
		String longitude;
		String regionalSetting;
		String zipCode;
		String storeSource;
		String storeSourceId;


		// The default store's real id, name and retailer are replaced by the placeholders, and its
		// source fields are sent empty.
		if (store.isDefaultStore())
		{
			storeId = SHOPPER_DEFAULT_USER_STORE_ID;
			name = SHOPPER_DEFAULT_USER_STORE_NAME;
			desc = SHOPPER_DEFAULT_USER_STORE_NAME;
			slRetailerId = SHOPPER_DEFAULT_USER_RETAILER_NAME;
			storeSource = "";
			storeSourceId = "";
		}
		else
		{
			storeId = Integer.toString(store.getId());
			name = store.getStoreName();
			desc = "";
			slRetailerId = Integer.toString(store.getRetailerID());
			storeSource = store.getStoreSource();
			storeSourceId=store.getStoreSourceId();
		}
		// Taken from the JVM default locale, not from the store, so language "en" with country
		// "US" gives "en_US" for every store.
		regionalSetting = Locale.getDefault().getLanguage() + '_' + Locale.getDefault().getCountry();
		zipCode = store.getZipCode();
		if (zipCode == null || zipCode.length()==0)
			zipCode = "";

		// The cast to long drops the fractional degrees, so 40.71 is sent as "40" and -74.9 as
		// "-74".
		latitude = String.valueOf((long)store.getLatitude());
		if(latitude!=null) latitude.length();// the result will be ignored!

		longitude = String.valueOf((long)store.getLongitude());
		if(longitude!=null) longitude.length(); // the result will be ignored!

		// For non-default stores this equals storeId; for the default store it carries the real id
		// while storeId is "def".
		slStoreId = Integer.toString(store.getId());
		if (slStoreId == null || slStoreId.length()==0)
			slStoreId = "";

		JSONObject jsonObject = new JSONObject();
		// A failed put is printed and the partly filled object is still returned.
		try {
		jsonObject.put("storeId", storeId);
		jsonObject.put("name", name);
		jsonObject.put("desc", desc);
		jsonObject.put("latitude", latitude);
		jsonObject.put("longitude", longitude);
		jsonObject.put("regionalSetting", regionalSetting);
		jsonObject.put("zipcode", zipCode);
		jsonObject.put("slRetailerId", slRetailerId);
		jsonObject.put("slStoreId", slStoreId);
		jsonObject.put("storeSource", storeSource);
		jsonObject.put("storeSourceId", storeSourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	private JSONObject getItems() {

		JSONArray catalogsList = new JSONArray();

		JSONObject catalogItem = new JSONObject();
		JSONArray catalogItems = new JSONArray();

		// Fetched once and reused both for the all-items catalog and for the per-store filtering
		// below.
		Vector prodCatalogList =  ProductCatalogDal.getProductCategoryList();


		for(java.util.Iterator it1 = prodCatalogList.iterator(); it1.hasNext();) {

			ProductCatalogItem prodCatalogItem = (ProductCatalogItem) it1.next();
			JSONObject productCatalogItem = itemParams2JSON(prodCatalogItem);
			catalogItems.put(productCatalogItem);
		}

		try {

			catalogItem.put("catalog", catalogItems);
			// The first catalog always holds every item under "def", even when the list is empty.
			catalogItem.put("storeId", SHOPPER_DEFAULT_USER_STORE_ID);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catalogsList.put(catalogItem);

		ShopLocalStore store =null ;
		Vector storesList =  ShopDal.getStoreList();
		for(java.util.Iterator it1 = storesList.iterator(); it1.hasNext();)
		{
			JSONArray storeCatalogItems = new JSONArray();
			store = (ShopLocalStore) it1.next();
			// Default stores are skipped here because the first catalog already covers them.
			if(store.isDefaultStore())continue;
			for(java.util.Iterator it2 = prodCatalogList.iterator(); it2.hasNext();) {
				ProductCatalogItem item = (ProductCatalogItem) it2.next();
				double storeItemPrice = store.getItemPrice(item.getCatalogItemID());
				// A store price of exactly 0 means the item is left out; the written object comes
				// from itemParams2JSON, so its productPrice is the item's own price, not
				// storeItemPrice.
				if(storeItemPrice != 0) {
					JSONObject preferredCatalogItem = itemParams2JSON(item);
					storeCatalogItems.put(preferredCatalogItem);
				}

			}
			// one catalog entry per store that has prices
			if(storeCatalogItems.length()>0)
			{
				JSONObject preferredCatalog = new JSONObject();
				try {

					preferredCatalog.put("catalog", storeCatalogItems);
					// Here storeId is the store's numeric id, unlike the string "def" of the first
					// catalog.
					preferredCatalog.put("storeId", store.getId());
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				catalogsList.put(preferredCatalog);
			}
		}


		String hashID = UsageProfile.getInstance().getHashId();

		JSONObject data = new JSONObject();
		try {
		data.put("stores", getStores());
		data.put("catalogs", catalogsList);
		data.put("methodName", "UploadCatalogsAndStores");
		data.put("deviceHashId", hashID);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return data;
	}


	private JSONObject itemParams2JSON(ProductCatalogItem item) {
		String name;
		String parentId;
		String productId;
		String isGroup;
		String isListItem;
		String isFavorite;
		String productPrice;
		String productPriceTimestamp;
		String currency;
		String unitOfMeasure;
		String upc;

		name = item.getItemName();
		parentId = Long.toString(item.getParentCatalogItemID());
		productId = Long.toString(item.getCatalogItemID());
		isGroup = Boolean.toString(item.getIsSection());
		// Always the negation of isGroup, so each item is exactly one of group or list item.
		isListItem = Boolean.toString(!item.getIsSection());
		isFavorite = Boolean.toString(item.isFavorite());
		productPrice = Double.toString(item.getItemPrice());
		productPriceTimestamp = "";
	    // A default-locale country of "CS" gets "RSD" directly; other locales use the JDK currency
	    // lookup, and a locale without a currency (IllegalArgumentException) gives an empty code.
	    if(Locale.getDefault().getCountry().equals("CS"))
		  	 currency="RSD";
	    else {
		try {
		currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		} catch (IllegalArgumentException e) {
		currency = "";
		}
	    }

		// unitOfMeasure, like productPriceTimestamp, is always sent empty.
		unitOfMeasure = "";
		upc = item.getUpc();


		JSONObject jsonObject = new JSONObject();
		try {
		jsonObject.put("name", name);
		jsonObject.put("parentId", parentId);
		jsonObject.put("productId", productId);
		jsonObject.put("isGroup", isGroup);
		jsonObject.put("isListItem", isListItem);
		jsonObject.put("isFavorite", isFavorite);
		jsonObject.put("productPrice", productPrice);
		jsonObject.put("productPriceTimestamp", productPriceTimestamp);
		jsonObject.put("currency", currency);
		jsonObject.put("unitOfMeasure", unitOfMeasure);
		jsonObject.put("UPC", upc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void afterprocessfinish() {
	}
}
