/*
 * Shows the gold subscription screen and runs its purchase. onCreate wires the buttons, registers
 * a receiver that rebinds the controls, and shows either the purchased layout or the offer based
 * on SettingsDal. It then starts a SubscribeCheck whose callback supplies the IabHelper stored in
 * mHelper. The purchase flow needs that helper; its result comes back through onActivityResult to
 * mPurchaseFinishedListener. A successful gold purchase is posted to the server,
 * GoldSubscriptionManager re-checks the subscription, and the hRefresh handler rebinds the
 * controls. A progress dialog covers the period from posting until the check ends.
 */
package com.VelleLin.Shopper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.inappbillingutils.IabHelper;
import com.VelleLin.Shopper.inappbillingutils.IabResult;
import com.VelleLin.Shopper.inappbillingutils.Purchase;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.GoldSubscriptionManagerListener;
import com.VelleLin.Shopper.listeners.PopupGoldMemberListener;
import com.VelleLin.Shopper.listeners.SubcribeCheckListener;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.GoldSubscriptionManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.SubscribeCheck;
import com.VelleLin.Shopper.webservice.InsertSubscriptionCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.InsertSubscriptionRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesScreen extends DontSleepManagerActivity {
	
	/**
	 * Boolean Intent extra. When true, the purchase flow starts as soon as the subscription check
	 * supplies a helper, or an error popup appears if the check fails.
	 */
	public static final String START_PURCHASE_AUTOMATICALLY = "start_purchase_automatically";
	
	/**
	 * Given to launchPurchaseFlow so the helper can recognize its own result in
	 * handleActivityResult.
	 */
	static final int RC_REQUEST = 10583; // (arbitrary) request code for the purchase flow

	SubscribeCheck subscribeCheck = null;
	/**
	 * Null until SubscribeCheck reports back. goldMembershipButtonClicked and the purchase
	 * listener return early while it is null, and onDestroy disposes of it and clears it.
	 */
	IabHelper mHelper;
	private IInAppBillingService mService = null;
	/**
	 * Only one dialog is tracked; showing another replaces the reference, so hideProgressDialog
	 * reaches only the latest one.
	 */
	private ProgressDialog progressDialog = null;
	private SubscriberReceiver subscriberReceiver = new SubscriberReceiver();
	/**
	 * Cleared once a purchase flow is launched, so later check callbacks don't start the purchase
	 * again.
	 */
	private boolean isAutoPurchase;
	
	SubcribeCheckListener subcribeCheckListener = new SubcribeCheckListener(){

		// false if subscription is not active - purchase needed
		// true if subscription is active - no purchase is needed
		@Override
		public void subscribeCheckDone(boolean result, IabHelper a_helper) {
			// The helper is stored before the auto-purchase because goldMembershipButtonClicked
			// does nothing while mHelper is null.
			mHelper = a_helper;
			if(isAutoPurchase)
			{
				goldMembershipButtonClicked();
			}
			
			ServiceConnection mServiceConn = new ServiceConnection() {
				   @Override
				   public void onServiceDisconnected(ComponentName name) {
					   mService = null;
					   setGoldMemebrButtonText("");
				   }

				   @Override
				   public void onServiceConnected(ComponentName name, 
				      IBinder service) {
				       IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);
				       if(billingService != null)
					   {
						try {
							getPricesDev(ShopperApp.getContext().getPackageName(), billingService);
							Logger.log("called getPricesDev", 5);
						} catch (RemoteException e) {
							Logger.log("getPricesDev RemoteException error: " + e, 1);
							e.printStackTrace();
						} catch (JSONException e) {
							Logger.log("getPricesDev JSONException error: " + e, 1);
							e.printStackTrace();
						}
					   }
				       setGoldMemebrButtonText("");
				   }
				};
				
			
				
		}
		
		@Override
		public void subscribeCheckError(IabHelper a_helper) {
			// The helper is kept on the error path too, so later button clicks still reach its own
			// checks.
			mHelper = a_helper;
			if(isAutoPurchase)
			{
				showSubsriptionErrorPopup();
			}
		}
	
	};
	
	/**
	 * Asks the billing service, at API version 3 and item type "inapp", for details of the single
	 * gold SKU. Returns the price of the first entry whose productId contains that SKU, or "" when
	 * the response is not OK or nothing matches.
	 */
	public String getPricesDev(String packageName, IInAppBillingService billingService) throws RemoteException, JSONException {
	    ArrayList<String> skuList = new ArrayList<String> ();
	    skuList.add("com.vellelin.shopper.android.gold");
	    Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

	    Bundle skuDetails =
	        billingService.getSkuDetails(3, packageName , "inapp", querySkus);

	    int response = skuDetails.getInt("RESPONSE_CODE");
	    // A response code of 0 is the billing API's OK result; any other code falls through to the
	    // empty string.
	    if (response == 0) {
	        ArrayList<String> responseList
	           = skuDetails.getStringArrayList("DETAILS_LIST");
	        
	        for (String thisResponse : responseList) {
	            JSONObject object = new JSONObject(thisResponse);
	            String sku = object.getString("productId");
	            String price = object.getString("price");

	            // The match uses contains, not equals, so a productId with extra text around the
	            // SKU also matches.
	            if (sku.contains("com.vellelin.shopper.android.gold")) {
	                return price;
	            }
	        }
	    }
	    return "";
	}
	
	/**
	 * An empty price leaves the title that bindControls set. A price such as "1.99" changes the
	 * title to the no-price label followed by " [1.99]".
	 */
	private void setGoldMemebrButtonText(String a_priceString)
	{	
		Logger.log("Subscriptions price is: "+a_priceString, 5);
		FakeCellWithValue goldCell = (FakeCellWithValue) findViewById(R.id.goldMemberCell);
		if (goldCell != null)
		{
			if (!a_priceString.equals(""))
			{
				goldCell.setTitleText(getResources().getString(R.string.goldMemberButtonNoPriceText)+" ["+a_priceString+"]");
			}
		}
	}
	
	/**
	 * Sets the visibility of all three layouts on every call, so it can be re-run safely from
	 * onCreate, from hRefresh and from the broadcast receiver.
	 */
	private void bindControls() {
		FakeCellWithValue goldCell;
		View goldMemberGrayedCellButton;
		
		
		if (SettingsDal.getIsSubscribedUserSimple())
		{
			findViewById(R.id.purchasedLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.goldMemberLayout).setVisibility(View.GONE);
			findViewById(R.id.goldMemberText).setVisibility(View.GONE);
		}
		else
		{
			
			goldCell = (FakeCellWithValue) findViewById(R.id.goldMemberCell);
			if (goldCell != null)
			{
				// Before the trial expires the cell shows the trial label; afterwards it shows the
				// purchase text.
				if (SettingsDal.isTrialPeriodExpired())
				{
					goldCell.setTitleText(getResources().getString(R.string.goldMemberButtonText));
				}
				else
				{
					goldCell.setTitleText(getResources().getString(R.string.trialPeriodLabel));
					
				}
				
			}
			
			findViewById(R.id.purchasedLayout).setVisibility(View.GONE);
			findViewById(R.id.goldMemberLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.goldMemberText).setVisibility(View.VISIBLE);
		}
		
		// The grayed cell is disabled on every bind, whatever the subscription state.
		goldMemberGrayedCellButton = (View) findViewById(R.id.goldMemberGrayedCell);
		if(goldMemberGrayedCellButton != null)
		{
			goldMemberGrayedCellButton.setEnabled(false);
		}
				
	}
	
	private void showListOfGoldFeaturesWebpage()
	{
		try {
			Intent intent = new Intent();
			intent.setClass(PurchasesScreen.this, ShopperWebPage.class);
			Bundle b = new Bundle();
			b.putInt("webPage", 14);
			intent.putExtras(b);
			PurchasesScreen.this.startActivity(intent);
		} catch (Exception e) {
			Logger.log("PurchasesScreen.showListOfGoldFeaturesWebpage Exception" + e.getMessage(), 1);
		}
		
	}
	
	View.OnClickListener fakePurchaseListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			insertSubscriptionToServer(null, true);
		}
		
	};
	
	View.OnClickListener backButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_FROM_PURCHASES_SCREEN");
			finish();
		}
		
	};
	
	View.OnClickListener goldMemberButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("BECOME_GOLD_MEMBER");
			goldMembershipButtonClicked();
		}
		
	};
	
	View.OnClickListener goldFeaturesButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPEN_LIST_OF_GOLD_FETURES_WEBPAGE");
			showListOfGoldFeaturesWebpage();
		}
		
	};
	
	View.OnClickListener restorePurchasesButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("RESTORE_PURCHASE");
		}
		
	};
	
	View.OnClickListener inAppControlsButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPEN_IN_APP_CONTROLS_SCREEN");
			openInAPPControlScreen();
		}
		
	};
	
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_PURCHASES_SCREEN");
			openOptionsMenu();
		}

	};
	
	
	PopupGoldMemberListener popupGoldMemberListener = new PopupGoldMemberListener() {
		
		@Override
		public void doPurchase() {
			goldMembershipButtonClicked();

		}
	};
	
	/**
	 * Removes itself on either outcome, so each server insert registers it for exactly one check
	 * result and it doesn't pile up across repeated purchases.
	 */
	private GoldSubscriptionManagerListener goldSubscriptionListener =new GoldSubscriptionManagerListener(){

		@Override
		public void onSubscriptionProcessed() {
			GoldSubscriptionManager.getInstance().removeListener(goldSubscriptionListener);
			// Rebinding goes through hRefresh so it runs on the thread that created the handler,
			// whatever thread the manager calls back on.
			hRefresh.sendEmptyMessage(msgBindControl);
			hideProgressDialog();
		}

		@Override
		public void onSubscriptionError() {
			GoldSubscriptionManager.getInstance().removeListener(goldSubscriptionListener);
			hideProgressDialog();
		}
		
	};
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchases_screen_layout);
		
		// Listener registration and binding need the views, so they must follow setContentView.
		registerListeners();
	
		reisterBroadcastReceivers();
		bindControls();

		// The check's callback later delivers the IabHelper; until then purchase attempts are
		// no-ops.
		subscribeCheck = new SubscribeCheck(this);
		setSubscribeCheckListener();
		subscribeCheck.checkForSubscribe();
		
		isAutoPurchase = getIntent().getBooleanExtra(START_PURCHASE_AUTOMATICALLY, false);

	}
		
		
	private void setSubscribeCheckListener()
	{
		subscribeCheck.setSubcribeCheckListener(subcribeCheckListener);
	}

	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Logger.log("Purchase finished: " + result + ", purchase: " + purchase, 5);
			// onDestroy nulls the helper, so a result that arrives after the screen is gone is
			// dropped.
			if (mHelper == null)
			{
				return;
			}

			if (result.isFailure()) 
			{
				Logger.log("Error purchasing: " + result, 1);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) 
			{
				Logger.log("Error purchasing. Authenticity verification failed.", 1);
				return;
			}

			Logger.log("Purchase successful.", 5);

			// Only the gold SKU leads to server registration; any other successful purchase is
			// just logged.
			if (purchase.getSku().equals("com.vellelin.shopper.android.gold")) 
			{
				Logger.log("Gold memebership subscription purchased.", 5);
				alert("Thank you for subscribing to gold membership!");
				insertSubscriptionToServer(purchase, false);				
			}

		}

		
	};

	
	/**
	 * The only message code hRefresh acts on; other codes are ignored.
	 */
	private static final int msgBindControl = 1;
	
	Handler hRefresh = new Handler(){
		
		
		@Override
		public void handleMessage(Message msg) {
		
			switch(msg.what)
			{
				case msgBindControl:
				{
					bindControls();
				}
			}
		}

		
		
	};
	
	
	
	/**
	 * A fake insert skips the Purchase entirely and sends the defaults ("" strings, 0 time and
	 * state). A real insert with a null purchase returns before any request is built.
	 */
	private void insertSubscriptionToServer(Purchase a_purchase,boolean isFake )
	{
		showProgressDialog(this.getResources().getString(R.string.messageRegisteringGoldMember));
		
		String purchaseOrderID = "";
		String purchasePackageName = "";;
		String purchaseProductID = "";;
		long purchaseTime = 0L;;
		int purchaseState = 0;;
		String purchaseDeveloperPayload = "";
		String purchaseToken = "";;
		String purchaseSignature = "";;
		String originalJson = "";
		
		if(!isFake)
		{
			if(a_purchase == null)
			{
				return;
			}
			purchaseOrderID = a_purchase.getOrderId();
			purchasePackageName	= a_purchase.getPackageName();
			// The product id is fixed to the gold SKU rather than read from the purchase; the only
			// real caller passes gold purchases.
			purchaseProductID = "com.vellelin.shopper.android.gold";
			
			purchaseTime = a_purchase.getPurchaseTime();;
			purchaseState = a_purchase.getPurchaseState();
			purchaseDeveloperPayload = a_purchase.getDeveloperPayload();
			purchaseToken = a_purchase.getToken();
			purchaseSignature = a_purchase.getSignature();
			originalJson = a_purchase.getOriginalJson();
		}
		
		Logger.log("orderId: "+purchaseOrderID+
						", packageName:"+purchasePackageName+
						", productId:"+purchaseProductID+
						", purchaseTime:"+purchaseTime+
						", purchaseState: "+purchaseState+
						", developerPayload:"+purchaseDeveloperPayload, 5);
		
		try
		{
			InsertSubscriptionRequest request = new InsertSubscriptionRequest(purchaseOrderID, 
																			  purchasePackageName, 
																			  purchaseProductID, 
																			  purchaseTime, 
																			  purchaseState, 
																			  purchaseDeveloperPayload, 
																			  purchaseToken, 
																			  purchaseSignature, 
																			  originalJson);				
			
			// On success the dialog stays up until goldSubscriptionListener hears the manager's
			// result; failure and cancel hide it straight away.
			InsertSubscriptionCall call = new InsertSubscriptionCall(new InvokeListener(){

				@Override
				public void onCallSuccess(long callId, Object result) {
					Logger.log("InsertSubscriptionRequest succed!!!!!!!!!! : ",  5);
					Logger.log("InsertSubscriptionRequest. vale succed!!!!!!!!!! : ", 5);
					GoldSubscriptionManager.getInstance().addListener(goldSubscriptionListener);
					GoldSubscriptionManager.getInstance().checkSubscription();
				}

				@Override
				public void onCallNotSuccess(long callId, String errMsg) {
					hideProgressDialog();
				}

				@Override
				public void onCancel() {
					hideProgressDialog();
				}
				
			});
			
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread-pool
			// executor is named to let this call run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{request});
	        } else {
	            call.execute(new BaseRequest[]{request});
	        }
		}
		catch (Exception e) 
		{
			// Failures while building or launching the call also hide the dialog, so it never
			// stays up with no pending call.
			Logger.log("ERROR insertSubscriptionToServer : "+e.getMessage(), 1);	
			hideProgressDialog();
		}	
	}

	
	
	private void showProgressDialog(String a_message)
	{
		// Indeterminate and shown with an empty title. The key listener makes the back key finish
		// the whole activity rather than only dismiss the dialog.
		progressDialog = ProgressDialog.show(this, "", a_message, true);
		
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	finish();
		            return true;
		        }
		        else
		        {
		        	return false;
		        }

		        
		    }
		});
	}

	
	private void hideProgressDialog()
	{
		// Safe to call repeatedly or when no dialog was shown; the field is reset either way.
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.cancel();
			}
		}
		progressDialog = null;
	}
	
	
	

	public void goldMembershipButtonClicked() {
		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener

		if (mHelper == null) return;

		// Without subscription support the user sees the error popup, and any pending
		// auto-purchase stays flagged.
		if (!mHelper.subscriptionsSupported()) {
			Logger.log("Subscriptions not supported on your device yet. Sorry!", 1);
			showSubsriptionErrorPopup();
			return;
		}

		isAutoPurchase = false;
		Logger.log("Launching purchase flow for infinite gas subscription.", 5);

		if(mHelper != null)
		{			
			// Clears the helper's in-progress async flag so a stale earlier operation doesn't make
			// launchPurchaseFlow refuse to start.
			mHelper.flagEndAsync();
		}

		// Launches the item type "subs" with an empty developer payload; the result returns via
		// onActivityResult.
		mHelper.launchPurchaseFlow(this, "com.vellelin.shopper.android.gold", "subs", 
				RC_REQUEST, mPurchaseFinishedListener, "");
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling
		Logger.log("onActivityResult("+requestCode+","+resultCode+","+data+")", 5);
		// The helper consumes results carrying RC_REQUEST and dispatches them to
		// mPurchaseFinishedListener.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)){

			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Logger.log("onActivityResult handled by IABUtil.", 5);
		}
	}
	
	
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Logger.log("Showing alert dialog: " + message, 5);
		bld.create().show();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHelper != null)
		{
			// Disposing releases the helper's billing connection, and nulling it makes late
			// purchase callbacks return early.
			mHelper.dispose();
		}
		mHelper = null;
		hideProgressDialog();
		
		// Pairs with reisterBroadcastReceivers in onCreate; the receiver is registered exactly
		// once per instance.
		destroyBroadcastReceiver();
	
	}
	
	
	private void registerListeners(){
		findViewById(R.id.backButton).setOnClickListener(backButtonListener);
		findViewById(R.id.goldMemberCell).setOnClickListener(goldMemberButtonListener);
		findViewById(R.id.goldFeaturesCell).setOnClickListener(goldFeaturesButtonListener);
		findViewById(R.id.restorePurchasesCell).setOnClickListener(restorePurchasesButtonListener);
		findViewById(R.id.inAppControlsCell).setOnClickListener(inAppControlsButtonListener);
		findViewById(R.id.contextButton).setOnClickListener(contextMenuListener);
	}
	
	
	private void reisterBroadcastReceivers(){
		IntentFilter filter = new IntentFilter();
		// The action is the decimal text of a long constant; SubscriberReceiver compares against
		// the same text, so both must change together.
		filter.addAction(String.valueOf(-2527284134689622239L));
		registerReceiver(subscriberReceiver, filter);
	}
	
	private void destroyBroadcastReceiver(){
		unregisterReceiver(subscriberReceiver);
	}
	
	private boolean showGoldMemberInfo()
	{
		boolean returnValue = SettingsDal.isShowGoldMemberInfoNeed();
		// The popup is skipped while the activity is finishing, but the settings flag is still
		// returned. Choosing to buy in the popup calls goldMembershipButtonClicked.
		if (returnValue && !isFinishing())
		{
			InfoPopupManager ipm = new InfoPopupManager();
			ipm.popupInit(this,11,getResources().getString(R.string.goldMemberInfoText));
			ipm.setPopupGoldMemberListener(popupGoldMemberListener);
			ipm.popupShow();

		}
		return returnValue;
	}
	
	
	private void openInAPPControlScreen() 
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(PurchasesScreen.this, InAppSettingsScreen.class);		
			this.startActivity(intent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private class SubscriberReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only the action registered in reisterBroadcastReceivers triggers a rebind of the
			// subscription controls.
			if(intent.getAction().equals(String.valueOf(-2527284134689622239L)))
			{
				bindControls();
			}
		}
			
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The screen's own choices are tried first; the framework default handles only items those
		// choices leave unhandled.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));

	}
	
	public boolean applyMenuChoice(MenuItem item) {

		// The ids match populateMenu: 0 opens home and 1 opens support. Id 2 is consumed with no
		// action.
		switch (item.getItemId()) {
		case 0:
			FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_PURCHASES_SCREEN");
			showHomeScreen();
			return true;
			
		case 1:
			FlurryAgent.onEvent("CCS_FROM_PURCHASES_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			this.startActivity(intent);
			return true;

		case 2:
			return true;
		}
		return false;

	}
	
	private void showHomeScreen()
    {
    	try
    	{
    		Intent intent = new Intent();
        	intent.setClass(PurchasesScreen.this, HomeScreen.class);		
        	// CLEAR_TOP brings an existing HomeScreen to the front and removes the activities
        	// above it.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	PurchasesScreen.this.startActivity(intent);
        	
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
	
	private void populateMenu(Menu menu) {
		// Groups used to organize the items.

		menu.setQwertyMode(true);
		// Each item gets its own group (0, then 1), and the item ids 0 and 1 are the ones
		// applyMenuChoice switches on.
		int base = 0;

		MenuItem menuItem;
		
		menuItem = menu.add(base, 0, 0, getResources().getString(R.string.menuItemHome));
		menuItem.setAlphabeticShortcut('h');
		Resources res = this.getResources();
		Drawable drawable = res.getDrawable(R.drawable.menu_home);
		menuItem.setIcon(drawable);
		
		base++;
		menuItem = menu.add(base, 1, 1, getResources().getString(R.string.menuItemCss));
		menuItem.setAlphabeticShortcut('c');
		drawable = res.getDrawable(R.drawable.menu_ccs);
		menuItem.setIcon(drawable);
	}
	
	
	private void showSubsriptionErrorPopup()
	{
		ShopperUtilities.showAlertDialog(this, getResources().getString(R.string.errorSubscriptionMessage), getResources().getString(R.string.errorSubscriptionTitle));
	}
	
	
}
