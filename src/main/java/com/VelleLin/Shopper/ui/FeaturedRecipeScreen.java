/*
 * Shows recipe web pages in a WebView, opened by a VIEW intent carrying either a plain http(s)
 * address or a myshopperapp address, which is turned into a sharing page on the service host.
 * onCreate binds the WebView and passes the launch intent through onNewIntent, which resolves the
 * address and hands it to openURL. openURL appends client details, sets up zoom, installs a
 * WebViewClient and starts the load. The client intercepts links to save recipes, send mail or
 * close popups, drives the footer progress bar and swaps failed pages for a blank one. onDestroy
 * detaches and tears down the same WebView.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.A2ListManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.UserActionsReportUrlExpand;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedRecipeScreen extends GoldMembershipRegularActivity{
	private static final String TAG = "FeaturedRecipeScreen";
	private WebView webView;
	/**
	 * When true, the next page that finishes loading clears the WebView history and resets this
	 * flag.
	 */
	private boolean isForNewUrl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.featured_recipe_screen);
        this.webView = (WebView)this.findViewById(R.id.FeaturedRecipesWebView);
        
        // The launch intent goes through the same path as later intents, so webView must already
        // be assigned or openURL would dereference null.
        this.onNewIntent(this.getIntent());

    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String dataString = intent.getDataString();
		String query = null;
		
		Uri URLdata = intent.getData();
		
		// Only VIEW intents that carry a data URI are handled; any other intent leaves the current
		// page unchanged.
		if (Intent.ACTION_VIEW.equals(action) && (dataString!=null) && (URLdata!=null)) {
			String scheme = URLdata.getScheme();
			String host = URLdata.getHost();
			Log.v(TAG, String.format("This is scheme: %s and this is host: %s", scheme, host));
			// startsWith("http") accepts both http and https, which are loaded as given; any other
			// scheme except myshopperapp leaves query null and ends in the "Invalid URL!" toast.
			if (!scheme.toLowerCase().startsWith("http")){
				if (scheme.toLowerCase().startsWith("myshopperapp")){
					String recipeId = null;
					List<String> segments = URLdata.getPathSegments();
					// Example: a myshopperapp URI with path "/42" gives segments ["42"] and the
					// query "<service URL>/webservices/services/sharing/index.php?contentId=42";
					// with no path segment the id stays null and the toast is shown.
					if (segments.size() >= 1){
						recipeId = segments.get(0);
					}
					Log.v(TAG, String.format("Recipe ID: %s", recipeId));
					if (recipeId != null){
						String candidateUrl = SettingsDal.getSettings().getServiceURL() 
								+ "/webservices/services/sharing/index.php?contentId=" + recipeId;
						query = candidateUrl;
					}
				}
			} else {
				query = dataString;
			}
    		if (query != null){
    			openURL(query);
   			} else {
   				Toast.makeText(this, "Invalid URL!", Toast.LENGTH_LONG).show();
    		}	
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Detaching the view has its own try, so a failure here still lets the teardown below run.
		try {
			ViewGroup localViewGroup = (ViewGroup)webView.getParent();
			if(localViewGroup != null)
				localViewGroup.removeView(webView);
		}catch(Exception ex) {
			Logger.log("FeaturedRecipeScreen.onDestroy() error"+ex.getLocalizedMessage(),1);
		} 
		
		try{
			// Stopping and clearing before destroy() releases the page and its cached data; any
			// exception is logged, not rethrown.
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearView();
			webView.freeMemory();
			webView.destroy();
		}catch(Exception ex) {
			Logger.log("FeaturedRecipeScreen.onDestroy() error"+ex.getLocalizedMessage(),1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//handling of back button
		ImageButton btnBack = (ImageButton)this.findViewById(R.id.BackButton);
		if (btnBack != null){
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FeaturedRecipeScreen.this.finish();
				}
			});
		}
	}
	
    /**
     * Both hooks are overridden empty, so this screen reports no gold or login source event.
     */
    @Override
    protected void dispatchGoldSourceFlurryEvent() {	
    } 
    
    @Override
    protected void dispatchLoginSourceFlurryEvent() {	
    }
	
	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and only leaves the screen when there
		// is nothing left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}		
	}

	private void openURL(String query){
		final String swNum = ShopperUtilities.getVersionName(this);
		final String userToken = UserInfoDal.getUserInfo().getToken();
		final String prod = ClientApplication.applicationVersion;
		String screenSize;
		String device;
		String firmware;
		//get screen
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		screenSize = String.format("%dx%d", width, height);
		//get device
		device = android.os.Build.MODEL;
		//get firmware
		firmware = android.os.Build.VERSION.RELEASE;
		
		String userActionExpand = UserActionsReportUrlExpand.getUserActionUrlExpand();
		String serviceHost = Uri.parse(SettingsDal.getSettings().getServiceURL()).getHost();
		String queryHost = Uri.parse(query).getHost();
		// The user token is attached only when the target host equals the configured service host,
		// ignoring case; for an address on any other host tokenParam is empty, so the token is not
		// sent there.
		boolean isServiceHost = (serviceHost != null) && serviceHost.equalsIgnoreCase(queryHost);
		String tokenParam = isServiceHost ? "&usertoken=" + userToken : "";
		// Every parameter starts with "&", so query must already contain a "?", as the sharing
		// address built in onNewIntent does; userActionExpand is appended as is at the end.
		String urlStr = String.format("%s%s&product=%s&version=%s&size=%s&device=%s&firmware=%s%s", query, tokenParam, prod, swNum, screenSize, device, firmware, userActionExpand);
		
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		// API 11 and above expose setDisplayZoomControls directly; the Runnable is run at once on
		// the calling thread.
		if(Build.VERSION.SDK_INT >= 11) { 
    	    Runnable runner = new Runnable() {
    			@Override
    			public void run(){
    				//pinch zoom functionality
    				webSettings.setDisplayZoomControls(true);
    			}
    		};
    		runner.run();
	    }  
		else { 
			// older platforms expose the zoom controls only through a hidden method
	    	ZoomButtonsController zoomButtons = null; 
	        try { 
	          // Any reflection failure is printed and leaves zoomButtons null, in which case the
	          // controls are not forced visible.
	          Class<?> webViewClass = webView.getClass(); 
	          Method method = webViewClass.getMethod("getZoomButtonsController"); 
	          zoomButtons = (ZoomButtonsController) method.invoke(webView,(Object[])null); 
	        } catch (IllegalArgumentException e) { 
	          e.printStackTrace(); 
	        } catch (IllegalAccessException e) { 
	          e.printStackTrace(); 
	        } catch (InvocationTargetException e) { 
	          e.printStackTrace(); 
	        } catch (NoSuchMethodException e) { 
	          e.printStackTrace(); 
	        } 
	
	        if (zoomButtons != null) { 
	        	zoomButtons.getContainer().setVisibility(View.VISIBLE); 
	        } 
	    } 

		//show the webView
		webView.setVisibility(View.VISIBLE);
		//clear WebView cache
		webView.clearCache(true);
		webView.clearView();
		
		// Installed before loadUrl, so the first load already goes through these callbacks.
		this.webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was handled here; false lets it load
				// the URL itself, which is also the outcome for any URL that no branch below
				// matches.
				boolean res = false;
				
				// Sharing pages are logged to Flurry and loaded in this same view.
				if (url.contains("sharing/index.php?")){
					FlurryAgent.onEvent("OPEN_RECIPE_DETAILS_IN_FEATURED_RECIPES_TAB");
					view.loadUrl(url);
					res = false;
				} else if (url.contains("close_popup.php")){
					if (view.canGoBack()){
						view.goBack();
					}
					res = true;
				} else if (url.startsWith("myshopperandroidwebapi:")) {
					//check license
					if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
						FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
						
						// Save this recipe
						ListObj recipe = A2ListManager.parseA2LMessage(url);
						// A null parse result is reported to Flurry with the offending URL and
						// shown to the user as the save error.
						if (recipe == null) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("Problematic recipe URL", url);
							FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", params);
							showInfo(getResources().getString(R.string.error_recipe_added));
						} else {
							long id = DB2Dal.insertRecipe(recipe);
							// The insertRecipe result is read as follows: 0 means the recipe is
							// already stored, -1 means failure, and any other id means a new row,
							// which also posts the global recipe-added event.
							if ((id != -1) && (id != 0)) {
								//show info
								showInfo(getResources().getString(R.string.info_recipe_added));
								
								//Let the system to know that recipe has been added through global message
								ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
							} else if (id == 0) {
								//show info
								showInfo(getResources().getString(R.string.recipe_already_stored));
							} else {
								showInfo(getResources().getString(R.string.error_recipe_added));
							}
						}
					} else {
						//show membership popup
						openGoldMembershipPopup(getResources().getString(R.string.saveRecipePopup));	
					}
					
					res = true;
				} else if (url.startsWith("mailto:")) {
					// Removes the text from "%26usertoken" up to the following "mailto" marker and
					// keeps what comes after it, so the link handed to the mail app carries no
					// user token; with no second part only the text before the token remains.
					if(url.indexOf("%26usertoken") >= 0) {
						String[] tmp = url.split("%26usertoken");
						String[] tmp2 = tmp.length > 1 ? tmp[1].split(".mailto") : new String[0];
						url = tmp[0] + (tmp2.length > 1 ? tmp2[1] : "");
					}
					// For mailto links, create an email message to "send" with an email client on the device
	                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                startActivity(i);	                
	                //stop webview from loading
					res = true;
				}
				
				return res;
			}							
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//show progress bar
				Log.v(TAG, "Loading: " + url);
				// Shown for every load that starts, including redirects and the blank error page.
				LinearLayout footerProgressBar = (LinearLayout)findViewById(R.id.progressbarLayout);
				footerProgressBar.setVisibility(android.view.View.VISIBLE);				
			}			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				//hide progress bar
				Log.v(TAG, "Finished: " + url);
				// The finishing check keeps the code from touching the layout of an activity that
				// is being closed.
				if (!FeaturedRecipeScreen.this.isFinishing()){
					LinearLayout footerProgressBar = (LinearLayout)findViewById(R.id.progressbarLayout);
					footerProgressBar.setVisibility(android.view.View.GONE);
				}

				// The blank error page is loaded as data:text/html, so clearing history after it
				// makes back leave the screen instead of returning to the failed load.
				if (url.contains("data:text/html") || isForNewUrl){
					FeaturedRecipeScreen.this.webView.clearHistory();
					isForNewUrl = false;
				}				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				boolean loadBlankPage = false;
				// Only connection, host lookup and timeout errors replace the page; all other
				// error codes leave the WebView's own error display in place.
				switch (errorCode) {
					case WebViewClient.ERROR_CONNECT:
					case WebViewClient.ERROR_HOST_LOOKUP:
					case WebViewClient.ERROR_TIMEOUT:
						loadBlankPage = true;
						break;
					default:
						break;
				}
				if (loadBlankPage){
					// stop loading and replace the failed page with a blank one
					try{
						// Each step is wrapped separately, so a failure in one does not stop the
						// blank page from loading.
						view.stopLoading();
					} catch (Exception ex){}
					try{
						view.clearView();
					} catch (Exception ex){}
					FeaturedRecipeScreen.this.webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");			
				} 
			}
		});
		
		this.webView.loadUrl(urlStr);

	}
	
	private void openIngredientsScreen(ListObj recipe) {
		FlurryAgent.onEvent("ADD_INGREDIENTS");
		
		Intent intent = new Intent();
		intent.setClass(this, IngredientsScreen.class);
		
		Bundle extras = new Bundle();
		extras.putSerializable("recipe", recipe);
		intent.putExtras(extras);	
		startActivity(intent);
	}
	
	private void saveLastRecipe(String str){
		SettingsDal.setLastRecipe(0, str);
	}
	
	private void showInfo(String info){
		// Skipped while the activity is finishing, so no popup is attached to a closing screen.
		if (!this.isFinishing()){
			InfoPopupManager popup = new InfoPopupManager();
			popup.popupInit(this, 1, info);
			popup.popupShow();
		}
	}
}
