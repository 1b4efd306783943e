/*
 * Callers use it in order. startSetup binds and checks support first. Then queryInventoryAsync or
 * launchPurchaseFlow run one at a time under the mAsyncOperation guard, and handleActivityResult
 * closes a purchase. Purchase records are built only after verifyPurchase accepts their signature.
 * mService and mSubscriptionsSupported are set during setup, and the pending purchase fields are
 * set by launchPurchaseFlow; later calls read them. dispose unbinds, after which pending
 * connection and inventory callbacks return without telling their listeners.
 */
package com.VelleLin.Shopper.inappbillingutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.ValsaRel.common.commonUtils.Logger;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API 3): binds to it, asks what the user owns and
 * runs the purchase flow. Listeners are called on the main thread. A purchase counts only with
 * the licence key's signature.
 */
public class IabHelper {

	/**
	 * Told the outcome of startSetup: OK when bound and in-app billing is supported, otherwise the
	 * failing code.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * Receives a null inventory whenever the result is not a success.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Receives a null purchase unless the result is OK.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	// The service's response codes are 0 and up; this helper's own errors are negative.
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also used by this helper when there is no binding or no connection, not only as the
	 * service's own answer.
	 */
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes cover a failed remote call, a malformed or unverified answer, a buy
	 * screen that could not start, a user cancel, and subscriptions requested without support.
	 */
	static final int ERROR_REMOTE = -1;
	static final int ERROR_BAD_RESPONSE = -2;
	static final int ERROR_SEND_INTENT = -3;
	static final int ERROR_USER_CANCELLED = -4;
	static final int ERROR_SUBSCRIPTIONS_NOT_SUPPORTED = -5;

	/**
	 * Every service call passes this version, and setup fails if in-app items are not supported at
	 * it.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Held as the application context (see constructor), so the binding is not tied to one
	 * activity's life.
	 */
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until connected, and again after a disconnect or dispose. queryPurchases and
	 * launchPurchaseFlow check it before any call.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mDebugLog = false;
	/**
	 * Set only in onServiceConnected once in-app support passes. It decides whether subscriptions
	 * are queried and whether a subs purchase may start.
	 */
	boolean mSubscriptionsSupported = false;
	boolean mDisposed = false;
	/**
	 * Name of the operation in progress, or null. flagStartAsync throws while it is set.
	 */
	String mAsyncOperation = null;
	/**
	 * queryInventoryAsync posts its whole query here, so the service calls and the listener both
	 * run on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The request code, listener and item type of the purchase in flight, saved by
	 * launchPurchaseFlow for handleActivityResult to match and use.
	 */
	int mRequestCode;
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** base64PublicKey is the app's licence key from the Play console. */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** True when signature is the licence key's SHA1withRSA signature of the purchase data. */
	boolean verifyPurchase(String purchaseData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The public key is rebuilt on each call from the Base64 X.509 bytes.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64))));
			// The string's bytes in the platform default charset (UTF-8 on Android) are what get
			// verified.
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// A bad key, undecodable Base64 or missing algorithm all count as not verified, so
			// callers get a plain false.
			return false;
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds to the billing service; the listener hears once it is connected and checked. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Created before binding so bindService has a connection to report to.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection arriving after dispose is ignored and the listener is not told.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				IabResult result;
				try {
					// In-app support is checked first; subscriptions are checked only when it
					// passes, so mSubscriptionsSupported stays false otherwise.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "In-app billing is not supported.");
					} else {
						mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Billing service ready.");
					}
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE, "Billing service failed during setup.");
				}
				if (listener != null) listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package makes this an explicit intent, which newer Android requires for
		// binding services.
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			// bindService returns false when no such service exists, and a SecurityException is
			// treated the same way.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			logDebug("Cannot bind to the billing service: " + e.getMessage());
		}
		if (!bound) {
			// Cleared so that dispose will not try to unbind a connection that never bound.
			mServiceConn = null;
			if (listener != null)
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service to bind to."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				// already unbound
			}
		}
		// From here on, connection and inventory callbacks return early, and handleActivityResult
		// returns false because the listener is gone.
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	/** Reads the products owned (and their details); the listener hears on the main thread after this returns. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException at once, on the caller's thread, if another operation is
		// still flagged.
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) return;
				Inventory inventory = new Inventory();
				IabResult result = queryPurchases(inventory, ITEM_TYPE_INAPP);
				// Subscriptions go into the same inventory only after in-app items succeed; a
				// subscription failure then replaces the in-app success.
				if (result.isSuccess() && mSubscriptionsSupported)
					result = queryPurchases(inventory, ITEM_TYPE_SUBS);
				// Cleared before the listener runs so the listener may start the next operation.
				flagEndAsync();
				if (listener != null) listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
			}
		});
	}

	/**
	 * Fills inventory with every page of owned items of one type, then their details. It returns
	 * at the first bad page, so on failure the inventory may be partly filled.
	 */
	IabResult queryPurchases(Inventory inventory, String itemType) {
		if (mService == null) return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
		try {
			ArrayList<String> owned = new ArrayList<String>();
			String continueToken = null;
			// Each answer may carry a continuation token, and a null token ends the loop; for
			// example, pages of 3 and 2 items mean two getPurchases calls and five purchases.
			do {
				Bundle answer = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
				int response = answer.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Owned products could not be read.");
				ArrayList<String> dataList = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists pair up by index, so lists of unequal length cannot
				// be matched.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size())
					return new IabResult(ERROR_BAD_RESPONSE, "Owned products answer is malformed.");
				for (int i = 0; i < dataList.size(); i++) {
					// One bad signature fails the whole query rather than skipping that item.
					if (!verifyPurchase(dataList.get(i), signatureList.get(i)))
						return new IabResult(ERROR_BAD_RESPONSE, "Owned product's signature verification failed.");
					Purchase purchase = new Purchase(itemType, dataList.get(i), signatureList.get(i));
					inventory.addPurchase(purchase);
					owned.add(purchase.getSku());
				}
				continueToken = answer.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null);

			// Details are asked for only when something is owned; with nothing owned,
			// getSkuDetails is not called.
			if (!owned.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", owned);
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
				int response = details.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "Product details could not be read.");
				ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
				// A missing details list still ends in success, just with no details added.
				if (detailsList != null)
					for (String json : detailsList)
						inventory.addSkuDetails(new SkuDetails(json));
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read.");
		} catch (RemoteException e) {
			return new IabResult(ERROR_REMOTE, "Billing service failed while reading the inventory.");
		} catch (JSONException e) {
			return new IabResult(ERROR_BAD_RESPONSE, "Inventory JSON is malformed.");
		}
	}

	/**
	 * Asks the service for the buy screen of sku and starts it for requestCode; its result must be
	 * passed to handleActivityResult, which tells the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Checked before flagging, so this refusal leaves no operation marked as running.
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(ERROR_SUBSCRIPTIONS_NOT_SUPPORTED, "Subscriptions are not supported."), null);
			return;
		}
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			// A missing connection goes through the RemoteException branch, giving ERROR_REMOTE.
			if (mService == null) throw new RemoteException("Billing service not connected");
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				failure = new IabResult(response, "Product cannot be bought.");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// A missing buy intent goes through the send-failure branch.
				if (pendingIntent == null) throw new IntentSender.SendIntentException("No buy intent");
				// Saved before the screen starts, since the result is matched only through these
				// fields.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = itemType;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// On success the method returns with the operation still flagged;
				// handleActivityResult clears the flag.
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(ERROR_SEND_INTENT, "Buy screen could not be started.");
		} catch (RemoteException e) {
			failure = new IabResult(ERROR_REMOTE, "Billing service failed while starting the purchase.");
		}
		// Every failure path reaches here, clearing the flag and telling the listener with no
		// purchase.
		logDebug("launchPurchaseFlow: " + failure);
		flagEndAsync();
		if (listener != null) listener.onIabPurchaseFinished(failure, null);
	}

	/** Returns false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// An unmatched code or no pending listener leaves all state untouched, so other activity
		// results pass through.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Taken and cleared first, so a second delivery of the same result returns false.
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(ERROR_BAD_RESPONSE, "Purchase answer has no data.");
		} else if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(ERROR_BAD_RESPONSE, "Purchase answer lacks its data or signature.");
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(ERROR_BAD_RESPONSE, "Purchase signature verification failed.");
			} else {
				try {
					purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase done.");
				} catch (JSONException e) {
					result = new IabResult(ERROR_BAD_RESPONSE, "Purchase JSON is malformed.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with a nonzero code passes the service's own code on to the listener.
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase failed.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(ERROR_USER_CANCELLED, "Purchase cancelled.");
		} else {
			result = new IabResult(ERROR_BAD_RESPONSE, "Purchase answer unknown.");
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Allows one operation at a time, and the blocking operation's name goes into the exception
	 * message.
	 */
	void flagStartAsync(String operation) {
		if (mAsyncOperation != null)
			throw new IllegalStateException(operation + ": " + mAsyncOperation + " is still running");
		mAsyncOperation = operation;
	}

	/** Ends the async operation in progress, so that another may start. */
	public void flagEndAsync() {
		// The helper calls this on every finishing path; callers may also call it to free a flag
		// left set.
		mAsyncOperation = null;
	}

	void logDebug(String msg) {
		// Logs only after enableDebugLogging(true).
		if (mDebugLog) Logger.log("IabHelper: " + msg, 5);
	}
}
