/*
 * Lets the user pick which of four backend web-service addresses the app talks to; picking one
 * saves that address, does a full local logout and opens the login screen. onCreate hides all four
 * check marks and then shows the one matching the stored address. Each row's click listener passes
 * a constant to setAndFinish, which maps it to an address, saves it, runs doLogout and closes this
 * screen. doLogout sends an asynchronous logout request with the current token, wipes local list,
 * recipe, user and usage data, removes the push installation id, closes other open screens and
 * signs out of Facebook. It then always rebuilds the store, list and transaction caches.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UsageProfileDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.webservice.LogoutCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.LogoutRequest;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

public class WebServiceScreen extends DontSleepManagerActivity {
	
	/**
	 * Selectors passed from the row listeners to setAndFinish, which maps each one to an address;
	 * only their distinctness matters.
	 */
	private static final int PROD        = 0;
    private static final int QA          = 1;
    private static final int SMOKE       = 2;
    private static final int CLONE       = 3;

    private static final int READ_FROM_STORE   = -9999;
    
    
    //Call
  	private LogoutCall                          logoutCall;
    /**
     * Receiver for forwarded logout results; every use checks for null, so nothing is forwarded
     * while it is unset.
     */
    private InvokeListener                      invokeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_service_screen);
		// Hides all four check marks first so bindControls shows at most one, whatever visibility
		// the layout declares.
		clearCheckIcons();

		bindControls();
		registerListeners();		
	}
	
    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onEvent("ENTER_WEB_SERVICE_SCREEN");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
	private void clearCheckIcons()
	  {
	    ImageView iv = (ImageView )findViewById(R.id.prodChecked);
	    iv.setVisibility(View.GONE);
	    iv = (ImageView )findViewById(R.id.qaChecked);
	    iv.setVisibility(View.GONE);
	    iv = (ImageView )findViewById(R.id.smChecked);
	    iv.setVisibility(View.GONE);	    
	    iv = (ImageView )findViewById(R.id.clChecked);
	    iv.setVisibility(View.GONE);	    
	  }
	  
	  private void bindControls()
	  {
	    ImageView iv = (ImageView )findViewById(R.id.prodChecked);
	    // Matching is by exact string equality, so a stored address that equals none of the four
	    // leaves every check mark hidden.
	    String wsString = SettingsDal.getWebService();
	   
	    // Production is tested first and returns early; iv already holds prodChecked, so no
	    // further lookup is needed.
	    if (wsString.equals("https://services.grocery.example"))
	    {
	      iv.setVisibility(View.VISIBLE);
	      return;
	    }    
	    
	    if (wsString.equals("http://qa.services.grocery.example"))
	    {
	      iv = (ImageView )findViewById(R.id.qaChecked);
	      iv.setVisibility(View.VISIBLE);  
	    }
	    else if (wsString.equals("http://smoke.services.grocery.example"))
	    {
	      iv = (ImageView )findViewById(R.id.smChecked);
	      iv.setVisibility(View.VISIBLE);  
	    }
	    else if (wsString.equals("http://clone.services.grocery.example"))
	    {
	      iv = (ImageView )findViewById(R.id.clChecked);
	      iv.setVisibility(View.VISIBLE);  
	    }	        
	  }
	  
	  private void registerListeners()
	  {
	    ImageButton ibBack = (ImageButton )findViewById(R.id.CancelButton);
	    ibBack.setOnClickListener(backListener);
	    
	    RelativeLayout rl = (RelativeLayout )findViewById(R.id.prodLayout);
	    rl.setOnClickListener(prodListener);
	    
	    rl = (RelativeLayout )findViewById(R.id.qaLayout);
	    rl.setOnClickListener(qaListener);
	    
	    rl = (RelativeLayout )findViewById(R.id.smLayout);
	    rl.setOnClickListener(smListener);
	    
	    rl = (RelativeLayout )findViewById(R.id.clLayout);
	    rl.setOnClickListener(clListener);
	  }
	    
	    /**
	     * Back only closes the screen; the stored address and login state are left unchanged.
	     */
	    View.OnClickListener backListener = new View.OnClickListener() 
	    {	                        	      
	      public void onClick(View v) 
	      {
	    	finish();
	      }
	    };

	  View.OnClickListener prodListener = new View.OnClickListener() 
	 	{               
	 	    public void onClick(View v) 
	 	    {
	 	    	setAndFinish(PROD);
	 	    }
	 	};
	 	
		  View.OnClickListener qaListener = new View.OnClickListener() 
		 	{               
		 	    public void onClick(View v) 
		 	    {
		 	    	setAndFinish(QA);
		 	    }
		 	};
	  
		  View.OnClickListener smListener = new View.OnClickListener() 
		 	{               
		 	    public void onClick(View v) 
		 	    {
		 	    	setAndFinish(SMOKE);		 	    	
		 	    }
		 	};
	  
		  View.OnClickListener clListener = new View.OnClickListener() 
		 	{               
		 	    public void onClick(View v) 
		 	    {
		 	    	setAndFinish(CLONE);
		 	    }
		 	};	
	  
	  /**
	   * Maps the selector to its address, for example QA (1) to the qa address; any other value
	   * yields an empty string, which is still saved. The address is stored before logout, so it
	   * is already in place when doLogout launches the login screen.
	   */
	  private void setAndFinish(int whichService)
		{
		  	String ws = whichService == PROD ? "https://services.grocery.example":
		  		        whichService == QA   ? "http://qa.services.grocery.example":
		  		        whichService == SMOKE? "http://smoke.services.grocery.example":
		  		        whichService == CLONE? "http://clone.services.grocery.example":"";
		  		        
		  	SettingsDal.setWebService(ws);
		  	doLogout();	    
			finish();
		}     
	  
		private void doLogout()
		{
			// logoutService must run first, because it reads the token from UserInfoDal before
			// UserInfoDal.deleteAll clears it. The steps run in order, and an exception skips
			// every later step; it is only logged.
			try
			{
			  logoutService();

				DB2Dal.deleteAll();
				DB2Dal.deleteAllRecipes(false);
				unregisterParse();
				UserInfoDal.deleteAll();
				
				UsageProfileDal.deleteAll();
				closeAllActiveScreens();
				showLoginScreen();
				SettingsDal.setFacebookValidationLastCheckedDate(0L);
				SettingsDal.setFacebookValidationPermissionLastCheckedDate(0L);
				callFacebookLogout(WebServiceScreen.this);
				SettingsDal.setTrialAccoutntOfferedToUpgrade(false);
				ShopperApplicationManager.FireApplicationManager(-2527201637373033936L, 0, 0, null, null);
				SettingsDal.setIsSubscribedUser(0L);
			}
			catch(Exception e)
			{
				Logger.log("WebServiceScreenScreen.doLogout()"+e.getMessage(),1);
			}
			finally
			{
				// The finally block runs whether or not the logout steps completed, so the
				// in-memory caches are rebuilt after the deletions above.
				ShopDal.cacheAllStores();
				DB2Dal.cacheAllLists();
				DB2Dal.cacheAllTransactions();
			}
    }
	  
	  
	    private void logoutService()
	    {
	        try
	        {
	        	UserInfo ui = UserInfoDal.getUserInfo();
	        	// With no stored user the request is still sent, carrying an empty token.
	        	String token = ui != null ? ui.getToken() : "";
	            LogoutRequest req = new LogoutRequest(token);
	            logoutCall = new LogoutCall(logoutInvokeListener);
	            
				// From Honeycomb on, the thread-pool executor keeps this call from queuing behind
				// other AsyncTasks on the default serial executor; older versions use plain
				// execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					logoutCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{req});
				else
					logoutCall.execute(new BaseRequest[]{req});//Android 2.3		            
	        }
	        catch (Exception e)
	        {
	            // Failures while building or starting the call are reported to invokeListener with
	            // a fixed error code and the exception message.
	            if (invokeListener != null)
	                invokeListener.onCallNotSuccess(-99999L, e.getMessage());
	        }
	    }
	    /**
	     * Callbacks for the asynchronous logout call, which may arrive after this screen has
	     * finished. Success marks the user as logged out in SettingsStore and forwards status 0
	     * with empty data; cancel and failure pass straight through.
	     */
	    private InvokeListener logoutInvokeListener = new InvokeListener()
	    {
	        @Override
	        public void onCancel()
	        {
	            if (invokeListener != null)
	                invokeListener.onCancel();
	        }

	        @Override
	        public void onCallSuccess(long status, Object data)
	        {	                
	            SettingsStore.setIsUserLoggedOut(true, WebServiceScreen.this);
	            if (invokeListener != null)
	                invokeListener.onCallSuccess(0L, "");	            
	        }

	        @Override
	        public void onCallNotSuccess(long errorCode, String message)
	        {
	            if (invokeListener != null)
	                invokeListener.onCallNotSuccess(errorCode, message);
	        }
	    };
	    
	    
	    private void unregisterParse()
		{
			// Removes the UniqueId field from the current Parse installation and saves it in the
			// background; device info is stored again only when that save succeeds.
			ParseInstallation pi = ParseInstallation.getCurrentInstallation();
			pi.remove("UniqueId");
			pi.saveInBackground(new SaveCallback()
	        {
	          public void done(ParseException e) 
	          {
	            if (e == null)
	              RemoteNotificationManager.setStoreDeviceInfo();
	          }
	        }	);    
		}
		
		/**
		 * Each screen is fetched through its static getInstance, and a null result means that
		 * screen is not open. An exception from any finish call stops the remaining ones and is
		 * ignored.
		 */
		private void closeAllActiveScreens()
		{
		  LoginScreen         loginScreen     = LoginScreen.getInstance();
		  ListScreen           listScreen     = ListScreen.getInstance();
		  ListItemsScreen listItemsScreen     = ListItemsScreen.getInstance();
		  HomeScreen                        hs= HomeScreen.getInstance();
		  ListDetailsScreen        listDetails= ListDetailsScreen.getInstance();
		  
		  try
		  {
		    if (listItemsScreen != null)
		      listItemsScreen.finish();
		    if (listScreen != null)
		      listScreen.finish();
		    if (loginScreen != null)
		      loginScreen.finish();
		    if (hs != null)
		      hs.finish();
		    if (listDetails != null)
		    	listDetails.finish();
		  }
		  catch(Exception e)
		  {
		  }
		}
		
		  /**
		   * Starts LoginScreen after the other screens are closed; a failure here is logged and
		   * the remaining logout steps still run.
		   */
		  private void showLoginScreen()
		  {
		    try
		    {
		      Intent         intentMainScreen    = new Intent();
		      intentMainScreen.setClass(this, LoginScreen.class);  
		      startActivity(intentMainScreen);
		    }
		    catch(Exception e)
		    {
		      Logger.log("WebServiceScreen.showLoginScreen Exception"+e.getMessage(),1);
		    }
		  }
		  
		  private void callFacebookLogout(Context context)
		  {
			  // Logs out of Facebook only when a current access token exists.
			  AccessToken accessToken = AccessToken.getCurrentAccessToken();
			  if(accessToken!=null)
			  {
				  LoginManager.getInstance().logOut();
			  }
		  }
}
