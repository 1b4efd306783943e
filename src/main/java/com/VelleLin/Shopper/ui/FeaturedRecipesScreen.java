/*
 * Shows one tab of a RecipesScreen parent: a WebView that loads either a server-built
 * featured-recipes search URL or the saved last-recipe URL. onCreate configures the view and
 * restores saved state, and onResume loads the page only once the tab is current and nothing is
 * loaded yet. The static setLoadUrl flag asks the next resume to reload the featured list. Each
 * loader installs a WebViewClient that handles special links (saving a recipe to the local
 * database, mail links, login gating) and, when a page finishes, tells the parent whether to show
 * a back or home button. The static webView field is shared with the static webViewBack.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.VelleLin.Shopper.ShopperApp;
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
import com.VelleLin.Shopper.utils.ShopperUtilities;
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

public class FeaturedRecipesScreen extends GoldMembershipRegularActivity {
	
	/**
	 * Static so the static webViewBack() can reach it. Each onCreate reassigns it to the newest
	 * instance's view, and onDestroy destroys only the view of the instance being destroyed.
	 */
	private static WebViewControl webView;
	/**
	 * Read from the intent extra "isLastRecipe" in onCreate; loadPage uses it to choose between
	 * the last-recipe URL and the featured search URL.
	 */
	private boolean isLastRecipe=false;
	/**
	 * Set after the first load, or when state is restored in onCreate, so onResume does not reload
	 * over an existing page.
	 */
	private boolean isLoaded=false;
	/**
	 * Index of this tab in the parent's tab host; isCurrentPage compares the current tab against
	 * it.
	 */
	protected static final int TAB_FEATURED_RECIPES=0;
	/**
	 * Set at the end of onCreate; onResume loads the page only when it is set.
	 */
	private boolean preloadFuse=false;
	private int lastHitTestResult=0;
	private String lastCalledURL=null;
	/**
	 * Id passed to showDialog; onCreateDialog turns it into the connection-error dialog.
	 */
	private static final int DIALOG_WEB_PROBLEM = 1;
	/**
	 * Static so other screens can request a reload through setLoadUrl without holding this
	 * instance. onResume reloads the featured list while it is set, and the featured client's
	 * onPageFinished clears it.
	 */
	private static boolean isForNewUrl=false;
	/**
	 * Null whenever no progress dialog is shown; hideProgressDialog always resets it.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured_recipes_screen);
		webView = (WebViewControl) findViewById(R.id.FeaturedRecipesWebView);
		
		// JavaScript is on for the recipe pages, cross-file access from file URLs is off, and
		// content-provider URLs stay readable.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowContentAccess(true);
		
		// On recreation the WebView's page and back/forward list come back from the bundle written
		// in onSaveInstanceState. isLoaded is set so the first onResume does not replace them.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
			isLoaded=true;
		}
		
		setAllListeners();
	
		// With no extras isLastRecipe stays false, so the featured list is loaded.
		Bundle extras = getIntent().getExtras();
    	if(extras!=null){
    		isLastRecipe=extras.getBoolean("isLastRecipe");
    	}
    	preloadFuse=true;	
	}
	
	/**
	 * Loads whichever page isLastRecipe selects and marks the screen loaded so later resumes skip
	 * the load.
	 */
	private void loadPage(){
		
		if(isLastRecipe){
			openUrl(SettingsDal.getLastRecipeUrl());
		}
		else{
			openURL();
		}
		isLoaded=true;
	}

	/**
	 * Casts getParent() to RecipesScreen, so this activity must be hosted as a tab inside
	 * RecipesScreen.
	 */
	private boolean isCurrentPage() {
		final RecipesScreen parent = (RecipesScreen)getParent();
		return parent.getTabHost().getCurrentTab() == TAB_FEATURED_RECIPES;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// First resume of a fresh screen whose tab is showing: the fuse is set and nothing is
		// loaded, so loadPage runs. After a rotation isLoaded is already true, so only a pending
		// setLoadUrl request (isForNewUrl) triggers openURL. The flag is not cleared here; the
		// featured client's onPageFinished clears it.
		if(isCurrentPage() && preloadFuse && !isLoaded){
			loadPage();
		}
		else if(isForNewUrl){
			openURL();
		}
	}
	
	/**
	 * Takes effect on the next onResume of this screen.
	 */
	public static void setLoadUrl(){
		isForNewUrl=true;
	}
	
	@Override
	public void onDestroy() {
		// Looks the view up from this instance's layout rather than the static field, which may
		// already point at a newer instance's view. The view is detached from its parent before
		// being stopped and destroyed.
		WebViewControl webView = (WebViewControl) findViewById(R.id.FeaturedRecipesWebView);
		super.onDestroy();
		try{
			ViewGroup wvParent=(ViewGroup)webView.getParent();
			if(wvParent!=null){
				wvParent.removeView(webView);
			}
		}
		catch(Exception ex){
			Logger.log("SavedRecipesScreen.onDestroy() error"+ex.getLocalizedMessage(), 1);
		}
		// Each failure in the teardown is logged and swallowed, so onDestroy never throws.
		try{
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearView();
			webView.freeMemory();
			webView.destroy();
		}
		catch(Exception ex){
			Logger.log("FeaturedRecipesScreen.onDestroy() error"+ex.getLocalizedMessage(), 1);
		}
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so each start is paired with
        // an end.
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
        FlurryAgent.onEvent("ENTER_FEATURED_RECIPES");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the WebView history into the bundle that onCreate later restores.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the web history; only when there is none does the activity handle it.
		if (webView.canGoBack()){
			webView.goBack();
		}
		else{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}
        
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids handled here take priority; any other id falls through to the superclass.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}
	
	/**
	 * Ids 0, 1 and 2 match the item ids given in populateMenu. Any other id returns false.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
			case 0:  showHomeScreen(); return true;
			case 1:
	            Intent i = new Intent();
	            i.setClass(this, ContactSupportMockActivity.class);
	            startActivity(i);
				return true;
			case 2: showInfo(getResources().getString(R.string.info_featured_recipes_tab)); return true;
		}
		return false;
	}
	
	/**
	 * CLEAR_TOP brings an existing home activity forward and finishes those above it. Any failure
	 * to start it is only printed.
	 */
	private void showHomeScreen() {
		 try {
		 Intent i = new Intent();
		 i.setClass(this, HomeScreen.class);
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(i);  
		 } catch(Exception e) { e.printStackTrace(); } 
	}

	private void populateMenu(Menu menu) {
		// Qwerty mode makes the alphabetic shortcuts h, c and i respond to key presses.
		menu.setQwertyMode(true);

		MenuItem mi2 = menu.add(0, 0, Menu.NONE, getResources().getString(R.string.menuItemHome));
		mi2.setAlphabeticShortcut('h');
		mi2.setIcon(getResources().getDrawable(R.drawable.menu_home));
		
		MenuItem mi3 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		mi3.setAlphabeticShortcut('c');
		mi3.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		
		MenuItem mi4 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		mi4.setAlphabeticShortcut('i');
		mi4.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}
	
	/**
	 * No popup is shown once the activity is finishing.
	 */
	private void showInfo(String message) {
		if(!isFinishing()){
			InfoPopupManager info= new InfoPopupManager();
			info.popupInit(this, 1, message);
			info.popupShow();
		}
	}
	
	/**
	 * Attaches the custom listener, whose scroll callback is empty, and a touch listener that
	 * records the hit-test type of the touched element.
	 */
	private void setAllListeners(){
		((WebViewControl)findViewById(R.id.FeaturedRecipesWebView)).setWebViewListener(webViewListener);
		
		webView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                WebView.HitTestResult hr = ((WebView)view).getHitTestResult();
                if(hr!=null){
                	lastHitTestResult=hr.getType();
                }
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // follows links.
                return false;
            }
        });
	}
	
	WebViewListener webViewListener=new WebViewListener() {
		@Override 
	    public void onScrollChanged() { 
		}
	};
	
	public void hideKeyboard(){
		InputMethodManager iMgr =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the WebView's window token, so it hides a keyboard opened by a field in the page.
		iMgr.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only DIALOG_WEB_PROBLEM is built; any other id returns null.
		switch (id) {
			case DIALOG_WEB_PROBLEM : 
				return getDialog(getResources().getString(R.string.errorInternetConnection));
		}	
		return null;
	}
	
	/**
	 * Builds a full-screen, title-less dialog with one OK button and the left button hidden.
	 */
	private Dialog getDialog(String message){
		 final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
	     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     dialog.setCancelable(true);
	     dialog.setContentView(R.layout.custom_alert_dialog);
	     TextView dText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	     TextView dTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	     dText.setText(message); dTitle.setText("");
	     Button lButton = (Button) dialog.findViewById(R.id.left_button);
	     Button rButton = (Button) dialog.findViewById(R.id.right_button);
	     lButton.setVisibility(View.GONE); rButton.setText(getResources().getString(R.string.okButton));
	     rButton.setOnClickListener(new View.OnClickListener() 
	     { 
	         @Override
	         public void onClick(View view) 
	         {
	             // OK also finishes the activity, so a connection error closes this screen.
	             dialog.cancel();
	          finish();
	         }
	     });
	     return dialog;
	}
	
	private void openURL(){
		// Offline path: hide the progress dialog and the frame layout, stop loading, and blank the
		// page (clearView below API 18, about:blank otherwise). It then loads empty HTML, shows
		// the error dialog, and returns before any URL is built.
		if (!ShopperUtilities.isNetworkAvailable(ShopperApp.getContext())) {
			hideProgressDialog(); ((FrameLayout) findViewById(R.id.frameLayout)).setVisibility(View.GONE);
			try {this.webView.stopLoading();} catch (Exception e) {}
			try {
				if (Build.VERSION.SDK_INT < 18)
					this.webView.clearView();
				else
					this.webView.loadUrl("about:blank");
			} 
			catch (Exception e) { }
			// loadData reports a data:text/html URL, so onPageFinished clears the history and back
			// cannot return to the failed page.
			this.webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
			showDialog(DIALOG_WEB_PROBLEM);
			return;
		}
		// The query joins the user token, app version, screen size in pixels as width x height
		// (for example "1080x1920"), OS release, device model and a fixed firmware string as they
		// are. The user-action suffix is appended after them.
		String token=UserInfoDal.getUserInfo().getToken();
		String product=ClientApplication.applicationVersion;
		String size=getWindowManager().getDefaultDisplay().getWidth()+"x"+getWindowManager().getDefaultDisplay().getHeight();
		String ver=Build.VERSION.RELEASE;
		String device=android.os.Build.MODEL;
		String ff="6.1";
		String featuredRecipesURL=SettingsDal.getSettings().getServiceURL()+"/webservices/services/recepies/search.php?qry=&contentType=recipe&usertoken="+token+"&product="+product+"&version="+ver+"&size="+size+"&device="+device+"&firmware="+ff+"&searchfeatured=true";
		featuredRecipesURL=featuredRecipesURL+UserActionsReportUrlExpand.getUserActionUrlExpand();
		
		final WebSettings webSettings = webView.getSettings();									
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true); 
	
		 // Mixed-content mode exists only from API 21, hence the version check.
		 if (Build.VERSION.SDK_INT >= 21){
		  webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		 }
		
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		
		// From API 11 the zoom controls are shown through the settings; the Runnable is run
		// immediately on this thread. Older versions reach the zoom controller by reflection,
		// print any failure, and leave the controls untouched if it is not found.
		if (Build.VERSION.SDK_INT >= 11) 
		{
		 Runnable enableZoomControls = new Runnable() {
		     public void run() {
		         webSettings.setDisplayZoomControls(true);
		     }
		 };
		 enableZoomControls.run();
		} 
		else /*for api level before HONEYCOMB*/
		{ 
		    ZoomButtonsController zoom_control=null;
		    try {
		            zoom_control =(ZoomButtonsController)webView.getClass().getMethod("getZoomButtonsController").invoke(webView, null);
		    } 
		    catch (IllegalArgumentException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (IllegalAccessException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (InvocationTargetException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (NoSuchMethodException e) 
		    {
		        e.printStackTrace();
		    }
		    if(zoom_control!=null)    {
		    zoom_control.getContainer().setVisibility(View.VISIBLE);
		    }   
		}		
		webView.setVisibility(View.VISIBLE);
		// Cache and view are cleared before each load so the previous page does not show while the
		// new one loads.
		webView.clearCache(true);
		webView.clearView();
		
		webView.setWebViewClient(new Callback());
		webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
        		// Returning false lets the WebView load the URL itself; true means it was handled
        		// here. Checks run in order: shared recipe pages load in place and log an event,
        		// close_popup steps back in history, the custom scheme saves a recipe, mailto
        		// opens the mail app, and the welcome flow is gated.
        		if(url.contains("sharing/index.php?")){
        			FlurryAgent.onEvent("OPEN_RECIPE_DETAILS_IN_FEATURED_RECIPES_TAB");
        			return(false);
        		}
        		if (url.contains("close_popup.php")) 
        		{ 
        			/*Go back in the web history*/	
        			if(view.canGoBack() == true)
        			{
        				view.goBack();
        			}
        			return (true);
        		}    			
        		else if(url.startsWith("myshopperandroidwebapi:"))
       			{  					
        			// Membership is checked before the account type, so a non-member sees the
        			// membership popup even with a temporary account.
        			if(!SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
        				openGoldMembershipPopup(getResources().getString(R.string.saveRecipePopup));
        				return true;
        			}
        			if(UserInfoDal.isTempAccount()){
        				showSelectionLoginScreen();
        				return true;
        			}
            		FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
        			// The link is parsed into a list. insertRecipe returns 0 when the recipe is
        			// already stored and -1 on error. Any other value, for example 42, counts as
        			// success: an info popup appears, a global event is posted, and
        			// non-subscribers also send one user action per item.
        			ListObj list = A2ListManager.parseA2LMessage(url);
        			if (list != null)
        			{	        				
        				long res = DB2Dal.insertRecipe(list);
    					if(res!=-1&&res!=0){   		
    						showInfo(getResources().getString(R.string.info_recipe_added));
    						ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
    						if(!SettingsDal.getIsSubscribedUser())
    						{
    							sendUserAction(list);
    						}	
    					}
    					else if(res==0){
    						showInfo(getResources().getString(R.string.recipe_already_stored));
    					}
    					else{
    						showInfo(getResources().getString(R.string.error_recipe_added));
    					}      				
    			   }
        			else {Map<String, String> message = new HashMap<String, String>();
                    // An unparsable link is logged with its URL to analytics, and the error popup
                    // is shown.
                    message.put("Problematic recipe URL", url); FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", message); showInfo(getResources().getString(R.string.error_recipe_added)); } 
        			return (true);  			
       			}
        		else if (url.startsWith("mailto:")) 
        		{
    				/* user clicked on an email link from recipe page */
        			String newUrlString = url;

        			/*remove user token from mail*/
        			if (newUrlString.indexOf("%26usertoken") >= 0) {
        				// split takes a regex, so the dot in ".mailto" matches any character. When the
        				// text after the token holds no "mailto" with a character before it,
        				// everything from the token on is dropped. Example:
        				// "mailto:?body=a%26usertoken=XYZ.mailto%26b" becomes
        				// "mailto:?body=a%26b".
        				String[] apiKeyProcess=newUrlString.split("%26usertoken");
        				String[] apiKeyPart2 = apiKeyProcess.length > 1 ? apiKeyProcess[1].split(".mailto") : new String[0];
        				newUrlString = apiKeyProcess[0] + (apiKeyPart2.length > 1 ? apiKeyPart2[1] : "");
        			}  				
        			// Opens the mail link, with the token removed, in an external app through
        			// ACTION_VIEW.
        			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrlString));
        			startActivity(i);
        			return (true);
        		}
                else if(url.contains("intercepted-welcome-flow.php")){
					//welcome flow needs a logged-in, non-temporary user
                	AccessToken token = AccessToken.getCurrentAccessToken();
                	if (token == null || token.isExpired() || UserInfoDal.getUserInfo() == null || UserInfoDal.isTempAccount()) {
    					showSelectionLoginScreen();
    					return true;
					}
				}
        		// Anything not handled above, including the welcome flow for a logged-in user,
        		// loads in the WebView.
        		return(false);
			}
        	
        	@Override
    	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
    	    {
    			((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);
    	    }
    	    
    	    // Hides the progress bar unless the activity is finishing. After the blank data page,
    	    // or after a requested reload, history is cleared so back cannot reach the old list,
    	    // and the reload flag is reset. The parent then shows a back or home button depending
    	    // on whether history remains.
    	    public void onPageFinished(WebView view, String url) 
    	    {
    	    	if(!isFinishing()){((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);}
    	    	if(url.contains("data:text/html")||isForNewUrl){
    	    		view.clearHistory(); isForNewUrl=false; }
    	    	if(view.canGoBack() == true){
    	    		RecipesScreen.setBackButtonFeatured();
    	    	}
    	    	else{
    	    		RecipesScreen.setHomeButtonFeatured();
    	    	}
    		}
    	    
    	    @Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
    			// -8, -6 and -2 are WebViewClient's ERROR_TIMEOUT, ERROR_CONNECT and
    			// ERROR_HOST_LOOKUP. Only these connection failures replace the page with empty
    			// HTML and show the error dialog; other errors leave the page as it is.
    			if ((errorCode == -8) ||  (errorCode == -6) || (errorCode == -2)) {
    				
    				hideProgressDialog();
    				try {view.stopLoading();}
    				catch (Exception e) {}
    				try {view.clearView();} catch (Exception e) {}
    				webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
    				showDialog(DIALOG_WEB_PROBLEM);
    			}
    		}
		});

		webView.loadUrl(featuredRecipesURL);   
	}
		
	 /**
	  * The GoToLogin extra is passed to the login selection screen; a failure to start it is
	  * logged.
	  */
	 private void showSelectionLoginScreen() {
 		try {
 			Intent i = new Intent();
 			i.putExtra("GoToLogin", true);
 			i.setClass(this, LoginSelectionScreen.class);
 			startActivity(i);
 		} catch (Exception e) {
 			Logger.log("FeaturedRecipeScreen.showSelectionLoginScreen Exception" + e.getMessage(), 1);
 		}
 	}
		
	/**
	 * Loads a given URL plus the user-action suffix with the same zoom and mixed-content settings
	 * as openURL. There is no network check and no overview mode. Its client handles only the
	 * custom save scheme and mail links and lets every other URL load in place.
	 */
	private void openUrl(String url){ 	
		url=url+UserActionsReportUrlExpand.getUserActionUrlExpand();
		final WebSettings webSettings;
		webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        
        if (Build.VERSION.SDK_INT >= 21){
 		   webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
 		}
        
        webSettings.setSupportZoom(true); 
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        
        if (Build.VERSION.SDK_INT >= 11){
        	Runnable enableZoomControls = new Runnable() {
        		public void run() {
        			webSettings.setDisplayZoomControls(true);
        		}
        	};
        	enableZoomControls.run();
        }
        else /*for api level before HONEYCOMB*/
        { 
        	ZoomButtonsController zoom_control=null;
        	try
        	{
        		zoom_control =(ZoomButtonsController)webView.getClass().getMethod("getZoomButtonsController").invoke(webView, null);
        	} catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	} catch (IllegalAccessException e) {
        		e.printStackTrace();
        	} catch (InvocationTargetException e) {
        		e.printStackTrace();
        	} catch (NoSuchMethodException e) {
        		e.printStackTrace();
        	}
        	if(zoom_control!=null) {
        		zoom_control.getContainer().setVisibility(View.VISIBLE);
        	}   
        } 
        
        webView.setVisibility(View.VISIBLE);       
        webView.clearCache(true);  
        webView.clearView();
        
        webView.setWebViewClient(new WebViewClient() 
		{	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    	{

				if(url.startsWith("myshopperandroidwebapi:"))
				{	
					if(!SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
						openGoldMembershipPopup(getResources().getString(R.string.saveRecipePopup));
						return true;
					}
					if(UserInfoDal.isTempAccount()){
						showSelectionLoginScreen();
        				return true;
        			}
		        	FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
					ListObj list = A2ListManager.parseA2LMessage(url);
					if (list != null)
				    {						
					    long res = DB2Dal.insertRecipe(list);
						if(res!=-1&&res!=0){									
							showInfo(getResources().getString(R.string.info_recipe_added));	
							ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
							if(!SettingsDal.getIsSubscribedUser())
							{
								sendUserAction(list);
							}	
						}
						else if(res==0){
							showInfo(getResources().getString(R.string.recipe_already_stored));
						}
						else {
							showInfo(getResources().getString(R.string.error_recipe_added));
						}		
				    } 
				    else {Map<String, String> message = new HashMap<String, String>(); 
                    message.put("Problematic recipe URL", url); FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", message); showInfo(getResources().getString(R.string.error_recipe_added)); }
			            return (true);
			    }
				else if (url.startsWith("mailto:")) 
			    {
					/* user clicked on an email link from recipe page*/
			        String newUrlString = url;
			
			        /*remove user token from mail*/
			        if (newUrlString.indexOf("%26usertoken") >= 0) {
			                String[] apiKeyProcess=newUrlString.split("%26usertoken");
			                String[] apiKeyPart2 = apiKeyProcess.length > 1 ? apiKeyProcess[1].split(".mailto") : new String[0];
			                newUrlString = apiKeyProcess[0] + (apiKeyPart2.length > 1 ? apiKeyPart2[1] : "");
			        }
			        	
			        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrlString));
			        startActivity(i);
			        	return (true);
			    }
			    return (false);
			}
	    	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.VISIBLE);
		    }

			 public void onPageFinished(WebView view, String url) 
			 {
				if(!isFinishing()){((LinearLayout)findViewById(R.id.progressbarLayout)).setVisibility(View.GONE);}
				// History is cleared only after a data page; isForNewUrl is not touched by this
				// client. The parent's buttons are then set for the last-recipe view instead of
				// the featured one.
				if(url.contains("data:text/html")){
					webView.clearHistory();
				}
				if(webView.canGoBack()==true){
					RecipesScreen.setWebBackButtonLastRecipe();
				}
				else{
					RecipesScreen.setBackButtonLastRecipe();
				}
			}
			 
			 @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				if ((errorCode == -8) ||  (errorCode == -6) || (errorCode == -2)) {
					
					hideProgressDialog();
					try {view.stopLoading();}
					catch (Exception e) {}
					try {view.clearView();} catch (Exception e) {}
					webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
					showDialog(DIALOG_WEB_PROBLEM);
				}
			 }
		});
		webView.loadUrl(url);  		
	}
	
	/**
	 * Static, so it acts on the view of the most recently created instance.
	 */
	public static void webViewBack(){
		FlurryAgent.onEvent("GO_BACK_FEATURED_RECIPES_SCREEN");
		webView.goBack();
	}
		
	/**
	 * A client that lets every URL load inside the WebView.
	 */
	private class Callback extends WebViewClient
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    return (false);
			}
		}
			
	private void saveLastRecipe(String lastRecipeUrl){
		// Stores the URL under slot 0 of the last-recipe setting.
		SettingsDal.setLastRecipe(0, lastRecipeUrl);
	}
	
	private void showProgressDialog(String progressMessage) {
        // Attached to the parent activity so it shows over the whole tab container. Back stops
        // loading, closes the dialog and finishes this screen.
        progressDialog = ProgressDialog.show(this.getParent(), "", progressMessage, true);
        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    webView.stopLoading();
                    hideProgressDialog();
                    finish();
                    return true;
                }
                return false;
            }
        });
    }
	
	private void hideProgressDialog() {
		// Calling this with no dialog shown just leaves the field null.
		if (progressDialog!=null) {
			progressDialog.cancel();
		}
		progressDialog=null;
	}
	
	public void prepareToClose()
	{	
		// Stops any page load in progress.
		webView.stopLoading();		
	}

	/**
	 * Both overrides are empty, so this screen sends no gold-source or login-source analytics
	 * events.
	 */
	@Override
	protected void dispatchGoldSourceFlurryEvent() {
	}

	@Override
	protected void dispatchLoginSourceFlurryEvent() {
	}
	
	/**
	 * For each list item, looks up the catalog item by name and sends one AddToList signal with
	 * the item's categories. The UPC is sent only when the catalog item exists and its UPC is
	 * non-null and non-empty; otherwise null is sent.
	 */
	private void sendUserAction(ListObj list) {      
	       Vector<String> upcsForUserAction = new Vector<String>();
	       for(ListItemObj li : (Vector<ListItemObj>) list.getListItems()) {
	          String itemName = li.getName();
	          /*get categories*/
	          String[] categs = li.getCategoryList();
	          /*get product catalog item*/
	          ProductCatalogItem catItem = ProductCatalogDal.findItemByItemName(itemName);
	          String upc = null;
	           if(catItem != null && catItem.getUpc() != null && !catItem.getUpc().isEmpty()) 
	            upc = catItem.getUpc();
	           /*send user action*/
	           PDNSignals.addUserAction(PDNSignalName.AddToList, itemName, null, categs, upc, null, null);
	           Logger.log("User Action has been sent!!!!!" , 0);
	       }
	 }
}
