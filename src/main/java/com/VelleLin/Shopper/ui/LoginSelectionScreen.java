/*
 * Offers a choice between signing in with the Facebook SDK login button and skipping to the email
 * login path, then sends the user onward once a server-side login finishes. Flags read from the
 * launching intent's extras in onCreate decide whether the skip button is hidden and, after
 * success, which screen opens next. A successful SDK login starts FacebookPublishRequestManager
 * for a result. When that activity reports succeeded or canceled, doFacebookLogin shows a progress
 * dialog and hands the stored credentials plus the current access token to a FacebookLoginManager.
 * The manager reports back through facebookLoginManagerInvokeListener, which posts dialog and
 * logout work to the hRefresh handler and either navigates and finishes or shows the error dialog.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.FacebookLoginManager;
import com.VelleLin.Shopper.managers.FacebookPublishRequestManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.FacebookUtility;
import com.VelleLin.Shopper.utils.GoldSubscriptionManager;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.FacebookErrorType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

public class LoginSelectionScreen extends DontSleepManagerActivity
{
	/**
	 * Handler message code for the connection-error popup; it shares the switch in hRefresh with
	 * the three codes declared near the end of the class, so all four values must stay distinct.
	 */
	private static final int showServerErrorDialog = 89; 
    /**
     * Dialog id passed to showDialog and onCreateDialog; the dialog's text is taken from
     * customMessage at the moment it is built.
     */
    private static final int DIALOG_LOGIN_PROBLEM= 1;

	/* This value is used when we succesfull log in to FB for full permission */
    private static final int REQUEST_PUBLISH_ACTIONS = 121;
    /**
     * Values compared against the "result" extra in onActivityResult; any other value, including
     * the default 0 when the extra is absent, is ignored.
     */
    private static final int REQUEST_PUBLISH_ACTIONS_SUCCEEDED= 122;
    private static final int REQUEST_PUBLISH_ACTIONS_CANCELED= 123;
    private static final int REQUEST_PUBLISH_ACTIONS_ERROR= 124;
	
    /**
     * Navigation flags copied from the launching intent in onCreate; they stay false when no
     * extras are given. The login success listener checks them in a fixed order to pick the next
     * screen.
     */
    private boolean toFriendsScreen = false;
    private boolean toRSS = false;
    /**
     * Page address whose usertoken query parameter is rewritten with the stored user's token in
     * showRssScreen.
     */
    private String rssUrl;
    private boolean hideNotFacebookButton = false;
    private boolean purchases = false;
    private boolean itemPhotoEdit = false;
    private boolean isFromTellFriendScreen = false;

    /**
     * Server error text saved by onCallNotSuccess and read when the DIALOG_LOGIN_PROBLEM dialog is
     * created; it starts empty.
     */
    private String customMessage = "";
    
    /**
     * Set by showProgressDialog and reset to null by hideProgressDialog, so null means no login
     * progress is on screen.
     */
    private ProgressDialog progressDialog = null;
    
	/**
	 * Read from the "fromListDetailsShare" extra; when set, the caller receives RESULT_OK or
	 * RESULT_CANCELED from this screen.
	 */
	private boolean fromListShareAndCreate = false;
    /**
     * Receives activity results for every request code except REQUEST_PUBLISH_ACTIONS and delivers
     * them to the login button callback registered in onCreate.
     */
    CallbackManager callbackManager = null;
    private AccessTokenTracker accessTokenTracker = null;

	/**
	 * Created anew on each doFacebookLogin call; onDestroy and stopLogin cancel it, and stopLogin
	 * uses a non-null value to decide that a logout is needed.
	 */
	private FacebookLoginManager facebookLoginManager;
	/**
	 * Forwarded as an extra to HomeScreen and LoginScreen, and makes a successful login go to the
	 * home screen.
	 */
	private boolean goldSubscription; 
    /**
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_selection_screen);
        
    	// With no extras every flag keeps its false default and rssUrl stays null.
    	Bundle extras = getIntent().getExtras();
    	if(extras != null)
    	{
    		toFriendsScreen = extras.getBoolean("toFriendsScreen");
    		fromListShareAndCreate = extras.getBoolean("fromListDetailsShare");
    		toRSS = extras.getBoolean("toRSS");
    		rssUrl = extras.getString("rssUrl");
    		hideNotFacebookButton = extras.getBoolean("hideNotFacebookButton");
    		purchases = extras.getBoolean("purchases", false);
    		itemPhotoEdit = extras.getBoolean("itemPhotoEdit", false);
    		isFromTellFriendScreen = extras.getBoolean("isFromTellFriendScreen", false);;
    		goldSubscription = extras.getBoolean("goldSubscription", false);;
    	}
        
    	// Any of these four flags hides the email button, leaving Facebook as the only way
    	// forward; purchases, itemPhotoEdit and goldSubscription do not hide it.
    	if(toFriendsScreen || toRSS || hideNotFacebookButton || isFromTellFriendScreen)
    	{
    	    View btnUseEmailReg = findViewById(R.id.btnUseEmailReg);
    	    btnUseEmailReg.setVisibility(View.GONE);
    	}
        
        // Must run after setContentView, because it looks up the email button by id.
        setAllListeners(); 
        
        // Created before the login button registers its callback, since registerCallback needs it
        // and onActivityResult forwards the SDK's results to it.
        callbackManager = CallbackManager.Factory.create();
		// The override writes each changed token back as the current token; the tracker is stopped
		// in onDestroy.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				AccessToken.setCurrentAccessToken(currentAccessToken);
			}
		};

		// The SDK button's default icon is removed and replaced with the app's own background
		// selector.
		LoginButton loginButton = (LoginButton) findViewById(R.id.ibFacebookLogin);
		loginButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		loginButton.setBackgroundResource(R.drawable.selector_facebook_login);
		// Only read permissions are requested here; publish permission is asked for separately
		// through FacebookPublishRequestManager after this login succeeds.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));

		// Register a callback to respond to the user
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Logger.log("LoginSelectionScreen.facebookButton login succed.", 0);
				FlurryAgent.onEvent("FACEBOOK_LOGIN_SUCCED_LOGIN_SELECTION_SCREEN_SCREEN");
				// Success here only gives the SDK token; the app's own server login waits for the
				// publish request activity's result.
				facebookLoginForPublishPermission();
			}

			@Override
			public void onCancel() {
				Logger.log("LoginSelectionScreen.facebookButton login canceled.", 0);
			}

			@Override
			public void onError(FacebookException exception) {
				Logger.log("LoginSelectionScreen.facebookButton login Error: " + exception.getMessage(), 1);
				FacebookErrorType fbErrorType = FacebookUtility.getInstance().processFacebookException(exception);
				// Only connection problems show a popup, posted through hRefresh; other errors are
				// only logged.
				if(fbErrorType == FacebookErrorType.ConnectionIssuesError)
					hRefresh.sendEmptyMessage(showServerErrorDialog);
			}
		});

    }
    
	/**
	 * Starts FacebookPublishRequestManager with REQUEST_PUBLISH_ACTIONS so its answer arrives in
	 * onActivityResult; if starting fails, the error is logged and the login flow stops there.
	 */
	private void facebookLoginForPublishPermission() {
    	try{
    		Intent fbIntent = new Intent(this, FacebookPublishRequestManager.class);
    		startActivityForResult(fbIntent, REQUEST_PUBLISH_ACTIONS);
    	}catch(Exception e){
    		Logger.log("LoginSelectionScreen.facebookLoginForPublishPermission exception: " + e.getMessage(), 1);
    	}
    }

	/**
	 * Bound to the email button by setAllListeners. It records the skip on the application object,
	 * opens LoginScreen only when the "GoToLogin" extra, purchases or itemPhotoEdit is set, and
	 * finishes this screen on every click, so without those flags the user returns to the previous
	 * screen.
	 */
	View.OnClickListener skipLogin = new View.OnClickListener() 
    {
    	@Override
    	public void onClick(View view) 
    	{
    		FlurryAgent.onEvent("GO_TO_LOGIN_SCREEN__FROM_LOGIN_SELECTION_SCREEN");
			((ShopperApp)getApplication()).setLastLoginSelectionAction("SKIP_PRESS_ACTION");
			if(getIntent().getBooleanExtra("GoToLogin", false) || purchases || itemPhotoEdit)
				showLoginScreen();
			finish();
    	}
    };

    @Override
    public void onResume()
    {	
        super.onResume();
    }

	/**
	 * Stops the token tracker and cancels any server login still held in facebookLoginManager.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(accessTokenTracker != null)
        	accessTokenTracker.stopTracking();
		if(facebookLoginManager != null)
			facebookLoginManager.cancelRegister();
	}

    @Override
    protected void onStart() 
    {
    	super.onStart();
              
        // start Flurry tracking	
    	FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    } // end method onStart
    
    @Override
    protected void onStop() 
    {
       super.onStop();
       
       // stop Flurry tracking
       FlurryAgent.onEndSession(this);
    } // end method onStop

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
			openOptionsMenu();
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_LOGIN_SELECTION_SCREEN");
		}
	};
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// An item handled by applyMenuChoice stops here; unknown ids fall through to the
    	// superclass.
    	return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Ids 0, 1 and 2 match the items added in populateMenu; any other id returns false.
     */
    public boolean applyMenuChoice(MenuItem item)
    {
		switch(item.getItemId())
		{
			case 0:
				FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_LOGIN_SELECTION_SCREEN");
    			showHomeScreen();
				return true ;
			case 1:
				FlurryAgent.onEvent("CCS_FROM_LOGIN_SELECTION_SCREEN");
				Intent intent = new Intent();
				intent.setClass(this, ContactSupportMockActivity.class);
				startActivity(intent);
		        return true;
    		case 2:
    			FlurryAgent.onEvent("INFO_FROM_LOGIN_SELECTION_SCREEN");
    			showInfo();
    			return true;
			default:
		}
		return false;
    }
    
    private void showHomeScreen()
    {
    	// Open screens are finished first so the new HomeScreen starts a fresh stack; CLEAR_TOP
    	// with NEW_TASK also removes anything above an existing instance.
    	closeAllActiveScreens();
    	try
    	{
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("goldSubscription", goldSubscription);
         	startActivity(intent);
    	} 
     	catch (Exception e)
     	{
            e.printStackTrace();
		} 
    }
    
    /**
     * Each screen class exposes a static instance that may be null; every finish is wrapped on its
     * own so an exception from one screen does not keep the rest open.
     */
    private void closeAllActiveScreens()
    {
		HomeScreen home = com.VelleLin.Shopper.ui.HomeScreen.getInstance();
		ListScreen list = com.VelleLin.Shopper.ListScreen.getInstance();
		ListItemsScreen listItems = com.VelleLin.Shopper.ListItemsScreen.getInstance();
		LoginScreen login = com.VelleLin.Shopper.ui.LoginScreen.getInstance();
		SettingsScreen settings = com.VelleLin.Shopper.ui.SettingsScreen.getInstance();
		AccountDetailsScreen accountDetails = com.VelleLin.Shopper.ui.AccountDetailsScreen.getInstance();
		ListSettingsScreen listSettings = com.VelleLin.Shopper.ui.ListSettingsScreen.getInstance();
		AppearanceSettingsScreen appearanceSettings = com.VelleLin.Shopper.ui.AppearanceSettingsScreen.getInstance();
		SupportScreen support = com.VelleLin.Shopper.ui.SupportScreen.getInstance();

        if(listItems != null) 
        	try{ listItems.finish(); } catch (Exception e){}
        if(list != null) 
        	try{ list.finish(); } catch (Exception e){}
        if(home != null) 
        	try{ home.finish(); } catch (Exception e){}
        if(login != null) 
        	try{ login.finish(); } catch (Exception e){}
        if(settings != null) 
        	try{ settings.finish(); } catch (Exception e){}
        if(accountDetails != null)
        	try{ accountDetails.finish(); } catch (Exception e){}
        if(listSettings != null)
        	try{ listSettings.finish(); } catch (Exception e){}
        if(appearanceSettings != null)
        	try{ appearanceSettings.finish(); } catch (Exception e){}
        if(support != null)
        	try{ support.finish(); } catch (Exception e){}
    }

    /**
     * With a stored user, Home, Contact support and Info are added; without one only Info appears.
     * For each item the group, id and order all equal the id that applyMenuChoice switches on.
     */
    private void populateMenu(Menu menu) 
    {
    	menu.setQwertyMode(true);
    	UserInfo userInfo = UserInfoDal.getUserInfo();
    	if(userInfo != null)
    	{
	    	MenuItem home = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
	    	home.setAlphabeticShortcut('h');
	    	home.setIcon(getResources().getDrawable(R.drawable.menu_home));
	    	
	    	MenuItem contactSupport = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
	    	contactSupport.setAlphabeticShortcut('c');
	    	contactSupport.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
	    	
			MenuItem info = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
			info.setAlphabeticShortcut('i');
			info.setIcon(getResources().getDrawable(R.drawable.menu_info));
    	}
    	else
    	{
			MenuItem info = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
			info.setAlphabeticShortcut('i');
			info.setIcon(getResources().getDrawable(R.drawable.menu_info));
    	}
    }
    
	private void showInfo() 
	{
	    // Guard keeps the popup from being attached to an activity that is already closing.
	    if(!isFinishing())
	    {
			String messageText = getResources().getString(R.string.info_login_selection_screen);
			InfoPopupManager messagePopup = new InfoPopupManager();
		    messagePopup.popupInit(this, 1, messageText);
		    messagePopup.popupShow();
	    }
	}

    private void setAllListeners()
    {
		View b = findViewById(R.id.btnUseEmailReg);
		b.setOnClickListener(skipLogin);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the publish-permission request is handled here; all other codes belong to the SDK
        // login button and go to callbackManager.
        if(requestCode == REQUEST_PUBLISH_ACTIONS){
        	if(resultCode == RESULT_OK){
        		int result = data.getIntExtra("result", 0);
        		// Both succeeded and canceled go on to the server login with whatever token is
        		// current; an error result, or a result code other than RESULT_OK, ends the flow
        		// with only a log entry.
        		if(result == REQUEST_PUBLISH_ACTIONS_SUCCEEDED){
        			Logger.log("LoginSelectionScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_SUCCEEDED", 0);
        			doFacebookLogin();
        		} else if(result == REQUEST_PUBLISH_ACTIONS_CANCELED){
        			Logger.log("LoginSelectionScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_CANCELED", 0);
        			doFacebookLogin();
        		} else if(result == REQUEST_PUBLISH_ACTIONS_ERROR){
        			Logger.log("LoginSelectionScreen.onActivityResult, REQUEST_PUBLISH_ACTIONS_ERROR", 1);
        		}
        	}
        } else {
        	if(callbackManager!=null)
        		callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
	public Dialog onCreateDialog(int id) 
	{
		Dialog popup;
		switch (id) 
		{
		// customMessage is read only when the dialog is built, which is why showLoginProblemScreen
		// removes the cached dialog before showing it.
		case DIALOG_LOGIN_PROBLEM:
			popup = getDialog(customMessage);
			break;
		default:
			popup = null;
		}
		return popup;
	}

	/**
	 * One-button alert: the title is blank, the left button is hidden, and the right OK button
	 * only cancels the dialog.
	 */
	private Dialog getDialog(String message) {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);

		TextView messageTV = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView titleTV = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		
		messageTV.setText(message);
		titleTV.setText("");

		Button btnLeft = (Button) dialog.findViewById(R.id.left_button);
		Button btnRight = (Button) dialog.findViewById(R.id.right_button);
		
		btnLeft.setVisibility(View.GONE);
		btnRight.setText(getResources().getString(R.string.okButton));

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dialog.cancel();
			}
		});

		return dialog;
	}
	

    /**
     * A missing or expired access token is sent as an empty string. The subscribed flag is reset
     * to 0 before the server call, and username, password and token are passed as null when no
     * user record is stored. The outcome arrives at facebookLoginManagerInvokeListener.
     */
    private void doFacebookLogin()
    {
		showProgressDialog(getResources().getString(R.string.messageLoginInProcess));
		AccessToken at = AccessToken.getCurrentAccessToken();
		String atToken = "";
		if(at != null && !at.isExpired())
			atToken = at.getToken();
	        
	    SettingsDal.setIsSubscribedUser(0L);
	    UserInfo userInfo = UserInfoDal.getUserInfo();
		
		String token = null;
		String userName = null;
		String pass = null;
		if(userInfo != null){
			token = userInfo.getToken();
			userName = userInfo.getUserName();
			pass = userInfo.getPassword();
		}
		
		facebookLoginManager = new FacebookLoginManager(facebookLoginManagerInvokeListener, userName, pass, token, atToken);
		facebookLoginManager.startFbLoginProcess();     
	} 
    
    /**
     * Logs out of the SDK only when a current access token is present.
     */
    private void callFacebookLogout(Context context) 
    {
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}
    
    /**
     * Opens FriendsScreen flagged as coming from the home screen; the success listener finishes
     * this screen right after.
     */
    private void showFriendsScreen()
    {
		try {
			Intent intent = new Intent();
			intent.setClass(LoginSelectionScreen.this, FriendsScreen.class);
			final Bundle bundle = new Bundle();
			bundle.putBoolean("isFromHomeScreen", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
		}
    }
    
    private void showLoginProblemScreen()
    {
		// Removing first forces onCreateDialog to run again, so the latest customMessage is shown;
		// without it the first dialog built would be reused with its old text.
		removeDialog(DIALOG_LOGIN_PROBLEM);
		showDialog(DIALOG_LOGIN_PROBLEM);
    }

    private void showServerErrorDialog()
    {
	    if(!isFinishing())
	    {
			String messageText = getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection);
			InfoPopupManager messagePopup = new InfoPopupManager();
		    messagePopup.popupInit(this, 1, messageText);
		    messagePopup.popupShow();
	    }
    }
    
	/**
	 * Indeterminate dialog; pressing Back while it shows calls stopLogin and consumes the key,
	 * while other keys get default handling.
	 */
	private void showProgressDialog(String message) 
	{
		progressDialog = ProgressDialog.show(this, "", message, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stopLogin();
					return true;
				} else
					return false;
			}
		});
	}
	
	/**
	 * The logout is posted through hRefresh, so it runs on a later pass of the message loop, after
	 * cancelRegister. The progress dialog is hidden even if cancelling throws.
	 */
	private void stopLogin() {
		try {
			if (facebookLoginManager != null) {
				hRefresh.sendEmptyMessage(facebookLogout);
				facebookLoginManager.cancelRegister();
			}
		} catch (Exception e) {
			Logger.log("LoginSelectionScreen.stopLogin() error " + e.getMessage(), 1);
		}
		hideProgressDialog();
	}

	
	/**
	 * Resetting to null makes repeated calls harmless, since both stopLogin and the handler may
	 * call this for the same dialog.
	 */
	private void hideProgressDialog() 
	{
		if (progressDialog != null) {
			progressDialog.cancel();
			}
		progressDialog = null;
	}
	
	/**
	 * Opens LoginScreen with NoTryAccount set to true and the goldSubscription flag passed along.
	 */
	private void showLoginScreen()
	{
		try {
			Intent intent = new Intent();
			intent.putExtra("NoTryAccount", true);
			intent.putExtra("goldSubscription", goldSubscription);
			intent.setClass(this, LoginScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("Shopper.showRegisterScreen Exception" + e.getMessage(), 1);
		}
	}
	
	/**
	 * Dialog and logout work is posted to hRefresh and runs on that handler's thread, while
	 * navigation and finish are called directly from the callbacks.
	 */
	private InvokeListener facebookLoginManagerInvokeListener = new InvokeListener()
	{
		@Override
		public void onCancel() {
			hRefresh.sendEmptyMessage(hideprogressdialog);
		}
		@Override
		public void onCallSuccess(long requestId, Object o) {
			hRefresh.sendEmptyMessage(hideprogressdialog);
			FlurryAgent.onEvent("FACEBOOK_REGISTER_OPTIONAL_SIGNIN_SUCCEED");
			ShopperApplicationManager.FireApplicationManager(-2527284134689622234L, 0, 0, null, null);
			GoldSubscriptionManager.getInstance().checkSubscription();
			// Destinations are tried in this order, so for example toRSS together with purchases
			// opens only the RSS page. When no flag applies, the screen just closes; finish runs
			// in every branch.
			if(toFriendsScreen)
				showFriendsScreen();

			else if(toRSS)
				showRssScreen();

			else if(purchases || itemPhotoEdit || goldSubscription)
				showHomeScreen();
			
			else if(fromListShareAndCreate)
			{
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		
		@Override
		public void onCallNotSuccess(long requestId, String errorMessage) {
			// Stored before the dialog message is posted, so onCreateDialog finds it. The SDK
			// session is logged out as well; only a list-share caller gets RESULT_CANCELED and the
			// screen closing, otherwise it stays open for another try.
			customMessage = errorMessage;
			hRefresh.sendEmptyMessage(hideprogressdialog);
			hRefresh.sendEmptyMessage(showloginproblemscreen);
			SettingsDal.setTrialAccoutntOfferedToUpgrade(false);
			hRefresh.sendEmptyMessage(facebookLogout);
			if(fromListShareAndCreate)
			{
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	};
	
	/**
	 * Rewrites every usertoken value up to the next & or the end: with token T,
	 * "?a=1&usertoken=old&b=2" becomes "?a=1&usertoken=T&b=2", and a URL without that parameter is
	 * left as is. Expects a stored user record and a non-null rssUrl.
	 */
	private void showRssScreen() 
	{
		String userToken = UserInfoDal.getUserInfo().getToken();
		String url = rssUrl.replaceAll("usertoken=[^&]+", "usertoken=" + userToken);
		FlurryAgent.onEvent("GO_TO_RSS_WEBPAGE");
		try {
			Intent intent = new Intent();
			intent.setClass(this, ShopperWebPage.class);
			Bundle b = new Bundle();
			b.putInt("webPage", 10);
			b.putString("rssUrl", url);
			intent.putExtras(b);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// messages for the handler
	static public final int showloginproblemscreen = 0x5F;
	static public final int facebookLogout = 0x61;
	static public final int hideprogressdialog = 0x60;
	 
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity
	 * and handles messages there in the order they were posted; unknown codes are ignored.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showloginproblemscreen:
				showLoginProblemScreen();
				break;
			case hideprogressdialog:
				hideProgressDialog();
				break;
			case facebookLogout:
				callFacebookLogout(ShopperApp.getContext());
				break;
			case showServerErrorDialog:
				showServerErrorDialog();
				break;
			}
		}
	};
}
