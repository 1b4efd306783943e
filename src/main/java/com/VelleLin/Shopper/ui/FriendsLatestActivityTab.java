/*
 * Shows a server-hosted activity page in a WebView on the friends screen, with a URL built from
 * the user's token, app version, screen size and device model. A WebViewClient catches
 * custom-scheme links to save a recipe in the local database, sends a welcome-page link to the
 * login selection screen, toggles a progress bar, and tells FriendsScreen whether to show a back
 * or home button. On timeout, connect or host lookup errors it loads a blank page and shows an
 * error dialog. The WebView is held in a static field so webViewBack and the back key can walk its
 * history.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.A2ListManager;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FriendsLatestActivityTab extends DontSleepManagerActivity {


	/**
	 * Static so the parent screen can call webViewBack without an instance; set in openUrl and
	 * cleared in onDestroy.
	 */
	static WebView webView;
	private final static int DIALOG_WEB_PROBLEM = 1;

	
	/**
	 * Set in onCreate before openUrl, which reads the screen size through it.
	 */
	private FriendsLatestActivityTab instance = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_latest_activity_screen);
		
		instance = this;

		openUrl();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// Destroys the shared WebView only if it is still this activity's view, so a newer
		// instance's view is left alone.
		if (webView != null && webView == findViewById(R.id.LatestActivityWebView)) {
			webView.destroy();
			webView = null;
		}
	}

	protected void onStart() {
		super.onStart();
		// Session ends in onStop, keeping start and end paired per visible period.
		FlurryAgent.onStartSession(FriendsLatestActivityTab.this, Defines.FLURRY_API_ID());

		FlurryAgent.onEvent("ENTER_FRIENDS_LATEST_ACTIVITY_SCREEN");

	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(FriendsLatestActivityTab.this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Base class handles the item only when applyMenuChoice returns false.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	/**
	 * Handles the selected options menu item.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		
		// Ids follow populateMenu: 0 home, 1 contact support.
		int menuId = item.getItemId();
		switch (menuId){
			case 0:
				showHomeScreen();
				return true;
			case 1:
    			Intent intent = new Intent();
    			intent.setClass(this, ContactSupportMockActivity.class);
    			startActivity(intent);
				return true;
			case 2:
				showInfo();
				return true;
		}
		return false;
	}
	
	
	
	/*
	* Opens the home screen.
	*/
	private void showHomeScreen() {
		try{
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP brings back an existing HomeScreen instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	/**
	* Adds the options menu items.
	*/
	private void populateMenu(Menu menu){
		menu.setQwertyMode(true);
		
		MenuItem menuItem0 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		menuItem0.setAlphabeticShortcut('h');
		menuItem0.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem menuItem1 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		menuItem1.setAlphabeticShortcut('c');
		menuItem1.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

	}

	@Override
	public Dialog onCreateDialog(int dialogID) {
		switch (dialogID) {
			case DIALOG_WEB_PROBLEM:
				// The message string comes from another package's resource class, not this app's
				// R.
				return getDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
			default:
				return null;
		}
	}
	
	/**
	 * Custom dialog with the given message.
	 */
	private Dialog getDialog(String message) {
	
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);

		// The title & message
		TextView dialogText  = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		dialogText.setText(message);
		dialogTitle.setText(""); 
		// The buttons.     
		Button oneBtn = (Button) dialog.findViewById(R.id.left_button);
		Button twoBtn = (Button) dialog.findViewById(R.id.right_button);
		// Left button hidden so the dialog shows a single OK action.
		oneBtn.setVisibility(View.GONE);
		
		// The ok button and its action.
		twoBtn.setText(getResources().getString(R.string.okButton)); 
		twoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The onCancel functionality on HW button press.
		dialog.setOnKeyListener(
			new Dialog.OnKeyListener() {

		        // Returns true for every key, so the dialog consumes all key events and only the
		        // back key closes it.
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		        	if  (keyCode == KeyEvent.KEYCODE_BACK) {
	
		        		try{
		        			// If dismissing throws, the error is reported as an analytics event
		        			// instead of crashing.
		        			dialog.dismiss();
		        		}
		        		catch(Exception e){
		        			Map<String, String> param = new HashMap<String, String>();
		        			param.put("Name","PopupCrash");
							param.put("id","21");
							param.put("Error", e.getLocalizedMessage());
							FlurryAgent.onEvent("CRASH_BACK_TRACE", param);
		        		}			
		        	}		        	
		        	return true;
		        }
		    }
		);
		return dialog;
	}
		
	
	
	/**
	 * Shows application information
	 */
	private void showInfo() {
		if (!FriendsLatestActivityTab.this.isFinishing()) {
			InfoPopupManager popup = new InfoPopupManager(); 
			popup.popupInit(this,1,null);
			popup.popupShow();
		}
	}
	
	
	/**
	 * Open url.
	 */
	private void openUrl(){
		// User info and settings must already be loaded, since the token and service URL are read
		// without null checks.
		String token = UserInfoDal.getUserInfo().getToken();
		String product = ClientApplication.applicationVersion;
		// Screen width and height go into the URL as WIDTHxHEIGHT, e.g. 480 and 800 give
		// size=480x800.
		int widthScreen = instance.getWindowManager().getDefaultDisplay().getWidth();
		int HeightScreen = instance.getWindowManager().getDefaultDisplay().getHeight();
		String firmware = Build.VERSION.RELEASE;
		String device = Build.MODEL;

		String wsAddress = SettingsDal.getSettings().getServiceURL();
		
		// All values are appended without URL encoding, so they must not contain characters that
		// break the query string.
		String url = wsAddress + "/webservices/services/profiles/profile.php?&"
								+ "usertoken="+token+"&product="+product+"&version="+firmware
								+"&size="+widthScreen+"x"+HeightScreen
								+"&device="+device+"&firmware=6.1&no_cache=1373466696"+"&action=DISPLAY_SHOPPER_ACTIVITY_LATEST_RECIPES";
		
		webView = (WebView) this.findViewById(R.id.LatestActivityWebView);

		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true); // fit the page to the screen
        
        // Scale 1 with overview mode starts the page zoomed out to fit the screen width.
        webView.setInitialScale(1);
		webSetting.setUseWideViewPort(false); // fit the page to the screen
		webView.setVisibility(View.VISIBLE);	
		// Cache is cleared before each load so the server page is fetched fresh.
		webView.clearCache(true);
		webView.clearView();
		webView.setWebViewClient(new Callback());
		// A WebView holds one client, so this client replaces the Callback set on the line above.
		webView.setWebViewClient(
				new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
						// Custom-scheme links are handled in the app and never loaded; each path
						// returns true.
						if (url.startsWith("myshopperandroidwebapi:")){
														
							FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
							
							// A null result means the link could not be parsed; it is logged with
							// the link and an error popup shows.
							ListObj list = A2ListManager.parseA2LMessage(url);
							
							if(list == null) {
								Map<String, String> param = new HashMap<String, String>();
								param.put("Problematic recipe URL", url);
								FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", param);
								FriendsLatestActivityTab.this.showInfo(getResources().getString(R.string.error_recipe_added));
								return true;
							}
							
							//Adds recipe to DB
							long insertedList = DB2Dal.insertRecipe(list);
							
							// Any result except -1 and 0 counts as a new recipe; a global event is
							// then posted so other screens can react.
							if (insertedList != -1 && insertedList != 0){ //normal add
								FriendsLatestActivityTab.this.showInfo(getResources().getString(R.string.info_recipe_added));
								ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
							}
							else if (insertedList == 0) { //duplicate recipe
								// Insert result 0 means the recipe is already stored.
								FriendsLatestActivityTab.this.showInfo(getResources().getString(R.string.recipe_already_stored));
							}
							else { //error add
								FriendsLatestActivityTab.this.showInfo(getResources().getString(R.string.error_recipe_added));
								
							}
							
							return true;
							
						}
						else if(url.indexOf("welcome-home.php")>0){ //shows the login selection screen
							// Welcome-page links mean the user is not logged in, so the app opens
							// its login selection instead of loading the page.
							showSelectionLoginScreen();
							return true;
						}
						// All other links load normally in the WebView.
						return false;
					}
					
						@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
							((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);
					}
					
						@Override
					public void onPageFinished(WebView view, String url) {
						// Skips touching views when the activity is already finishing.
						if (!isFinishing()) {
							((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);
						}
						//after load 
					    if (webView.canGoBack()){
					    	//setBackButton
					    	FriendsScreen.setBackButtonLatestActivity();
					    }
					    else{
					    	//setHomeButton
					    	FriendsScreen.setHomeButtonLatestActivity();
					    }
						
					}
					
						@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					
			                	// Timeout, connect and host lookup fall through to one block;
			                	// other error codes are ignored.
			                	switch (errorCode) {
			    		        case WebViewClient.ERROR_TIMEOUT:
		
			    		        case WebViewClient.ERROR_CONNECT:
		
				                case WebViewClient.ERROR_HOST_LOOKUP: {
					    		
									try {
											// Failures while stopping or clearing are ignored so
											// the blank page and dialog still appear.
											view.stopLoading();
									}
									catch(Exception e){
									}
			                          	
			                           try {
			                        	   	view.clearView();
	
			                           }
			                          	catch(Exception e){
		
			                          	}
		
			                          	// Replaces the browser's error page with an empty one
			                          	// before the error dialog shows.
			                          	webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
						
			                          	showDialog(DIALOG_WEB_PROBLEM);
			                	}
			                	}
			        }
				});
			// Loads the page after the client is set so the first load already goes through it.
			webView.loadUrl(url);
		
	}
	
	/**
	 * Show a custom message dialog.
	 * @param message The information message.
	 */
	private void showInfo (String message) {
		InfoPopupManager infoPopupManager = new InfoPopupManager();
		// Unlike the no-argument showInfo, this passes a message and does not check isFinishing.
		infoPopupManager.popupInit(this, 1, message);
		infoPopupManager.popupShow();
	}
	
	
	private class Callback extends WebViewClient{
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Returning false lets the WebView load every URL itself.
		    return (false);
		}
	}
	
	/**
	 * Shows the selection login screen.
	 */
	private void showSelectionLoginScreen() {
		try {
			FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
			
			/* Open the LoginSelectionScreen class. */
			Intent intent = new Intent();
			// Extra tells the login screen it was opened from the friends screen.
			intent.putExtra("toFriendsScreen", true);
			intent.setClass(this, LoginSelectionScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("Shopper.showRegisterScreen Exception" + e.getMessage(), 1);
		}
	}

	/**
	 * Static entry point for the parent screen; does nothing if no WebView is held.
	 */
	public static void webViewBack() {
	    if (webView != null) {
	        webView.goBack();
	    }
	}
	
	/**
	 * Navigates back in the web view when the back key is pressed.
	 */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
	        // Back first walks the page history; only with no history left does the key reach the
	        // default handling.
	        if (webView.canGoBack()){
	            webView.goBack();		        
	            return true;
	        }      
        }
        return super.onKeyDown(keyCode, event);
    }
}
