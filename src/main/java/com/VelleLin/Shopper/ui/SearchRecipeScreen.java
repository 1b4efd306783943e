/*
 * Shows a recipe search inside a WebView and handles the special links its pages contain. onResume
 * chooses between loading a search URL built from the text saved by SavedRecipesScreen and loading
 * the last recipe URL kept in SettingsDal. Both loading paths set up the same WebView settings and
 * install a client that saves recipes to the local database, hands mail links to another app,
 * sends some users to the login screen, and on page finish switches the back or home button on
 * RecipesScreen. The static webView and isForNewUrl fields are shared with the static methods
 * setLoadUrl and webViewBack, and webView is destroyed and set to null in onDestroy.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.WebViewListener;
import com.VelleLin.Shopper.managers.A2ListManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.WebViewControl;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.UserActionsReportUrlExpand;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SearchRecipeScreen extends GoldMembershipRegularActivity {

	/**
	 * Screen identifier that saveLastRecipe passes to SettingsDal.setLastRecipe together with the
	 * URL.
	 */
	private static final int SEARCH_RECIPE_SCREEN = 2;

	private boolean isLastRecipe = false;

	/**
	 * Static so that the static webViewBack can reach it without an instance; it is set in
	 * onCreate and becomes null after onDestroy.
	 */
	static WebView webView;

	private ProgressDialog progressDialog = null;

	private static final int DIALOG_WEB_PROBLEM = 1;

	/**
	 * Set by setLoadUrl and read on the next onResume; the search client's onPageFinished clears
	 * it again after clearing the web history.
	 */
	private static boolean isForNewUrl = false;

	/**
	 * Becomes true after the first load in onResume, so later resumes with no new search text do
	 * not reload the page.
	 */
	private boolean activityLoadedAlready = false;

	/**
	 * Holds the hit test type of the most recent touch on the WebView, written by the touch
	 * listener set in setAllListeners.
	 */
	private int lastHitTestResult = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_recipe_screen);
		// Must be assigned before setAllListeners, which adds a touch listener directly to this
		// view.
		webView = (WebView) findViewById(R.id.SearchRecipeWebView);
		setAllListeners();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getBoolean returns false when the key is missing, so a plain launch opens a
			// search.
			isLastRecipe = extras.getBoolean("isLastRecipe");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null searched text is treated as empty, so the equals check below cannot throw.
		String searchedText = SavedRecipesScreen.getSearchedText();
		if (searchedText == null) {
			searchedText = "";
		}
		// Example: on the first resume activityLoadedAlready is false, so the else branch loads;
		// on a later resume with text "" only a pending setLoadUrl request reloads, and it does so
		// with an empty query; any non-empty text always starts a new search.
		if ((activityLoadedAlready) && (searchedText.equals(""))) {
			if (isForNewUrl) {
				isLastRecipe = false;
				openUrl(searchedText);
			}
		} else {
			// The page is reloaded in this branch anyway, so an earlier setLoadUrl request is
			// dropped here.
			isForNewUrl = false;
			if (isLastRecipe) {
				openLastRecipeUrl(SettingsDal.getLastRecipeUrl());
			} else
				openUrl(searchedText);

			// Clearing the text makes the next resume take the first branch unless a new search
			// text has been saved in between.
			SavedRecipesScreen.clearSearchedText();
			activityLoadedAlready = true;
		}
	}

	// notify to load the new web page
	public static void setLoadUrl() {
		// Takes effect only on a later onResume where the page has already loaded and no search
		// text is waiting.
		isForNewUrl = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The view is removed from its parent before being destroyed; each cleanup stage has
			// its own try, so a failure here does not skip the destroy calls below.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}

		} catch (Exception e) {
			Logger.log(
					"SavedRecipesScreen.onDestroy() error"
							+ e.getLocalizedMessage(),
					1);
		}

		try {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearView();
			webView.freeMemory();
			webView.destroy();
		} catch (Exception e) {
			Logger.log(
					"SearchRecipesScreen.onDestroy() error"
							+ e.getLocalizedMessage(),
					1);
		}
		// After this, webViewBack finds null and only logs its event.
		webView = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_SEARCH_RECIPES");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// Back first moves through the web history and leaves the screen only when there is none.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled by applyMenuChoice are passed on to the base class.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

	public boolean applyMenuChoice(MenuItem item) {

		// Item ids match those set in populateMenu: 0 is home, 1 is contact support, 2 is info.
		switch (item.getItemId()) {

		case 2: {
			FlurryAgent.onEvent("INFO_FROM_SEARCH_RECIPES_SCREEN");
			showInfo(getResources().getString(R.string.info_search_recipe_tab));
			return (true);
		}

		case 1: {
			FlurryAgent.onEvent("CCS_FROM_SEARCH_RECIPES_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
			return (true);
		}

		case 0: {
			FlurryAgent
					.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SEARCH_RECIPES_SCREEN");
			showHomeScreen();
			return (true);
		}

		default: {
			return false;
		}
		}
	}

	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP removes the activities above an existing HomeScreen so that back does not
			// return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		// Group, id and order are all 0 here, 1 and 2 below, and applyMenuChoice switches on the
		// id.
		MenuItem mnuHome = menu.add(0,
				0, 0,
				getResources().getString(R.string.menuItemHome));
		mnuHome.setAlphabeticShortcut('h');
		mnuHome.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem mnuCss = menu.add(1,
				1, 1,
				getResources().getString(R.string.menuItemCss));
		mnuCss.setAlphabeticShortcut('c');
		mnuCss.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

		MenuItem mnuInfo = menu.add(2,
				2, 2,
				getResources().getString(R.string.menuItemInfo));
		mnuInfo.setAlphabeticShortcut('i');
		mnuInfo.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}

	private void showInfo(String text) {
		// No popup is shown while the activity is finishing.
		if (!isFinishing()) {
			InfoPopupManager infoPopupManager = new InfoPopupManager();
			infoPopupManager.popupInit(SearchRecipeScreen.this,
					1, text);
			infoPopupManager.popupShow();
		}
	}

	private void setAllListeners() {
		// Custom WebView listener
		WebViewControl myWebViewControl = (WebViewControl) (findViewById(R.id.SearchRecipeWebView));
		myWebViewControl.setWebViewListener(webViewListener);

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
				if (hr != null) {
					lastHitTestResult = hr.getType();
				}
				// Returning false leaves the touch to the WebView, so scrolling and link clicks
				// still work.
				return false;
			}
		});
	}

	/**
	 * Empty implementations of the base class hooks; this screen sends no event for them.
	 */
	@Override
	protected void dispatchLoginSourceFlurryEvent() {
	}

	@Override
	protected void dispatchGoldSourceFlurryEvent() {
	}

	public void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Uses the WebView's window token, so it needs webView to be non-null, meaning before
		// onDestroy.
		keyboard.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only DIALOG_WEB_PROBLEM builds a dialog; any other id returns null.
		switch (id) {
		case DIALOG_WEB_PROBLEM:
			return getDialog(getResources().getString(
					R.string.errorInternetConnection));
		}
		return null;
	}

	/**
	 * Builds a dialog with a single OK button; both OK and the back key close the dialog and
	 * finish the activity.
	 */
	private Dialog getDialog(String errorMessage) {
		final Dialog dialog = new Dialog(this,
				R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog); // Style your Title, msg, accept & reject
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView header = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(errorMessage);
		header.setText("");
		Button btnLeft = (Button) dialog.findViewById(R.id.left_button);
		Button btnRight = (Button) dialog.findViewById(R.id.right_button);
		// The left button is hidden so that only the right button is shown, labelled OK.
		btnLeft.setVisibility(View.GONE);
		btnRight.setText(getResources().getString(R.string.okButton));
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				SearchRecipeScreen.this.finish();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SearchRecipeScreen.this.finish();
					try {
						dialogInterface.dismiss();
					} catch (Exception e) {
						// A failed dismiss is reported to Flurry as an event rather than thrown.
						Map<String, String> myMap = new HashMap<String, String>();
						myMap.put("Name", "PopupCrash");
						myMap.put("id", "26");
						myMap.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", myMap);
					}
				}
				// Returns true for every key, so the dialog consumes all key presses, not only
				// back.
				return true;
			}
		});

		return dialog;
	}

	private void openUrl(String action) {
		String token = UserInfoDal.getUserInfo().getToken();
		String version = ClientApplication.applicationVersion;
		String builtURL;
		int widthInt = getWindowManager().getDefaultDisplay().getWidth();
		int heightInt = getWindowManager().getDefaultDisplay().getHeight();
		String oSeVersion = android.os.Build.VERSION.RELEASE;
		String device = android.os.Build.MODEL;
		// Example: the action "chicken soup" is encoded by Uri.encode as "chicken%20soup", giving
		// contentType=recipe&qry=chicken%20soup.
		final String url = "contentType=recipe&qry="+ Uri.encode(action);
		// The token, app version, OS release, display size, model and a fixed firmware value are
		// appended unencoded; a 720 by 1280 display gives size=720x1280.
		builtURL = SettingsDal.getSettings().getServiceURL() + "/webservices/services/recepies/search.php?"
				 + url
				+ "&usertoken=" + token + "&product=" + version
				+ "&version=" + oSeVersion + "&size=" + widthInt
				+ "x" + heightInt + "&device=" + device
				+ "&firmware=6.1";
		// The user action suffix is appended after all the other query parameters.
		final String finalUrl = builtURL + UserActionsReportUrlExpand.getUserActionUrlExpand();
		
		// ADD JavaScript to the Browser
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Mixed content mode exists only from API 21 on, so older systems keep their default.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		// From Honeycomb on, the zoom controls are enabled through WebSettings; older systems
		// fetch the zoom controller by reflection, and any reflection failure leaves zoom null so
		// the controls are not shown.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Runnable r = new Runnable() {
				public void run() {
					webSettings.setDisplayZoomControls(true);
				}
			};

			r.run();
		} else {
			ZoomButtonsController zoom = null;
			try {
				zoom = (ZoomButtonsController) webView.getClass()
						.getMethod("getZoomButtonsController")
						.invoke(webView, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			if (zoom != null)
				zoom.getContainer().setVisibility(View.VISIBLE);
		}

		// The cache and the current view are cleared before loading, so the new search does not
		// show a cached or previous page.
		webView.setVisibility(View.VISIBLE);
		webView.clearCache(true);
		webView.clearView();
		webView.setWebViewClient(new Callback());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Recipe detail pages load inside the WebView; the only extra step is an analytics
				// event.
				if (url.contains("sharing/index.php?")){
					FlurryAgent.onEvent("OPEN_RECIPE_DETAILS_IN_SEARCH_RECIPES_TAB");
					return false;
				}
				else if (url.startsWith("myshopperandroidwebapi:")) {
					//check if this AB TEST user then don`t allow to save recipe 
					boolean isAbTest = SettingsDal.getIsGrandfathered2OrPremiumCareUser();
					// Save links from users who fail this check open the gold membership popup,
					// and temporary accounts go to the login screen; only other users reach the
					// parsing step.
					if(!isAbTest){
						openGoldMembershipPopup(getResources().getString(R.string.saveRecipePopup));
						return true;
					}
					
					//user is temporary and he substitutes login screen
					if(UserInfoDal.isTempAccount()){
						showSelectionLoginScreen();
						return true;
					}
					
					FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
					// A link that cannot be parsed into a recipe is reported with its URL and
					// shows the error popup.
					ListObj recipe = A2ListManager.parseA2LMessage(url);
					if(recipe == null){
						Map<String, String> myMap = new HashMap<String, String>();
						myMap.put("Problematic recipe URL", url);
						FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", myMap);
						
						//issue delivering the recipe itself
						showInfo(getResources().getString(R.string.error_recipe_added));
						return true;
					}
					
					// The insert result is read as follows: -1 shows the error popup, 0 means the
					// recipe is already stored, and any other value means it was added.
					long retVal = DB2Dal.insertRecipe(recipe);
					if (retVal != -1 && retVal != 0) {
						//data deserialized successfully and recipe stored
						showInfo(getResources().getString(R.string.info_recipe_added));
						// notify recipe was added
						ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
							// Users who are not subscribed also send one user action for each
							// ingredient through sendUserAction.
							if(!SettingsDal.getIsSubscribedUser()){
								// send PDN user action for adding recipe to free user
								sendUserAction(recipe);
							}
					}
					else if (retVal == 0) {
						//data deserialized successfully and recipe already stored	
						showInfo(getResources().getString(R.string.recipe_already_stored));
					}
					else {
						//issue delivering the recipe itself
						showInfo(getResources().getString(R.string.error_recipe_added));
					}
					
					// Returns true so the WebView never tries to load the custom scheme itself.
					return true;
				}else if (url.startsWith("mailto:")) {
					String modUrl = url;
					if (url.indexOf("%26usertoken") >= 0) {
						String urlToReplace = url.split("%26usertoken")[0];
						String urlToReplaceWith = url.split("%26usertoken")[1];
						String[] mailtoPart = urlToReplaceWith.split(".mailto");
						String mailto = mailtoPart.length > 1 ? mailtoPart[1] : "";
						modUrl = urlToReplace + mailto;
					}
					// The mail link is given to another app, not loaded in the WebView.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(modUrl));
					startActivity(i);
					return true;
				}
				else if (url.contains("intercepted-welcome-flow.php")) {
					// check if fb session exists - don`t show welcome flow

					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					// The welcome flow page goes to the login screen when there is no valid
					// Facebook token, no user info, or a temporary account; otherwise it reaches
					// the final return false and loads in the WebView.
					if ((accessToken == null) || (accessToken.isExpired())
							|| UserInfoDal.getUserInfo() == null || UserInfoDal.isTempAccount()) {
						showSelectionLoginScreen();
						return true;
					}
					
				} 
				else
					return false;
				return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Grey out settings during load
				findViewById(R.id.progressbarLayout).setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				// Activate settings after load
				findViewById(R.id.progressbarLayout).setVisibility(View.GONE);
				// History is cleared after the empty placeholder page or after the first page that
				// follows a setLoadUrl request, so back cannot return to the error page or to the
				// previous search.
				if ((url.contains("data:text/html")) || isForNewUrl) {
					webView.clearHistory();
					isForNewUrl = false;
				}
					
				// The RecipesScreen button shows back only while the WebView has history to go
				// back to.
				if (webView.canGoBack())
					RecipesScreen.setBackButtonSearchRecipes();
				else
					RecipesScreen.setHomeButtonSearchRecipes();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only host lookup, connect and timeout errors are handled; other error codes
				// leave the page as the WebView shows it.
				if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP)
						|| (errorCode == WebViewClient.ERROR_CONNECT)
						|| (errorCode == WebViewClient.ERROR_TIMEOUT)) {
					hideProgressDialog();
					try {
						view.stopLoading();
					} catch (Exception e) {

					}
					try {
						view.clearView();
					} catch (Exception e) {

					}
					// Replaces the failed page with an empty HTML document before showing the
					// connection error dialog.
					webView.loadData(Uri.encode("<html></html>"), "text/html",
							"UTF-8");
					showDialog(DIALOG_WEB_PROBLEM);
				}
			}
		});
		webView.loadUrl(finalUrl);
	}

	/**
	 * Static so other screens can call it; it does nothing after onDestroy has set webView to
	 * null.
	 */
	public static void webViewBack() {
		FlurryAgent.onEvent("GO_BACK_SEARCH_RECIPES_SCREEN");
		if (webView != null)
			webView.goBack();
	}

	private void showSelectionLoginScreen() {
		try {
			Intent intent = new Intent();
			// The GoToLogin extra is passed to LoginSelectionScreen with every call from this
			// screen.
			intent.putExtra("GoToLogin", true);
			intent.setClass(this, LoginSelectionScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("SearchRecipeScreen.showSelectionLoginScreen Exception" + e.getMessage(), 1);
		}
	}


	private void saveLastRecipe(String url) {
		// Stores the URL under this screen's identifier.
		SettingsDal.setLastRecipe(SEARCH_RECIPE_SCREEN, url);
	}


	WebViewListener webViewListener = new WebViewListener() {

		@Override
		public void onScrollChanged() {
		}

	};

	/**
	 * A client that lets the WebView load every URL itself.
	 */
	private class Callback extends WebViewClient { 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return (false);
		}
	}

	/**
	 * Loads the stored recipe URL with only the user action suffix added; no search parameters are
	 * built here.
	 */
	private void openLastRecipeUrl(String action) {

		final String finalUrl = action
				+ UserActionsReportUrlExpand.getUserActionUrlExpand();
		// ADD JavaScript to the Browser
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Runnable r = new Runnable() {
				public void run() {
					webSettings.setDisplayZoomControls(true);
				}
			};

			r.run();
		} else {
			ZoomButtonsController castedObj = null;
			try {
				castedObj = (ZoomButtonsController) webView.getClass()
						.getMethod("getZoomButtonsController")
						.invoke(webView, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			if (castedObj != null)
				castedObj.getContainer().setVisibility(View.VISIBLE);
		}

		webView.setVisibility(View.VISIBLE);
		webView.clearCache(true);
		webView.clearView();
		// Unlike the search client, this one has no cases for sharing pages or the welcome flow,
		// so those load normally.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 if (url.startsWith("myshopperandroidwebapi:")) {
					 //check if this AB TEST user then don`t allow to save recipe 
					 boolean isAbTest = SettingsDal.getIsGrandfathered2OrPremiumCareUser();
					 if(!isAbTest){
							openGoldMembershipPopup(getResources().getString(R.string.saveRecipePopup));
							return true;
					}
					 
					 //user is temporary and he substitutes login screen
					 if(UserInfoDal.isTempAccount()){
						 	showSelectionLoginScreen();
						 	return true;
					 }
					 		

					FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
					ListObj recipe = A2ListManager.parseA2LMessage(url);
					if (recipe == null) {
						Map<String, String> myMap = new HashMap<String, String>();
						myMap.put("Problematic recipe URL", url);
						FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", myMap);
			
						// issue delivering the recipe itself
						showInfo(getResources().getString(
								R.string.error_recipe_added));
						return true;
					}
					
					long retVal = DB2Dal.insertRecipe(recipe);
					if (retVal != -1 && retVal != 0) {
						// data deserialized successfully and recipe stored
						showInfo(getResources().getString(
								R.string.info_recipe_added));
						// notify recipe was added
						ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
						
						if(!SettingsDal.getIsSubscribedUser()){
							// send PDN user action for adding recipe to free user
							sendUserAction(recipe);
						}
								
					} else if (retVal == 0) {

						// data deserialized successfully and recipe already
						// stored
						showInfo(getResources().getString(
								R.string.recipe_already_stored));
					} else {
						// issue delivering the recipe itself
						showInfo(getResources().getString(
								R.string.error_recipe_added));
					}

					return true;
				} 
				 else if (url.startsWith("mailto:")) {
					String modUrl = url;
					if (url.indexOf("%26usertoken") >= 0) {
						String urlToReplace = url.split("%26usertoken")[0];
						String urlToReplaceWith = url.split("%26usertoken")[1];
						String[] mailtoPart = urlToReplaceWith.split(".mailto");
						String mailto = mailtoPart.length > 1 ? mailtoPart[1] : "";
						modUrl = urlToReplace + mailto;
					}
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(modUrl));
					startActivity(i);
					return true;
				}
				else
					return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Grey out settings during load
				findViewById(R.id.progressbarLayout).setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				// Activate settings after load
				findViewById(R.id.progressbarLayout).setVisibility(View.GONE);
				// Only the empty placeholder page clears history here; isForNewUrl is neither read
				// nor cleared in this client.
				if (url.contains("data:text/html"))
					webView.clearHistory();
				// Sets the last recipe variants of the RecipesScreen buttons, based on whether
				// there is web history.
				if (webView.canGoBack())
					RecipesScreen.setWebBackButtonLastRecipe();
				else
					RecipesScreen.setBackButtonLastRecipe();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP)
						|| (errorCode == WebViewClient.ERROR_CONNECT)
						|| (errorCode == WebViewClient.ERROR_TIMEOUT)) {
					hideProgressDialog();
					try {
						view.stopLoading();
					} catch (Exception e) {

					}
					try {
						view.clearView();
					} catch (Exception e) {

					}
					webView.loadData(Uri.encode("<html></html>"), "text/html",
							"UTF-8");
					showDialog(DIALOG_WEB_PROBLEM);
				}
			}
		});

		webView.loadUrl(finalUrl);

	}

	private void showProgressDialog(String progressText) {
		// The dialog is indeterminate with an empty title; the back key stops loading, hides it
		// and finishes the activity.
		progressDialog = ProgressDialog.show(this, "", progressText, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					new FeaturedRecipesScreen().prepareToClose();
					webView.stopLoading();
					hideProgressDialog();
					SearchRecipeScreen.this.finish();
					return true;
				}
				return false;
			}
		});
	}

	private void hideProgressDialog() {
		// Cancels the dialog only if one is shown; the field is reset to null in either case.
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = null;
	}
	
	private void sendUserAction(ListObj recipe) {
		Vector<String> myItemList = new Vector<String>();

		// The list items are cast to a Vector of ListItemObj before each ingredient is processed.
		for (ListItemObj eachItem : (Vector<ListItemObj>) recipe.getListItems()) {
			String myItem = "";
			String[] myCategoryList = null;
			myItem = eachItem.getName();
			myCategoryList = eachItem.getCategoryList();
			
			// get UPC code if item exists in Product Catalog
			String myUpcCode = "";
			// Looks up the item by its name in the product catalog; an item that is not found, or
			// has an empty UPC, is sent with a null UPC.
			ProductCatalogItem catalogItem = ProductCatalogDal.findItemByItemName(myItem);
			if (catalogItem != null) {
				myUpcCode = catalogItem.getUpc();
			}
			if (myUpcCode == null || myUpcCode.isEmpty()) {
				myUpcCode = null;
			}
			
			// Sends one AddToList signal for each ingredient, with its name, category list and
			// UPC.
			PDNSignals.addUserAction(PDNSignalName.AddToList, myItem, null, myCategoryList, myUpcCode, null, null);
			Logger.log("User Action has been sent!!!!!", 0);
		}
	}


};
