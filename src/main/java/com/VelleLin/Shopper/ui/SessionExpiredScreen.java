/*
 * Shows the screen for an ended session and offers two ways to sign back in: a username and
 * password login run on a LoginThread, or a Facebook sign-in. On success the password path,
 * through loginInvokeListener, logs out of any Facebook session, clears local lists, recipes and
 * usage data, fires an application-manager event and finishes. The Facebook path runs
 * doFacebookConnect (read permissions plus a /me graph request), then
 * FacebookPublishRequestManager through startActivityForResult, then doFacebookLogin, whose
 * FacebookLoginManager reports to facebookLoginManagerInvokeListener. Callbacks reach the UI
 * through the hRefresh handler, and customMessage carries error text into the login-problem
 * dialog. A receiver registered in onCreate and removed in onDestroy finishes the screen when its
 * action arrives.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UsageProfileDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.FacebookLoginManager;
import com.VelleLin.Shopper.managers.FacebookPublishRequestManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.FacebookUtility;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.FacebookErrorType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.LoginThread;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SessionExpiredScreen extends DontSleepManagerActivity{
	 
	/**
	 * Facebook ID saved by doFacebookLogin before it starts; the success callback accepts the
	 * login only if the returned ID equals it, so the session cannot resume under a different
	 * Facebook account.
	 */
	protected String oldFacebookID;
	/**
	 * Text for the login-problem dialog; each failure path writes it before posting
	 * showloginproblemscreen.
	 */
	private String customMessage="";
	/**
	 * Null whenever no progress dialog is showing; hideProgressDialog resets it, so hiding twice
	 * does nothing.
	 */
	private ProgressDialog progressDialog = null;
	private LoginThread loginThread = null;
	/**
	 * Built with the activity so that the same instance exists for registerReceiver in onCreate
	 * and unregisterReceiver in onDestroy.
	 */
	protected SessionReceiver sessionReceiver = new SessionReceiver();
	/**
	 * Message codes for hRefresh; showServerErrorDialog (89) is a third, private code.
	 */
	public static final int showloginproblemscreen=95;
	public static final int hideprogressdialog=96;
	/**
	 * Dialog id used by onCreateDialog and onPrepareDialog, and also handed to InfoPopupManager by
	 * showServerErrorDialog.
	 */
	private static final int DIALOG_LOGIN_PROBLEM = 1;
	private static final int showServerErrorDialog = 89;
	/**
	 * Stays null until doFacebookConnect creates it, so onActivityResult forwards results to the
	 * Facebook SDK only after a Facebook sign-in has begun.
	 */
	public CallbackManager callbackmanager = null;
	/**
	 * Set by doFacebookLogin; stopLogin treats a non-null value as a Facebook login that needs
	 * cancelling.
	 */
	private FacebookLoginManager facebookLoginManager;
    /**
     * Request code for FacebookPublishRequestManager; the next three are the values of its
     * "result" extra.
     */
    private static final int REQUEST_PUBLISH_ACTIONS = 121;
	private static final int REQUEST_PUBLISH_ACTIONS_SUCCEEDED = 122;
	private static final int REQUEST_PUBLISH_ACTIONS_CANCELED= 123;
	private static final int REQUEST_PUBLISH_ACTIONS_ERROR = 124;
	/**
	 * Created on the main thread, so messages sent from login and Facebook callbacks run their UI
	 * work there; codes it does not know are ignored.
	 */
	Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case showloginproblemscreen:
				showLoginProblemScreen();
			break;
			case hideprogressdialog:
				hideProgressDialog();
			break;
			case showServerErrorDialog:
				showServerErrorDialog();
			break;
			}
		}
		
	};
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The layout must be set before configUI and setAllListeners look up views in it.
	        setContentView(R.layout.session_expired_screen);
	        FlurryAgent.onEvent("SESSION_EXPIRED");
	        configUI();
	        setAllListeners();
	        // Keeps the screen closable by the application-manager broadcast for as long as the
	        // activity exists.
	        registerReceiver();
	    }

	  public void onResume(){
		 super.onResume();
	  }
	  
	  @Override
	public void onDestroy() {
		  super.onDestroy();
		  // Pairs with registerReceiver in onCreate so the receiver is not left registered after
		  // the activity is gone.
		  destroyReceiver();
	 }

	  
	  @Override
	  public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		  super.onActivityResult(requestCode, resultCode, intent);
		  // Only RESULT_OK with the succeeded code goes on to the server login; cancel and error
		  // are only logged, and the user stays on this screen.
		  if (requestCode == REQUEST_PUBLISH_ACTIONS) {
			 if (resultCode == Activity.RESULT_OK) {
	    		int result = intent.getIntExtra("result", 0);
	    		if(result == REQUEST_PUBLISH_ACTIONS_SUCCEEDED){
	    			Logger.log("SessionExpiredScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_SUCCEEDED", 0);
	    			doFacebookLogin();
	    		}else if (result == REQUEST_PUBLISH_ACTIONS_CANCELED){
	    			Logger.log("SessionExpiredScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_CANCELED", 0);
	    		}else if (result == REQUEST_PUBLISH_ACTIONS_ERROR){
	    			Logger.log("SessionExpiredScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_ERROR", 1);
	    		}
			 }
	    	}else{
	    		// Any other request code is taken to belong to the Facebook SDK login started by
	    		// doFacebookConnect.
	    		if (callbackmanager != null) {
	    			callbackmanager.onActivityResult(requestCode, resultCode, intent);
	    		}
	    	} 
	  }
	  
	  
	    private void facebookLoginForPublishPermission(){
		   try {
			   Intent intent = new Intent(SessionExpiredScreen.this, FacebookPublishRequestManager.class);
	    		// Second Facebook step: the publish-permission request runs in its own activity
	    		// and answers in onActivityResult under REQUEST_PUBLISH_ACTIONS.
	    		startActivityForResult(intent, REQUEST_PUBLISH_ACTIONS);
		   }catch(Exception ex){
			   Logger.log("SessionExpiredScreen.facebookLoginForPublishPermission exception: "+ ex.getMessage(), 1);
		   }
	    }
	    
	    protected void configUI(){
	    	UserInfo conUserInfo = UserInfoDal.getUserInfo();
	    	// A null or empty Facebook ID means the account has no Facebook link, so the Facebook
	    	// button is hidden and only password login remains.
	    	if(conUserInfo.getFacebookID()!=null && conUserInfo.getFacebookID().length()>0){
	    		((TextView)findViewById(R.id.SessionExpiredLabel)).setText(R.string.session_expired_label_with_fb);
	    	}else{
	    		((TextView)findViewById(R.id.SessionExpiredLabel)).setText(R.string.session_expired_label_no_fb);
	    		((Button)findViewById(R.id.fbLoginButton)).setVisibility(View.GONE);
	    	}
	    }
	    
	    private void registerReceiver(){
	    	IntentFilter filter = new IntentFilter();
	    	// application manager event that closes this screen
	    	filter.addAction(String.valueOf(-2527284134689622234L));
	    	 registerReceiver(sessionReceiver, filter);
	    }
	    
	    private void destroyReceiver() {
	    	unregisterReceiver(sessionReceiver);
	    }
	    
	    private void showProgressDialog(String msg){
			// Indeterminate dialog with no title; the key listener turns Back into a login cancel.
			progressDialog = ProgressDialog.show(this, "",msg , true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming Back cancels any running Facebook login through stopLogin and also
					// hides this dialog.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						stopLogin();
						return true;
					}
					return false;
				}
			});
		}
		
		private void hideProgressDialog(){
			if(progressDialog!=null)
				progressDialog.cancel();
			progressDialog=null;
		}
		
		private void showLoginProblemScreen() {
			showDialog(DIALOG_LOGIN_PROBLEM);
		}
		
		private void showServerErrorDialog(){
		   	// Skipped while the activity is finishing, because a popup cannot be attached to a
		   	// closing window.
		   	if(!this.isFinishing()){
		   	   	String msg = getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection);
		   	   	InfoPopupManager popup = new InfoPopupManager();
		   	 	// Reuses DIALOG_LOGIN_PROBLEM as the popup id.
		   	 	popup.popupInit(this, DIALOG_LOGIN_PROBLEM, msg);
		   	 	popup.popupShow();
		   	}
		}
		
		protected void setAllListeners(){
			((Button)findViewById(R.id.LoginButton)).setOnClickListener(loginListener);
			((Button)findViewById(R.id.ForgotPassButton)).setOnClickListener(forgotPassListener);
			((Button)findViewById(R.id.fbLoginButton)).setOnClickListener(facebookLogin);
		}
		
	View.OnClickListener loginListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		   	FlurryAgent.onEvent("LOGIN_USING_SHOPPER_CREDENTIALS");
			doLogin();
		}
		
	};
	
	private void doLogin() {
		String username=((TextView)findViewById(R.id.Username)).getText().toString();
		String password=((TextView)findViewById(R.id.Password)).getText().toString();
		// The progress dialog is shown before the thread starts, so Back handling is already in
		// place while the login runs.
		showProgressDialog(getResources().getString(R.string.messageLoginInProcess));
		loginThread= new LoginThread(username, password,false);
		// The listener is attached before start so that the thread's result has somewhere to go.
		loginThread.invokeListenerFinished(loginInvokeListener);
		loginThread.start();
	}
	
	View.OnClickListener facebookLogin=new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
	    	FlurryAgent.onEvent("CONNECT_TO_FACEBOOK_FROM_LOGIN_SCREEN");
	    	((ShopperApp)SessionExpiredScreen.this.getApplication()).setLastLoginSelectionAction("UPGRADE_FACEBOOK_REG_ACTION");
	    	showFacebookLogin();
	    }
	};
	private void showFacebookLogin()  {
			try {	    	
			   	FlurryAgent.onEvent("LOGIN_TO_FACEBOOK_FROM_SESSION_EXPIRED_SCREEN");
			  	doFacebookConnect();
			}catch(Exception ex){
		    	 Logger.log("Shopper.facebookLogin Exception"+ex.getMessage(), 1);
	    }
	}

	View.OnClickListener forgotPassListener=new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
	    	FlurryAgent.onEvent("GO_TO_FROGOT_PASSWORD_SCREEN");
	    	showForgotPassScreen();
	    }
	};

	private void showForgotPassScreen() {
		try{
			 Intent _newIntent = new Intent();
			 _newIntent.setClass(this, ForgotPasswordScreen.class);
			 startActivity(_newIntent);
		}catch(Exception ex){
			Logger.log("Shopper.showForgotPassScreen Exception" + ex.getMessage(), 1);
		}
	}

	  InvokeListener loginInvokeListener =new InvokeListener() {
	    	@Override
			public void onCallSuccess(long actionCode, Object obj) {
	    		try{
	    			Map<String, String> regActionEventParams = new HashMap<String, String>(); 
	    			// RegAction is whatever setLastLoginSelectionAction last stored, for example
	    			// the value set by the Facebook button.
	    			regActionEventParams.put("RegAction",((ShopperApp) ShopperApp.getContext()).getLastLoginSelectionAction());
	    			regActionEventParams.put("RegType","ShopperConnect");
	    			FlurryAgent.onEvent("REG_ACTION_SUCCESS",regActionEventParams);	    	
	    			// A password login replaces any Facebook session by logging out and clearing
	    			// the stored Facebook preferences.
	    			callFacebookLogout(LoginScreen.getInstance());
	    	    	FacebookUtility.getInstance().clearFBPreferences();
	    	    	SettingsDal.setTrialAccoutntOfferedToUpgrade(false);
	    			// Sends a numeric event code to the application manager; it differs from the
	    			// action this screen's receiver listens for.
	    			ShopperApplicationManager.FireApplicationManager(
	    					-2527201637373033936L,0,0,null,null);
	    		}catch (Exception e) {
	    			Logger.log("loginInvokeListener.onCallSuccess()"+e.getMessage(), 1);
			    }
	    		// Runs outside the try, so local data is cleared and the screen closes even if the
	    		// analytics or logout steps throw.
	    		clearAllData();
	    		hideProgressDialog();
	    		closeThisScreen();
	    	}
	    	
	    	@Override
			public void onCancel() {
			}
	    	@Override
			public void onCallNotSuccess(long actionCode, String message) {
	    		// customMessage is set before the message is posted, so the problem dialog shows
	    		// the server's text.
	    		hideProgressDialog();
	    		customMessage=message;
	    		hRefresh.sendEmptyMessage(showloginproblemscreen);
	    	}
	    };
	    
	    
	@Override
	public Dialog onCreateDialog(final int id) {
		final Dialog dialog;

		// Only DIALOG_LOGIN_PROBLEM is built here; any other id returns null.
		switch (id) {
		case DIALOG_LOGIN_PROBLEM:{
			dialog= getDialog(customMessage);
			return dialog;}
		default:
			return null;
		}
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onCreateDialog runs once per id, so each later showDialog needs the current
		// customMessage applied here.
		if (id == DIALOG_LOGIN_PROBLEM) {
			((TextView) dialog.findViewById(R.id.alert_dialog_text)).setText(customMessage);
		}
	}
	
	private Dialog getDialog(String message) {
		// Single-button alert: the title is blank, the left button is hidden, and the right
		// button, labelled OK, only cancels the dialog.
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(message);
		title.setText("");
		Button buttonleft = (Button) dialog.findViewById(R.id.left_button);
		Button buttonright = (Button) dialog.findViewById(R.id.right_button);
		buttonleft.setVisibility(View.GONE);
		buttonright.setText(getResources().getString(R.string.okButton));
		buttonright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}
    
    /**
     * Deletes lists, recipes and usage data; the finally block rebuilds the in-memory caches from
     * what remains, even if a delete throws.
     */
    private void clearAllData() {
		try {
			DB2Dal.deleteAll();
			DB2Dal.deleteAllRecipes(false);
			UsageProfileDal.deleteAll();
		} catch (Exception ex) {
			Logger.log("Shopper.clearAllData()"+ex.getMessage(), 1);
		} finally {
			ShopDal.cacheAllStores();
			DB2Dal.cacheAllLists();
			DB2Dal.cacheAllTransactions();
		}
	}
    
    
    
	private void closeThisScreen() {
		finish();
	}
	
	private void doFacebookConnect(){
		FlurryAgent.onEvent("FACEBOOK_REGISTER_OPTIONAL_SIGNIN");
		// A fresh CallbackManager for each attempt; onActivityResult feeds SDK results into it.
		callbackmanager = CallbackManager.Factory.create();
		// Login starts before the callback is registered, but the SDK reports back later through
		// onActivityResult, and by then the callback is in place.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"));
	    LoginManager.getInstance().registerCallback(callbackmanager, 
	            new FacebookCallback<LoginResult>() {

	    	        @Override
	    	        public void onSuccess(final LoginResult loginResult) {
	    	        	Logger.log("SessionExpiredScreen.registerCallback: Success", 0);
	    	        	// After SDK success, a /me graph request checks the new token before the
	    	        	// flow goes on.
	    	        	GraphRequest request = GraphRequest.newMeRequest(
	    	        			loginResult.getAccessToken(),
	    	        			new GraphRequest.GraphJSONObjectCallback() {
	    	        				@Override
	    	        				public void onCompleted(
	    	        						JSONObject object,
	    	        						GraphResponse response) {
	    	        					if (response.getError()!=null) {
	        	 		                   Logger.log("SessionExpiredScreen.loginResult: Error= " + response.getError().getErrorMessage(), 1);
	        	 		               }else{
	        	 		            	  Logger.log("SessionExpiredScreen.loginResult: Success", 0);
	        	 		            	  AccessToken accessToken = AccessToken.getCurrentAccessToken();
	        	 		            	  if(accessToken != null){
	        	 		            		// Saves the token and its expiry in milliseconds to
	        	 		            		// the Facebook preferences, then asks for publish
	        	 		            		// permission; a graph error ends the flow with only a
	        	 		            		// log entry.
	        	 		            		SharedPreferences prefs = getSharedPreferences(FacebookUtility.FACEBOOK_STORAGE_KEY, 0);
											SharedPreferences.Editor editor = prefs.edit();
											editor.putString("access_token", accessToken.getToken());
											editor.putLong("access_expires", accessToken.getExpires().getTime());									
											editor.commit();
										}   																		
	        	 		            	  facebookLoginForPublishPermission();
	        	 		               }			
		        	 		        }
	    	        			}); 
	    					    request.executeAsync();
	    	        }

	    	        @Override
	    	        public void onCancel() {
	    	            // User clicked the Cancel button
	    	        	Logger.log("SessionExpiredScreen.doFacebookConnect: Canceled", 0);
	    	        }

	    	        @Override
	    	        public void onError(FacebookException exception) {
	    	        	Logger.log("SessionExpiredScreen.doFacebookConnect: Error"+ exception.getMessage(), 1);
	    	        	FacebookErrorType type = FacebookUtility.getInstance().processFacebookException(exception);
	    	        	// Only connection-type errors show the server-error popup; other Facebook
	    	        	// errors are only logged.
	    	        	if(type == FacebookErrorType.ConnectionIssuesError)
	    	        		hRefresh.sendEmptyMessage(showServerErrorDialog);
	    	        }
	            });
	}
	
	private void doFacebookLogin(){
		 // Captured before the login so the success callback can compare it with the Facebook ID
		 // it gets back.
		 oldFacebookID = UserInfoDal.getUserInfo().getFacebookID();
		 showProgressDialog(getResources().getString(R.string.messageLoginInProcess));
		
		 AccessToken accessToken = AccessToken.getCurrentAccessToken();
	     // The token falls back to an empty string when there is no current access token; the
	     // credentials stay null when no user info is stored.
	     String fbToken = "";
	     if(accessToken != null){
			fbToken = accessToken.getToken();
		}		
	     String userName = null;
	     String password = null;
	     String sessionToken = null;
	     UserInfo userInfo= UserInfoDal.getUserInfo();
	     if(userInfo != null){
	    	 sessionToken = userInfo.getToken();
	    	 userName = userInfo.getUserName();
	    	 password = userInfo.getPassword();
	     }
    	 facebookLoginManager = new FacebookLoginManager(facebookLoginManagerInvokeListener, userName, password ,sessionToken , fbToken  );
         // The result arrives in facebookLoginManagerInvokeListener, which hands UI work to
         // hRefresh.
         facebookLoginManager.startFbLoginProcess();    	
	}
	
    private class SessionReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same numeric action that registerReceiver added to the filter.
            if(intent.getAction().equals(String.valueOf(-2527284134689622234L))){
            	closeThisScreen();
            }
        }
    }
    
	   private void stopLogin() {
		   try {
			   	// Facebook cleanup runs only once doFacebookLogin has created the manager; the
			   	// progress dialog is hidden in every case.
			   	if(facebookLoginManager != null){ 
			   		callFacebookLogout(LoginScreen.getInstance());
	                FacebookUtility.getInstance().clearFBPreferences();
	                facebookLoginManager.cancelRegister();
			   	}
		    } catch (Exception ex) {
                Logger.log("LoginSelectionScreen.stopLogin() error " + ex.getMessage(), 1);
		    }
		   hideProgressDialog();
	   }
	   
	   private void callFacebookLogout(Context context) {
		  // Logs out only when the SDK holds a current access token.
		  if(AccessToken.getCurrentAccessToken() != null){
			  LoginManager.getInstance().logOut();
		  }
	   }
	   
	   private InvokeListener facebookLoginManagerInvokeListener = new InvokeListener() {
			@Override
			public void onCancel() {
				// Cancel hides the progress dialog and drops stored Facebook preferences, with no
				// error shown.
				hRefresh.sendEmptyMessage(hideprogressdialog);
				FacebookUtility.getInstance().clearFBPreferences();
			}

			@Override
			public void onCallSuccess(long actionCode, Object obj) {
				// Only a UserInfo result is handled.
				if(obj instanceof UserInfo){
					UserInfo userInfo = (UserInfo)obj;
					// Example: stored ID "A" and returned "A" means the same account, so the
					// screen finishes after firing the action its own receiver listens for; a
					// returned "B", or no stored ID, shows the different-user message.
					if(oldFacebookID != null && userInfo.getFacebookID().equals(oldFacebookID)){
						hRefresh.sendEmptyMessage(hideprogressdialog);
						FlurryAgent.onEvent("FACEBOOK_REGISTER_OPTIONAL_SIGNIN_SUCCEED");    	    							
		    			ShopperApplicationManager.FireApplicationManager(-2527284134689622234L,0,0,null,null);
		    			finish();
					}else{
						customMessage = getResources().getString(R.string.cannot_relogin_with_different_fb_user);
						hRefresh.sendEmptyMessage(hideprogressdialog);
						hRefresh.sendEmptyMessage(showloginproblemscreen);
					}
				}
			}

			@Override
			public void onCallNotSuccess(long actionCode, String message) {
				// The text is set before the messages are posted, so the dialog shows it; the
				// Facebook session and preferences are then reset so the next attempt starts
				// fresh.
				customMessage = message;
				hRefresh.sendEmptyMessage(hideprogressdialog);
				hRefresh.sendEmptyMessage(showloginproblemscreen);
    	    	SettingsDal.setTrialAccoutntOfferedToUpgrade(false);
				FacebookUtility.getInstance().clearFBPreferences();
        		callFacebookLogout(ShopperApp.getContext());
			}
		};		   
}
