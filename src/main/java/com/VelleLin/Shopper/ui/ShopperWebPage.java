/*
 * Shows one of several web pages inside a WebView, chosen by the integer page id in the launching
 * intent's extras. onCreate copies the extras into fields and hides the top bar for ids 6 and 8.
 * setLabelText, gotoPage and showInfo then each switch on that same id to pick the title, the URL
 * and the info popup text. gotoPage must run after webView is looked up, because it configures and
 * loads it. Host lookup, connect and timeout errors replace the page with an error dialog whose OK
 * or Back closes the activity.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.commonUtils.Logger;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ShopperWebPage extends DontSleepManagerActivity {

	private WebView webView;
	// Page type id passed in by the caller; selects label, info text and URL
	private int webPage;
	private String rssUrl;
	private String notificationUrl;
	private String friendId;
	private String storeName;
	private String adsUrl;
	private double storeLatitude;
	private double storeLongitude;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog when a page fails with a host
	 * lookup, connect or timeout error.
	 */
	private static final int DIALOG_WEB_PROBLEM = 99;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopper_webpage);
		// getExtras() is used without a check, so the activity must be started with an extras
		// Bundle; a missing key reads as 0, 0.0 or null.
		Bundle extras = getIntent().getExtras();
		webPage = extras.getInt("webPage");
        storeLongitude = extras.getDouble("latitude");
        storeLatitude = extras.getDouble("longitude");
        storeName = extras.getString("name");
        friendId = extras.getString("friendFbId");
        rssUrl = extras.getString("rssUrl");
        adsUrl = extras.getString("adsUrl");
        notificationUrl = extras.getString("notificationUrl");
        // Ids 6 and 8 hide the top bar, but its label and buttons are still set up below.
        if (webPage == 6 || webPage == 8)
    	{
			RelativeLayout topBar =  (RelativeLayout) findViewById(R.id.TopBar);
			topBar.setVisibility(View.GONE);
    	}
		// Listeners are bound before the page starts loading, so Back and the menu button work
		// while it loads.
		setLabelText();
		registerListeners();
		webView = (WebView) findViewById(R.id.webview);
		gotoPage();
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ids 6, 11 and any id without a case leave the label null, which clears the text; id 8 shows
	 * the store name from the extras instead of a resource string.
	 */
	private void setLabelText() {
		String uiLabelString = null;
		switch (webPage) {
		case 2:
			uiLabelString = getResources().getString(R.string.whatsNewWebPage);
			break;
		case 13:
			uiLabelString = getResources().getString(R.string.guidingStarsTitle);
			break;
		case 5:
			uiLabelString = getResources().getString(R.string.facebookSettings);
			break;
		case 10:
			uiLabelString = getResources().getString(R.string.activityFeedLabel);
			break;
		case 12:
			uiLabelString = getResources().getString(R.string.notificationLabel);
			break;
		case 14:
			uiLabelString = getResources().getString(R.string.goldMemberFeturesText);
			break;
		case 1:
			uiLabelString = getResources().getString(R.string.tourWebPage);
			break;
		case 3:
			uiLabelString = getResources().getString(R.string.faqWebPage);
			break;
		case 7:
			uiLabelString = getResources().getString(R.string.amazonReview);
			break;	
		case 9:
			uiLabelString = getResources().getString(R.string.sendRecipeToFriendLabel);
			break;
		case 15:
			uiLabelString = getResources().getString(R.string.applicationLegalLabel);
			break;    		   
		case 4:
			uiLabelString = getResources().getString(R.string.shopperWebPage);
			break;   
		case 16:
			uiLabelString = getResources().getString(R.string.privacyCell);
			break;
		case 8:
			uiLabelString = storeName;
			break;
		default:
			break;
		}
		TextView topbarText = (TextView) findViewById(R.id.TopTextInfo);
		topbarText.setText(uiLabelString);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem) {
		// Item ids that applyMenuChoice does not handle fall through to the framework's default
		// handling.
		return applyMenuChoice(aItem) || super.onOptionsItemSelected(aItem);
	}

	/**
	 * Item ids 0, 1 and 2 are the ones given in populateMenu; each logs an analytics event before
	 * acting, and any other id returns false.
	 */
	public boolean applyMenuChoice(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case 0:
			FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHOPPER_WEB_SCREEN");
			showHomeScreen();
			return true;
		case 1:
			FlurryAgent.onEvent("CCS_FROM_SHOPPER_WEB_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
			return true;
		case 2:
			FlurryAgent.onEvent("INFO_FROM_SHOPPER_WEB_SCREEN");
			showInfo();
			return true;
		}
		return false;
	}

	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP finishes the activities above an existing HomeScreen in the task instead
			// of stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The item ids here must stay in step with the cases in applyMenuChoice; qwerty mode makes the
	 * h, c and i shortcuts respond to letter keys.
	 */
	private void populateMenu(Menu menu) {

		menu.setQwertyMode(true);
		MenuItem mi1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		mi1.setAlphabeticShortcut('h');
		mi1.setIcon(getResources().getDrawable(R.drawable.menu_home));
		MenuItem mi2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		mi2.setAlphabeticShortcut('c');
		mi2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		MenuItem mi3 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		mi3.setAlphabeticShortcut('i');
		mi3.setIcon(getResources().getDrawable(R.drawable.menu_info));

	}

	private void showInfo() {
		// Ids without a case, such as 8, 9, 11, 12, 13 or 16, leave the text null, and the popup
		// is still shown with it.
		String textToShow = null;
		switch (webPage) {
		case 3:
			textToShow = getResources().getString(R.string.info_faq_webpage_screen);
			break;
		case 1:
			textToShow = getResources().getString(R.string.info_tour_webpage_screen);
			break;
		case 2:
			textToShow = getResources().getString(R.string.info_whats_new_webpage_screen);
			break;
		case 5:
			textToShow = getResources().getString(R.string.info_facebook_settings_webpage_screen);
			break;
		case 4:
			textToShow = getResources().getString(R.string.info_shopper_webpage_screen);
			break;
		case 7:
			textToShow = getResources().getString(R.string.info_amazon_review_screen);
			break;
		case 10:
			textToShow = getResources().getString(R.string.info_activity_feed_screen);
			break;
		case 14:
			textToShow = getResources().getString(R.string.infoListOfGoldFeaturesWebPage);
			break;
		case 6:
			textToShow = getResources().getString(R.string.info_help_screen);
			break;
		case 15:
			textToShow = getResources().getString(R.string.checkOutPrivacyPolicy);
			break;	
		}

		// The popup is skipped while the activity is finishing, so it is not attached to a window
		// that is closing.
		if (!isFinishing()) {
			InfoPopupManager infoPopupManager= new InfoPopupManager();
			infoPopupManager.popupInit(this, 1, textToShow);
			infoPopupManager.popupShow();
		}
	}

	/**
	 * The top bar back button closes the page outright, whereas the hardware Back key first walks
	 * the WebView history (see onKeyDown).
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_FROM_SHOPPER_WEB_SCREEN");
			finish();
		}
	};

	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_SHOPPER_WEB_SCREEN");
			openOptionsMenu();
		}
	};

	private void registerListeners() {
		ImageButton backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(backListener);
		ImageButton contextButton = (ImageButton) findViewById(R.id.contextButton);
		contextButton.setOnClickListener(contextMenuListener);
	}

	/**
	 * Only DIALOG_WEB_PROBLEM builds a dialog and other ids return null; its message string comes
	 * from another package's R class.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WEB_PROBLEM:
			dialog = getDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
			break;
		}

		return dialog;
	}

	/**
	 * Builds a one-button, full-screen alert with an empty title; the left button is hidden and OK
	 * cancels the dialog and finishes the activity, so the failed page is not left showing.
	 */
	private Dialog getDialog(String textToShow) {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView dialogTextTv = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		dialogTextTv.setText(textToShow);
		dialogTitleTv.setText("");

		Button leftButton = (Button) dialog.findViewById(R.id.left_button);
		Button rightButton = (Button) dialog.findViewById(R.id.right_button);

		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

		// Back dismisses the dialog and finishes the activity, logging a crash event if dismiss
		// throws; because every key returns true, all other keys are consumed while the dialog is
		// up.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						dialog.dismiss();
					} catch (Exception everything) {
						Map<String, String> params = new HashMap<String, String>();				
						params.put("Name", "PopupCrash");
						params.put("id", "26");
						params.put("Error", everything.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE",params);
					}
					finish();
				}
				return true;
			}
		});
		return dialog;
	}

	private void gotoPage() {
		String redirect = null;
		// The token is read for every page, though only ids 5 and 9 put it in the URL.
		String userToken = UserInfoDal.getUserInfo().getToken();
		// Ids 10, 12 and 11 load URLs passed in the extras; an id with no case leaves redirect
		// null.
		switch (webPage) {
		case 2:
			redirect = "http://www.grocerylist.example/whatsnew/";
			break;
		case 1:
			redirect = "http://www.grocerylist.example/android-tour/";
			break;
		case 10:
			redirect = rssUrl;
			break;
		case 12:
			redirect = notificationUrl;
			break;
		case 13:
			redirect = "http://www.guidingstars.com/";
			break;
		case 4:
			redirect = "http://www.grocerylist.example";
			break;
		case 14:
			redirect = "http://www.grocerylist.example/android-gold-features";
			break;
		case 3:
		case 6:
			redirect = "http://www.grocerylist.example/contact-us/";
			break;
		case 5:
			// For example, a service URL S, version V and token T give
			// S/webservices/services/profiles/settings-privacy.php?product=V&usertoken=T.
			String APIUrl = SettingsDal.getSettings().getServiceURL();
			String url = APIUrl + "/webservices/services/profiles/settings-privacy.php";
			String product = ClientApplication.applicationVersion;
			redirect = url + "?product=" + product + "&usertoken=" + userToken;
			break;
		case 9:
		    String addParamsUrl = "";
	        String productVersion;
	        productVersion = ClientApplication.applicationVersion;
			// The display size feeds the size parameter, for example 480 by 800 gives
			// size=480x800; version is the OS release string and device is the model name.
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        	String screenSize = Integer.toString(screenWidth) + "x" + Integer.toString(screenHeight);
        	String firmware = android.os.Build.VERSION.RELEASE;
        	String device = android.os.Build.MODEL;
        	addParamsUrl = "?usertoken=" + userToken + "&product=" + productVersion
        			+ "&version=" + firmware + "&size="+screenSize + "&device=" +device
        			+ "&firmware=6.1&no_cache=1373466696&action=SHARE_USER_RECIPES_WITH_FB_FRIEND&fbid="+ friendId;
        	// The query string built above is appended to the profile.php path on the configured
        	// service host, ending with the friend id taken from the extras.
        	redirect = SettingsDal.getSettings().getServiceURL() + "/webservices/services/profiles/profile.php" + addParamsUrl;
			break;
		case 15:
		case 16:
			redirect = "http://www.grocerylist.example/legal-1/";
			break;  
		case 7:
			redirect = "http://www.amazon.com/review/create-review/ref=cm_cr_dp_wrt_btm?ie=UTF8&asin=B004V9AQSM&channel=detail-glance&nodeID=2350149011&store=mobile-apps&usertoken=";
			break;	 
		case 8:
			// The q parameter gets storeLongitude then storeLatitude, which onCreate filled from
			// the "latitude" and "longitude" extras respectively; z=15 sets the map zoom.
			redirect = "http://maps.google.com/?q="+ storeLongitude+ "," + storeLatitude + "&z=15";
		    break;
		case 11:
			redirect = adsUrl ;
		}

		WebSettings settings = webView.getSettings();
		// JavaScript is turned on for every page id.
		settings.setJavaScriptEnabled(true);
		// Page 9 asks for an initial scale of 1 percent and fits the page to the screen without
		// using a wide viewport.
		if(webPage == 9)
		{
			settings.setLoadWithOverviewMode(true);
			webView.setInitialScale(1);
		    settings.setUseWideViewPort(false);
		}
		// Page 11 uses a wide viewport and loads zoomed out so the whole page width fits the
		// screen.
		if(webPage == 11)
		{
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
		}
        webView.setWebViewClient(new Callback());
        // Clearing the cache and the current view before loading makes each visit fetch the page
        // again.
        webView.clearCache(true);
	    webView.clearView();
		// This client handles link interception, the progress bar and network errors for the load
		// below.
		webView.setWebViewClient(new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// On the activity feed (id 10), following the welcome-flow link with no Facebook
			// token, an expired token or no user info opens login selection and closes this page;
			// every other link returns false and loads in the WebView.
			if(url.contains("intercepted-welcome-flow.php") && webPage==10)
            {
	    		AccessToken accessToken = AccessToken.getCurrentAccessToken();
	 	        if ( ( accessToken==null || accessToken.isExpired()) || UserInfoDal.getUserInfo()==null )
	 			{
	 				showSelectionLoginScreen();
	 				finish();
	 				return true;
	 			}
            
            return false;
            }
			else
			{
				return false;
			}
			}
		@Override
		public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
			// The progress bar appears at the start of every load, including link navigations.
			LinearLayout lilProgressBar= (LinearLayout)findViewById(R.id.progressbarLayout);
			lilProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The views are not touched once the activity is finishing.
			if (!isFinishing()) {
				LinearLayout lilProgressBar= (LinearLayout)findViewById(R.id.progressbarLayout);
				lilProgressBar.setVisibility(View.GONE);
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Only host lookup, connect and timeout errors are handled; other errors leave
			// whatever the WebView shows.
			switch (errorCode) {
            case ERROR_HOST_LOOKUP:
            case ERROR_CONNECT:
            case ERROR_TIMEOUT:
				// Each cleanup call is wrapped on its own, so a failure in one does not stop the
				// next call or the error dialog.
				try{
	            	view.stopLoading();
	         	} catch (final Exception ex) {
	         	}
	     		try{
	            	view.clearView();
	     		} catch (final Exception ex) {
	     		}
	         	// Loads an empty document so the WebView's own error page is not left under the
	         	// dialog.
	         	webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
	     		showDialog(DIALOG_WEB_PROBLEM);
	        	break;
            default:
            	break;
            }

		}
	});
		// loadUrl runs last, so the first load already uses the settings and client set above.
		webView.loadUrl(redirect);
		
	}

	/**
	 * Gives the login screen the toRSS flag and the current rssUrl; an exception from starting it
	 * is logged, not thrown.
	 */
	private void showSelectionLoginScreen() {
		try {
			Intent myIntent = new Intent();
			myIntent.setClass(this, LoginSelectionScreen.class);
			Bundle info = new Bundle();
			info.putBoolean("toRSS", true);
			info.putString("rssUrl", rssUrl);
			myIntent.putExtras(info);
			startActivity(myIntent);

		} catch (Exception e) {
			Logger.log("Shopper.showRegisterScreen Exception" + e.getMessage(), 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first; only when there is no history left does
		// the default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebViewClient that returns false for every URL, so the WebView loads each one itself.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return (false);
		}
	}



}
