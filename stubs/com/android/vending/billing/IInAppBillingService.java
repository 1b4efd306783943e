// Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3): it sells nothing and owns nothing, so it always answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/**
	 * A service to bind to. asInterface gives the bound one when the binder is a Stub (test code may bind
	 * its own subclass, e.g. one that owns a purchase), else the unpaid stand-in.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder != null) {
				IInterface local = binder.queryLocalInterface(DESCRIPTOR);
				if (local instanceof IInAppBillingService)
					return (IInAppBillingService) local;
			}
			return new Unpaid();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** Billing works, the store lists no product, nothing can be bought and nothing is owned. */
		private static class Unpaid extends Stub {

			private static final int RESULT_OK = 0;
			private static final int RESULT_ITEM_UNAVAILABLE = 4;

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return RESULT_OK;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESULT_OK);
				answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return answer;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
				return answer;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESULT_OK);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return answer;
			}
		}
	}
}
