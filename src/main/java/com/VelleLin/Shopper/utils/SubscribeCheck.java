package com.VelleLin.Shopper.utils;

import android.content.Context;

import com.VelleLin.Shopper.inappbillingutils.IabHelper;
import com.VelleLin.Shopper.inappbillingutils.IabResult;
import com.VelleLin.Shopper.inappbillingutils.Inventory;
import com.VelleLin.Shopper.inappbillingutils.Purchase;
import com.VelleLin.Shopper.inappbillingutils.SkuDetails;
import com.VelleLin.Shopper.listeners.SubcribeCheckListener;
import com.ValsaRel.common.commonUtils.Logger;

public class SubscribeCheck  {

	SubcribeCheckListener subcribeCheckListener = null;
	boolean mSubscribedToGoldMembership = false;
	
	private Context context;
	
	public SubscribeCheck(Context context) {
		this.context = context;
	}
	
	public void setSubcribeCheckListener(SubcribeCheckListener subcribeCheckListener){
		this.subcribeCheckListener = subcribeCheckListener;
	}

	public void checkForSubscribe() {
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		final IabHelper mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Logger.log(
							"Problem setting up In-app Billing: " + result,
							1);
					
					if (subcribeCheckListener != null) {
						subcribeCheckListener.subscribeCheckError(mHelper);
					}
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Logger.log(
						"Setup successful In-app Billing!!!!. Querying inventory.",
						5);
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}			
		});
		
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Logger.log("Query inventory finished.", 5);

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					Logger.log("Failed to query inventory: " + result, 1);
					if (subcribeCheckListener != null) {
						subcribeCheckListener.subscribeCheckError(mHelper);
					}
					return;
				}

				Logger.log("Query inventory was successful.", 5);

				/*
				 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct!
				 * See verifyDeveloperPayload().
				 */

				// Do we have the premium upgrade?
				setGoldMemebrButtonText(inventory);
				
				Purchase premiumPurchase = inventory.getPurchase("com.vellelin.shopper.android.gold");
				
				mSubscribedToGoldMembership = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				Logger.log("User " + (mSubscribedToGoldMembership ? "HAS" : "DOES NOT HAVE") + " gold membership subscription.", 5);
				
				if(subcribeCheckListener != null){
					subcribeCheckListener.subscribeCheckDone(mSubscribedToGoldMembership ,mHelper);
				}
			}
		};
	}
	
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	
	private String price = "";
	
	private void setGoldMemebrButtonText(Inventory inventory){
		SkuDetails details = inventory.getSkuDetails("com.vellelin.shopper.android.gold");
		
		if(details != null){
			price = details.getPrice();
		}
		
	}
	
	public String getGoldMemebrButtonText(){
		return price;
	}
	
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

}
