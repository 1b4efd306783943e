/*
 * Reads one subscription record from a JSON object into private fields that are exposed only
 * through getters, so the object does not change after construction. Each key is optional: a
 * missing or JSON-null key leaves a string field null and a date field 0.
 */
package com.ValsaRel.common.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for information required for PS subscriptions
 * 
 */
public class PSSubscriptionInfo {

	private String productId;						// subscription product id
	private String appItemId;						// our assigned id
	private String version;							// version number
	private String transactionId;					// Unique ID for each subscription purchase and renewal event

	/**
	 * For the first period this equals transactionId; later renewals point back to that first ID.
	 */
	private String originalTransactionId;			// Same as transaction ID for first period and
													// maps back to the first transactionID for all future purchases

	private long originalPurchaseDate;				// millies of initial purchase
	private long expirationDate;					// millies of expiration date
	/**
	 * Kept as a string, as read from the JSON, not as a number.
	 */
	private String quantity;
	private String versionExternalIdentifier;
	private String bundleId;

	public PSSubscriptionInfo(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("productId")) {
				productId = jsonObject.getString("productId");
			}
			if (!jsonObject.isNull("appItemId")) {
				appItemId = jsonObject.getString("appItemId");
			}
			if (!jsonObject.isNull("version")) {
				version = jsonObject.getString("version");
			}
			if (!jsonObject.isNull("transactionId")) {
				transactionId = jsonObject.getString("transactionId");
			}
			if (!jsonObject.isNull("originalTransactionId")) {
				originalTransactionId = jsonObject.getString("originalTransactionId");
			}
			if (!jsonObject.isNull("originalPurchaseDate")) {
				// Both dates are read as longs holding milliseconds, so a caller can compare them
				// directly, for example expirationDate against System.currentTimeMillis().
				originalPurchaseDate = jsonObject.getLong("originalPurchaseDate");
			}
			if (!jsonObject.isNull("expirationDate")) {
				expirationDate = jsonObject.getLong("expirationDate");
			}
			if (!jsonObject.isNull("quantity")) {
				quantity = jsonObject.getString("quantity");
			}
			if (!jsonObject.isNull("versionExternalIdentifier")) {
				versionExternalIdentifier = jsonObject.getString("versionExternalIdentifier");
			}
			if (!jsonObject.isNull("bundleId")) {
				bundleId = jsonObject.getString("bundleId");
			}
		} catch (JSONException jse) {
			// A value of the wrong type for its getter ends up here, and the message of the
			// JSONException is kept in the new exception.
			throw new RuntimeException( "Error in PSSubscriptionInfo constructor :" + jse.getMessage());
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getAppItemId() {
		return appItemId;
	}

	public String getVersion() {
		return version;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getOriginalTransactionId() {
		return originalTransactionId;
	}

	/**
	 * Returns 0 when the payload had no usable originalPurchaseDate.
	 */
	public long getOriginalPurchaseDate() {
		return originalPurchaseDate;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getVersionExternalIdentifier() {
		return versionExternalIdentifier;
	}

	public String getBundleId() {
		return bundleId;
	}
}
