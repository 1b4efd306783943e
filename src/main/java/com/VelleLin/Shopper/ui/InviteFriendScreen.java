/*
 * Shows one social-network friend in one of two modes, picked by the "screen" intent extra. In
 * mode 0 it shows the friend's name, a profile picture fetched in the background, and buttons to
 * invite, send a recipe or send an email. In mode 1 it hides those controls and loads a server
 * profile page into a WebView. onCreate must read the extras first, because configureUi,
 * setLabelText and the final branch all read the screen field. In web mode, links with a custom
 * scheme are intercepted to save recipes into the local database. Network and login failures
 * appear as numbered dialogs built in onCreateDialog, and worker callbacks reach the UI through
 * the hRefresh handler.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.A2ListManager;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.FacebookLoginManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.InviteFriendEmailManager;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.FriendDetails;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The mode, friend id and friend name all come from the launching intent. With no extras, screen
 * stays 0, so invite mode is used and friendId stays null.
 */
public class InviteFriendScreen extends DontSleepManagerActivity {

	private ProgressDialog progressDialog = null;
	/**
	 * Values of the screen extra; any other value makes configureUi and setLabelText change
	 * nothing.
	 */
	private static final int INVITE_FRIEND_SCREEN = 0;
	private static final int SHOPPER_FRIEND_SCREEN = 1;
	/**
	 * Dialog ids for showDialog. DIALOG_LOGIN_PROBLEM has the same value as SHOPPER_FRIEND_SCREEN,
	 * but the two are only ever compared in different places.
	 */
	private static final int DIALOG_LOGIN_PROBLEM = 1;
	private static final int DIALOG_WEB_PROBLEM = 2;
	private int screen;
	private WebView webView;
	/**
	 * Matched in onActivityResult to recognise the result of the recipe picker.
	 */
	protected static final int RECIPE_REQUEST_CODE = 100;
	/**
	 * Text for the login-problem dialog. onCallNotSuccess stores it before it posts the message
	 * that shows that dialog.
	 */
	private String custom_message = "";

	private String friendName;
	private String friendId;
	private String facebookName;

	FriendDetails friendsEveryone;
	/**
	 * Set when starting the picture download throws. It makes the error dialog's OK and back
	 * handlers close the activity in invite mode too.
	 */
	private boolean cannotLoadImage;
	/**
	 * Read only in stopLogin, which checks it for null before cancelling.
	 */
	private FacebookLoginManager facebookLoginManager;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_details_screen);
		// When the extras are null the fields keep their defaults: mode 0 with a null name and id.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			friendName = data.getString("friendName");
			friendId = data.getString("friendId");
			screen = data.getInt("screen");
		}
				
		// Label, visibility and listeners are all set up before the mode-specific work, which then
		// uses the views they configured.
		getFBUserDetails();
		setLabelText();
		configureUi();
		registerListeners();
		setFriendName();
		// Any value other than 1, including a missing extra, takes the picture-download branch.
		if (screen == SHOPPER_FRIEND_SCREEN) {
			openUrl();
		} else
			showFriendImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session is opened here and closed in onStop, so each visible period is one analytics
		// session. The entry event is logged every time the screen becomes visible, not only when
		// it is created.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_FRIENDS_DETAILS_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// -------------------------------------------------------------------------
	// Support for menus
	// -------------------------------------------------------------------------
	/**
	 * Create menu definition
	 * 
	 * @param menu
	 *            Menu instance to be extended
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Procedure that gets called when an item from the menu is selected
	 * 
	 * @param item
	 *            Menu item that has been selected by the user
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles only items whose ids applyMenuChoice does not recognise.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * APPLY MENU CHOICE
	 * 
	 * inputs: the menu item
	 * 
	 * returns: "false" if the item is not recognized
	 */
	public boolean applyMenuChoice(MenuItem item) {
		// Ids 0 and 1 match the items added in populateMenu.
		switch (item.getItemId()) {

		case 0: {
			showHomeScreen();
			return true;
		}
		case 1: {
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
			return true;
		}
		case 2: {
			showInfo(null);
			return true;
		}
		}
		return false;
	}

	// -------------------------------------------------------------------------
	// Support for menus (pass-thru methods)
	// -------------------------------------------------------------------------

	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP removes the activities above an existing HomeScreen, so back will not
			// return here. A failure to start is printed and ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void populateMenu(Menu menu) {
		// Makes the alphabetic shortcuts 'h' and 'c' work on hardware keyboards.
		menu.setQwertyMode(true);
		MenuItem mi = menu
				.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		mi.setAlphabeticShortcut('h');
		mi.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem bestbuy = menu.add(
				1,
				1,
				1,
				getResources().getString(R.string.menuItemCss));
		bestbuy.setAlphabeticShortcut('c');
		bestbuy.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
	}

	private void showInfo(String message) {
		// Avoids attaching a popup window to an activity that is already being finished.
		if (!isFinishing()) {
			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.popupInit(this, 1, message);
			infoPopup.popupShow();
		}
	}

	private void configureUi() {
		// These are two independent checks, so a screen value outside 0 and 1 leaves both layouts
		// at their layout-file visibility.
		if (screen == INVITE_FRIEND_SCREEN) {
			((LinearLayout) findViewById(R.id.friendDetailsAndButtonsLayout))
					.setVisibility(View.VISIBLE);
			((FrameLayout) findViewById(R.id.WebView))
					.setVisibility(View.GONE);
		}
		if (screen == SHOPPER_FRIEND_SCREEN) {
			((LinearLayout) findViewById(R.id.friendDetailsAndButtonsLayout))
					.setVisibility(View.GONE);
			((FrameLayout) findViewById(R.id.WebView))
					.setVisibility(View.VISIBLE);
		}
	}

	private void registerListeners() {
		((ImageButton) findViewById(R.id.BackButton))
				.setOnClickListener(backListener);
		((ImageButton) findViewById(R.id.InviteFriendButton))
		.setOnClickListener(inviteFriendListener);
		((ImageButton) findViewById(R.id.SendRecipeToFriendButton))
		.setOnClickListener(sendRecipeListener);
		((ImageButton) findViewById(R.id.SendEmailButton))
		.setOnClickListener(sendEmailListener);
		((ImageButton) findViewById(R.id.contextButton))
		.setOnClickListener(contextMenuListener);
	}

	private void setLabelText() {
		// A value other than 0 or 1 leaves the label's layout-file text.
		if (screen == INVITE_FRIEND_SCREEN)
			((TextView) findViewById(R.id.TopTextInfo))
					.setText(getResources().getString(
							R.string.inviteFriendTextLabel));

		if (screen == SHOPPER_FRIEND_SCREEN)
			((TextView) findViewById(R.id.TopTextInfo))
					.setText(getResources().getString(
							R.string.facebookFriendTextLabel));
	}

	private void showFriendImage() {
		ImageView friendImage = (ImageView) findViewById(R.id.FriendImage);
		try {
			// The task keeps only a weak reference to the ImageView, so the view is not held alive
			// by a download that is still running.
			BitmapDownloaderTask downloaderTask = new BitmapDownloaderTask(
					friendImage);
			new DownloadedDrawable(
					downloaderTask);
			// From API 11, AsyncTask.execute runs tasks one after another on a single thread. The
			// thread-pool executor lets this download run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				// The URL is built from friendId. If friendId is null, the request fails inside
				// the task and the picture simply stays as it is.
				downloaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"http://graph.facebook.com/" + friendId + "/picture?type=large");
			} else {
				downloaderTask
						.execute("http://graph.facebook.com/" + friendId + "/picture?type=large");
			}

		} catch (Exception e) {
			e.printStackTrace();
			cannotLoadImage = true;
			showDialog(DIALOG_WEB_PROBLEM);
		}

	}

	private void getFBUserDetails() {
	}

	private void setFriendName() {
		TextView friendName = (TextView) findViewById(R.id.FriendName);
		// The local TextView hides the friendName field of the same name, so the text is read
		// through this.friendName.
		friendName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

		friendName.setText(this.friendName);
	}

	private void inviteFriendToShopper() {
		Bundle params = new Bundle();
		params.putString(
				"description",
				getResources().getString(
						R.string.inviteFacebookFriendText));
		params.putString("link",
				"http://www.myshopperapp.com/");
		params.putString("to", this.friendId);
		params.putString("name", this.facebookName
				+ " sent you a request in Shopper");
		params.putString("caption", "Shopper");
	}

	// ----------------------------------------------------------
	@Override
	public Dialog onCreateDialog(int dialog_id) {
		// Activity calls this only the first time an id is passed to showDialog, and reuses the
		// returned dialog for later calls with that id. Unknown ids yield null.
		Dialog manualDialog = null;
		switch (dialog_id) {
		case DIALOG_LOGIN_PROBLEM: {
			manualDialog = getLoginProblemDialog(custom_message);
			break;
		}
		case DIALOG_WEB_PROBLEM: {
			// This message resource comes from a different package's R class than the rest of the
			// screen.
			manualDialog = getDialog(getResources().getString(
					com.VelleLin.pdn.R.string.errorServiceConnection));
			break;
		}
		default: {
			manualDialog = null;
			break;
		}
		}
		return manualDialog;
	}

	/**
	 * Builds a full-screen, untitled alert from the custom layout. The left button is hidden and
	 * the right button acts as OK.
	 */
	private Dialog getDialog(String text) {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView am = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView amTitle = (TextView) dialog
				.findViewById(R.id.alert_dialog_title);
		am.setText(text);
		amTitle.setText("");
		Button yes = (Button) dialog.findViewById(R.id.left_button);
		Button no = (Button) dialog.findViewById(R.id.right_button);
		yes.setVisibility(View.GONE);
		no.setText(getResources().getString(R.string.okButton));

		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
				// In web mode, or after the picture download failed to start, OK also closes the
				// activity. Otherwise it only closes the dialog.
				if (screen == SHOPPER_FRIEND_SCREEN || cannotLoadImage)
					finish();

			}
		});

		// Returning true consumes every key, so only back has any effect while this dialog is
		// shown. The listener fires for both the press and the release of back.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					try {
						arg0.dismiss();
					} catch (Exception e) {
						// A failure to dismiss is reported as an analytics event carrying a name,
						// a fixed id and the message instead of being thrown. The finish check
						// below still runs.
						final Map<String, String> stringMap = new HashMap<String, String>();
						stringMap.put("Name", "PopupCrash");
						stringMap.put("id", "23");
						stringMap.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", stringMap);
					}
					if (screen == SHOPPER_FRIEND_SCREEN || cannotLoadImage)

						finish();
				}
				return true;
			}
		});

		return dialog;
	}

	private void showInviteFriendListOfRecipes() {
		FlurryAgent.onEvent("GO_TO_SEE_LIST_OF_RECIPES_SEND_TO_FRIEND");
		Intent intent = new Intent();
		intent.setClass(this, InviteFriendListOfRecipes.class);
		// The chosen recipe comes back through onActivityResult under RECIPE_REQUEST_CODE.
		startActivityForResult(intent, RECIPE_REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECIPE_REQUEST_CODE) {
			// A cancelled picker does nothing. With RESULT_OK, data is read without a null check.
			if (resultCode == RESULT_OK) {
				// The keys "recipeToTry" and "imageUrl" must match what InviteFriendListOfRecipes
				// puts into its result intent.
				ListObj recipeToTry = (ListObj) data
						.getSerializableExtra("recipeToTry");
				String imageUrl = data.getStringExtra("imageUrl");
				sendRecipeToTry(recipeToTry, imageUrl);
			}
		}
	}

	private void sendRecipeToTry(ListObj recipeToTry, String imageUrl) {
		Bundle params = new Bundle();

		params.putString(
				"description",
				getResources().getString(
						R.string.facebookSendRecipeToTry));
		// A null or empty image URL leaves out the picture key entirely rather than storing an
		// empty value.
		if (imageUrl != null && imageUrl.length() != 0)
			params.putString("picture", imageUrl);
		params.putString("link", recipeToTry.getListURL());
		params.putString("to", this.friendId);
		params.putString("name", recipeToTry.getName());
		params.putString("actions",
				"[{'name':'Get Shopper Now!','link':'https://apps.facebook.com/shopperapp'}]");
		params.putString("caption", "Shopper");
	}

	private void checkForFBToken() {
	}

	private void showErrorPopup() {
		if (isFinishing() == false) {
			String text = getResources().getString(
					R.string.noFacebookRecipeShare);
			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.popupInit(this, 1, text);
			infoPopup.popupShow();
		}
	}

	// ********************************************Handler
	// definition***********************************************//
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so these cases run on
			// the UI thread whichever thread the InvokeListener callbacks arrive on.
			switch (msg.what) {
			case showloginproblemscreen:
				showLoginProblemScreen();
				break;
			case hideprogressdialog:
				hideProgressDialog();
				break;
			default:
				break;
			}
		}

	}; // end handler definition

	/**
	 * Message codes for hRefresh; they only need to differ from each other.
	 */
	public static final int showloginproblemscreen = 95;
	public static final int hideprogressdialog = 96;

	private void showLoginProblemScreen() {
		showDialog(DIALOG_LOGIN_PROBLEM);
	}

	/**
	 * Uses the same layout as getDialog, but OK only cancels the dialog. With no key listener,
	 * back just cancels it because it is cancelable.
	 */
	private Dialog getLoginProblemDialog(String text) {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView am = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView amTitle = (TextView) dialog
				.findViewById(R.id.alert_dialog_title);
		am.setText(text);
		amTitle.setText("");
		Button yes = (Button) dialog.findViewById(R.id.left_button);
		Button no = (Button) dialog.findViewById(R.id.right_button);
		yes.setVisibility(View.GONE);
		no.setText(getResources().getString(R.string.okButton));
		no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		return dialog;
	}

	private void hideProgressDialog() {
		// Safe to call repeatedly, for example from onCancel after stopLogin has already hidden
		// the dialog. The field is cleared so the next show starts fresh.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}

	private void showProgressDialog(String text) {

		// An indeterminate spinner with an empty title.
		progressDialog = ProgressDialog.show(this, "", //$NON-NLS-1$
				text, true);
		// Back during the spinner cancels the login itself, not only the dialog, and consumes the
		// key.
		progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					stopLogin();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * An exception from cancelRegister is logged at level 1 and swallowed, so the spinner is still
	 * hidden afterwards.
	 */
	private void stopLogin() {
		try {
			if (facebookLoginManager != null)
				facebookLoginManager.cancelRegister();
		} catch (Exception ex) {
			Logger.log("LoginSelectionScreen.stopLogin() error "
					+ ex.getMessage(), 1);
		}
		hideProgressDialog();
	}

	/*
	 * ======================================================================
	 * ===== WebView support=
	 * =======================================================================
	 */

	private class Callback extends WebViewClient {
		/**
		 * Returning false lets the WebView load every URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return (false);
		}
	}

	private void emailClient() {
		// Email composition is handed over to InviteFriendEmailManager, with this activity as its
		// context.
		new InviteFriendEmailManager(this).emailClient();
	}

	private void openUrl() {

		// The stored user token is sent as a query parameter to identify the user to the profile
		// service.
		String current_user_token = UserInfoDal.getUserInfo()
				.getToken();

		String platformType = ClientApplication.applicationVersion;
		int heightPixels = getWindowManager().getDefaultDisplay().getWidth();
		int widthPixels = getWindowManager().getDefaultDisplay().getHeight();
		String clientOSVersion = android.os.Build.VERSION.RELEASE;
		String clientDeviceName = android.os.Build.MODEL;
		String baseURL = SettingsDal.getSettings()
				.getServiceURL();

		// Query parameters carry the token, product, OS release, a size string, device model, an
		// action name and friendId as fbid, on top of the configured service base URL.
		String url = baseURL
				+ "/webservices/services/profiles/profile.php?&usertoken="
				+ current_user_token + "&product=" + platformType + "&version="
				+ clientOSVersion + "&size=" + heightPixels + "x"
				+ widthPixels + "&device=" + clientDeviceName
				+ "&firmware=6.1&no_cache=1373466696"
				+ "&action=DISPLAY_FB_USER_ACTIVITY_LASTEST_RECIPES" + "&fbid="
				+ friendId;

		// The URL is built in every mode but loaded only in web mode. So the call from
		// onCallSuccess does nothing in invite mode.
		if (screen == SHOPPER_FRIEND_SCREEN) {
			webView = (WebView) findViewById(R.id.RecentActivityWebView);
			final WebSettings webSettings = this.webView.getSettings();
			// Scripts are allowed to run; zoom controls are turned off, and overview mode with
			// initial scale 1 fits the page to the view.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setLoadWithOverviewMode(true);
			this.webView.setInitialScale(1);

			webSettings.setUseWideViewPort(false);
			this.webView.setVisibility(View.VISIBLE);
			// The cache is cleared before each load, so the profile page is always fetched fresh.
			this.webView.clearCache(true);
			this.webView.clearView();
			this.webView.setWebViewClient(new Callback());

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links with this scheme carry a recipe payload that A2ListManager parses;
					// they are never loaded as pages.
					if (url.startsWith("myshopperandroidwebapi:")) {
						FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
						ListObj newRecipe = A2ListManager.parseA2LMessage(url);
						
						// An unparseable payload is logged with the whole URL and an error popup
						// is shown. Returning true still keeps the WebView from trying to open the
						// custom scheme.
						if (newRecipe == null) {
							final Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("Problematic recipe URL", url);
							FlurryAgent.logEvent(
									"BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED",
									parameters);
							showInfo(getResources().getString(
									R.string.error_recipe_added));
							return true;
						}
						

						// Save the recipe to the DB!
						final long nRowID = DB2Dal
								.insertRecipe(newRecipe);

						// -1 means an insert error, 0 means the recipe is already stored
						if (nRowID != -1L
								&& nRowID != 0) {

							showInfo(getResources().getString(R.string.info_recipe_added));
							// A new recipe posts an application-wide event through
							// ApplicationManager with a fixed id and a Long -1 argument. This
							// WebViewClient is passed as the last argument.
							ApplicationManager
									.getApplicationManager()
									.postGlobalEvent(
											-9053744768810050639L,
											0, 0, new Long(-1), this);

						} else if (nRowID == 0) {
							showInfo(getResources().getString(R.string.recipe_already_stored));
						} else {
							showInfo(getResources().getString(R.string.error_recipe_added));
						}
						return true;
					} else {
						if (url.indexOf("welcome-home.php") > 0) {
							checkForFBToken();
							return true;

						} else {
							// Sharing links are blocked, and the noFacebookRecipeShare popup is
							// shown instead.
							if (url.contains("SHARE_USER_RECIPES_WITH_FB_FRIEND") ) {
								showErrorPopup();
								return true;
							}
						}
					}

					// Every other URL loads inside this same WebView rather than an external
					// browser.
					return false;
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The progress overlay appears at the start of each page load, redirects
					// included.
					LinearLayout pb = (LinearLayout) findViewById(R.id.progressbarLayout);
					pb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Views are not touched once the activity is finishing.
					if (!isFinishing()) {
						LinearLayout pb = (LinearLayout) findViewById(R.id.progressbarLayout);
						pb.setVisibility(View.GONE);

					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Only timeout, connect and host-lookup errors are handled; for other errors
					// the WebView keeps whatever it shows.
					switch (errorCode) {
					case ERROR_TIMEOUT:
					case WebViewClient.ERROR_CONNECT:
					case WebViewClient.ERROR_HOST_LOOKUP: {
						try {
							view.stopLoading();
						} catch (Exception e) {
							// DO nothing
						}
						try {
							view.clearView();
						} catch (Exception e) {
							// DO nothing
						}
						// The failed page is replaced with an empty document so the WebView's own
						// error page stays hidden. The error dialog then closes the activity on
						// OK, since this is web mode.
						webView.loadData(Uri.encode("<html></html>"),
								"text/html", "UTF-8");
						showDialog(DIALOG_WEB_PROBLEM);
					}
					}
				}
			});
			webView.loadUrl(url);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView history. webView stays null in invite mode, so back falls
		// through to the default there.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (this.webView != null && this.webView.canGoBack())) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ******************************************Image server
	// download************************************************
	static Bitmap downloadBitmap(String url) {
		// Runs on the task's worker thread. It returns null for a non-200 status, a missing
		// entity, data that cannot be decoded, or any exception.
		Logger.log("downloadBitmap()", 0);
		HttpParams httpParameters = new BasicHttpParams();
		// Forces HTTP/1.1 and a 10 000 ms socket read timeout.
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		httpParameters.setParameter("http.socket.timeout",
				new Integer(10 * 1000));

		// A new client is made for each call and shut down in the finally block, so no connection
		// outlives the call.
		final HttpClient client = new DefaultHttpClient(httpParameters);

		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// The body of an error response is consumed to release the connection before returning
			// null.
			if (statusCode != HttpStatus.SC_OK) {
				Logger.log(
						"InviteFriendScreen.finally input stream error null",
						0);
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream yields null for data it cannot decode, so the caller receives
					// null in that case too.
					Bitmap bi = BitmapFactory.decodeStream(inputStream);
					Logger.log(
							"InviteFriendScreen.return return bitmap",
							0);
					return bi;
				} finally {
					if (inputStream != null) {
						Logger.log(
								"InviteFriendScreen.finally input stream not null",
								0);
						inputStream.close();
					} else {
						Logger.log(
								"InviteFriendScreen.finally input stream is null",
								0);
					}
					// Runs on every path out of the inner try, including decode exceptions, after
					// the stream is closed.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			Logger.log("InviteFriendScreen.error " + e.getMessage(),
					1);
			// Any exception aborts the request; control then falls through to the null return
			// below.
			getRequest.abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		Logger.log("InviteFriendScreen.return return null",
				0);
		return null;
	}

	/*
	 * Downloads an image in the background and sets it on the given
	 * ImageView. Each instance can be executed only once.
	 */
	public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * A weak reference, so a finished activity's ImageView can be collected while the download
		 * is running.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/*
		 * Actual download method, run in the task thread.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			// params comes from the execute() call: params[0] is the url.
			url = params[0];
			return downloadBitmap(params[0]);
		}

		/*
		 * Once the image is downloaded, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task leaves the view untouched.
			if (isCancelled()) {
				return;
			}

			// A null bitmap leaves the current image in place. Any exception while setting it is
			// swallowed.
			if (bitmap != null) {
				try {
					if (imageViewReference != null) {
						ImageView imageView = imageViewReference.get();
						getBitmapDownloaderTask(imageView);
						// The view may already have been collected, in which case nothing is set.
						if (imageView == null) {
							return;
						}
						Logger.log("Setting image not null",
								0);
						imageView.setImageBitmap(bitmap);
					} else {
						Logger.log("Setting image null", 0);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/*
	 * A Drawable holding a weak reference to the task that downloads the
	 * image for an imageView.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * A weak reference, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			// Draws as solid black while it is the view's drawable.
			super(Color.BLACK);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Returns the task only when the view's current drawable is a DownloadedDrawable. It returns
	 * null for a null view or any other drawable.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/*
	 * =====Onclick events listeners==============================================
	 * ==================
	 * =======================================================================
	 * =====
	 */

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Mirrors the hardware back key: it walks the web history first, otherwise it logs the
			// event and closes the screen.
			if (webView != null && webView.canGoBack())
				webView.goBack();
			else {
				FlurryAgent.onEvent("BACK_FROM_INVITE_FRIEND_SCREEN");
				finish();
			}
		}
	};

	View.OnClickListener inviteFriendListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("INVITE_FRIEND_TO_SHOPPER_SCREEN");
			// Logs the invite event before running inviteFriendToShopper.
			inviteFriendToShopper();
		}
	};

	View.OnClickListener sendRecipeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the recipe picker; what it returns is handled in onActivityResult.
			showInviteFriendListOfRecipes();
		}
	};

	View.OnClickListener sendEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("SEND_EMAIL_FROM_INVITE_FRIEND_SCREEN");
			// Logs the event, then hands off to emailClient.
			emailClient();
		}
	};

	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the same menu as the hardware menu key, built by onCreateOptionsMenu.
			openOptionsMenu();
		}
	};

	/**
	 * Logs the event, then opens LoginSelectionScreen with toFriendsScreen set to true. A failure
	 * to start it is logged rather than thrown.
	 */
	private void showSelectionLoginScreen() {
		try {
			FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
			Intent intent = new Intent();
			intent.putExtra("toFriendsScreen", true);
			intent.setClass(this, LoginSelectionScreen.class);
			startActivity(intent);
		} catch (Exception ex) {
			Logger.log(
					"Shopper.showRegisterScreen Exception" + ex.getMessage(),
					1);
		}

	}

	/*
	 * Now the facebook login manager
	 */
	private InvokeListener facebookLoginManagerInvokeListener = new InvokeListener() {

		@Override
		public void onCancel() {
			// Callbacks never touch views directly; they post to hRefresh so the UI work runs on
			// the main thread.
			hRefresh.sendEmptyMessage(hideprogressdialog);
		}

		@Override
		public void onCallSuccess(long methodID, Object methodData) {
			hRefresh.sendEmptyMessage(hideprogressdialog);
			FlurryAgent.onEvent("FACEBOOK_REGISTER_OPTIONAL_SIGNIN_SUCCEED");
			// After a successful login, a fixed-id application event is fired, and openUrl is then
			// called directly from this callback.
			ShopperApplicationManager
					.FireApplicationManager(
							-2527284134689622234L,
									0, 0, null, null);
			openUrl();

		}

		@Override
		public void onCallNotSuccess(long methodID, String message) {
			// The message is stored before posting, so the dialog built later reads it. The
			// handler processes messages in order, so the spinner is hidden before the problem
			// dialog appears.
			custom_message = message;
			hRefresh.sendEmptyMessage(hideprogressdialog);
			hRefresh.sendEmptyMessage(showloginproblemscreen);
		}

	};

}
