/*
 * Wires eight buttons to other screens, adds an ad banner, and on creation picks one of three
 * routes: the tour, the purchase flow for gold, or the configured starting screen. The starting
 * screen can also be reached later through hRefresh when RemoteNotificationManager posts
 * showStartupScreen during onResume; isStartupScreenNeeded keeps it to one opening. A static
 * instance points at the live activity and is cleared on destroy only if it still refers to this
 * one. The search screen reports back through onActivityResult, which opens the current list with
 * Snap2Add.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ParseNotificationReceiver;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.LaunchManager;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;

/**
 * Home screen: leads to the lists, recipes, stores, friends, settings, the scanner and Snap2Add.
 * At start it opens a pushed screen, else the starting screen chosen in the settings.
 */
public class HomeScreen extends DontSleepManagerActivity {

	/**
	 * Set in onCreate; a newer HomeScreen overwrites it, which is why onDestroy compares before
	 * clearing.
	 */
	private static HomeScreen instance = null;

	/**
	 * Message code shared by hRefresh and the notification check in onResume.
	 */
	private static final int showStartupScreen = 1;

	/**
	 * Request code for SearchScreen so onActivityResult can tell its result apart.
	 */
	private static final int searchScreenRequest = 2;

	/**
	 * Starts false and only the intent extra can set it true; showStartupScreen resets it, so
	 * later messages or calls do nothing.
	 */
	private boolean isStartupScreenNeeded = false;

	/**
	 * Created as a field while the activity is built on the UI thread, so its messages are handled
	 * there.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == showStartupScreen) {
				showStartupScreen();
			}
		}
	};

	public static HomeScreen getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		instance = this;
		// Listeners and banner are set up before the intent is read, so they exist whichever
		// branch below runs.
		registerListeners();
		startBannerAds();

		Bundle extras = getIntent().getExtras();
		boolean isInitialStartup = false;
		boolean goldSubscription = false;
		if (extras != null) {
			// A missing key reads as false, so an intent without these extras leaves all three
			// off.
			isStartupScreenNeeded = extras.getBoolean("showStartupScreen", false);
			isInitialStartup = extras.getBoolean("isInitialStartup", false);
			goldSubscription = extras.getBoolean("goldSubscription", false);
		}

		// The tour wins over the other routes: it marks itself shown, clears a reset request, and
		// cancels the starting screen so a later hRefresh message cannot open it.
		if (isInitialStartup && (!SettingsDal.hasWasTourScreen() || SettingsDal.hasResetTourScreen())) {
			SettingsDal.setWasTourScreen();
			SettingsDal.removeResetTourScreen();
			isStartupScreenNeeded = false;
			showTourScreen();
		}
		else if (goldSubscription) {
			// isStartupScreenNeeded stays as read here, so a later showStartupScreen message can
			// still open the starting screen.
			LaunchManager.startPurchaseIntent(this);
		}
		else if (isStartupScreenNeeded && !ParseNotificationReceiver.isNewNotification) {
			showStartupScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pushed screen opens once; an unknown push action falls back to the starting screen.
		new RemoteNotificationManager(this).checkParseNotificationScreen(hRefresh, showStartupScreen);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens a Flurry session that onStop ends.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_HOMESCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void registerListeners() {
		findViewById(R.id.homeListsButton).setOnClickListener(listsListener);
		findViewById(R.id.homeCurrentListButton).setOnClickListener(currentListListener);
		findViewById(R.id.homeRecipesButton).setOnClickListener(recipesListener);
		findViewById(R.id.homeStoresButton).setOnClickListener(storesListener);
		findViewById(R.id.homeFriendsButton).setOnClickListener(friendsListener);
		findViewById(R.id.homeScannerButton).setOnClickListener(scannerListener);
		findViewById(R.id.homeSnap2AddButton).setOnClickListener(snap2AddListener);
		findViewById(R.id.homeSettingsButton).setOnClickListener(settingsListener);
	}

	View.OnClickListener listsListener = new View.OnClickListener() {
		public void onClick(View v) {
			LaunchManager.showListScreen(HomeScreen.this, false);
		}
	};

	View.OnClickListener currentListListener = new View.OnClickListener() {
		public void onClick(View v) {
			showCurrentListScreen();
		}
	};

	View.OnClickListener recipesListener = new View.OnClickListener() {
		public void onClick(View v) {
			LaunchManager.showRecipesScreen(HomeScreen.this, false, true);
		}
	};

	View.OnClickListener storesListener = new View.OnClickListener() {
		public void onClick(View v) {
			LaunchManager.showStoresScreen(HomeScreen.this, false);
		}
	};

	View.OnClickListener friendsListener = new View.OnClickListener() {
		public void onClick(View v) {
			showFriendsScreen();
		}
	};

	View.OnClickListener scannerListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both the scanner and Snap2Add buttons open SearchScreen; only the extra key named by
			// entry differs.
			showSearchScreen("isFromHomeScanner");
		}
	};

	View.OnClickListener snap2AddListener = new View.OnClickListener() {
		public void onClick(View v) {
			showSearchScreen("isFromSnapp2Add");
		}
	};

	View.OnClickListener settingsListener = new View.OnClickListener() {
		public void onClick(View v) {
			showSettingsScreen();
		}
	};

	/**
	 * Opens the screen chosen under Appearance / Starting screen; the home screen needs nothing.
	 */
	private void showStartupScreen() {
		// Both onCreate and the hRefresh message route here, so the flag makes the second arrival
		// a no-op.
		if (!isStartupScreenNeeded) {
			return;
		}
		isStartupScreenNeeded = false;
		FirstLoadingScreenType startupScreen = SettingsDal.getStartupScreenSettings();
		// Any other setting falls through and the home screen stays shown.
		if (startupScreen == FirstLoadingScreenType.FirstLoadListsScreen) {
			LaunchManager.showListScreen(this, false);
		}
		else if (startupScreen == FirstLoadingScreenType.FirstLoadCurrentListScreen) {
			showCurrentListScreen();
		}
	}

	/**
	 * Without a current list the lists screen opens instead.
	 */
	private void showCurrentListScreen() {
		ListObj currentList = DB2Dal.getCurrentList();
		// Null when no current list is set, in which case the lists screen opens.
		if (currentList == null) {
			LaunchManager.showListScreen(this, false);
		}
		else {
			LaunchManager.showListItemsScreen(this, currentList.getID(), false, true);
		}
	}

	private void showTourScreen() {
		// Launch failures are only logged, so the home screen stays up.
		try {
			Intent intent = new Intent();
			intent.setClass(this, TourScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("HomeScreen.showTourScreen Exception" + e.getMessage(), 1);
		}
	}

	/**
	 * Friends come from Facebook, so a user without a Facebook session logs in first.
	 */
	private void showFriendsScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_FRIENDS_SCREEN");
			Intent intent = new Intent();
			// A null token means no Facebook login; the extra tells the login screen to go on to
			// friends.
			if (AccessToken.getCurrentAccessToken() == null) {
				intent.setClass(this, LoginSelectionScreen.class);
				intent.putExtra("toFriendsScreen", true);
			}
			else {
				intent.setClass(this, FriendsScreen.class);
				intent.putExtra("isFromHomeScreen", true);
			}
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("HomeScreen.showFriendsScreen Exception" + e.getMessage(), 1);
		}
	}

	/**
	 * The search screen opens the scanner for both entries; it checks the membership itself.
	 */
	private void showSearchScreen(String entry) {
		try {
			FlurryAgent.onEvent("GO_TO_SCANNER_FROM_HOME_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, SearchScreen.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromHomeScreen", true);
			// entry is the boolean key that marks which home button was used.
			bundle.putBoolean(entry, true);
			intent.putExtras(bundle);
			// Started for a result so onActivityResult can pick up the Snap2Add choice.
			startActivityForResult(intent, searchScreenRequest);
		} catch (Exception e) {
			Logger.log("HomeScreen.showSearchScreen Exception" + e.getMessage(), 1);
		}
	}

	/**
	 * The Snap2Add entry answers RESULT_OK when the scanner's Snap2Add was chosen: the current list
	 * opens its Snap2Add camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result is ignored.
		if (requestCode == searchScreenRequest && resultCode == RESULT_OK) {
			ListObj currentList = DB2Dal.getCurrentList();
			// Without a current list there is nothing to add to, so the lists screen opens
			// instead.
			if (currentList == null) {
				LaunchManager.showListScreen(this, false);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, ListItemsScreen.class);
			intent.putExtra("selectedList", currentList.getID());
			intent.putExtra("isFromHomeScreen", true);
			// The same isFromSnapp2Add key the search screen got, here asking the list to open its
			// Snap2Add camera.
			intent.putExtra("isFromSnapp2Add", true);
			startActivity(intent);
		}
	}

	/**
	 * The home banner shows where ads are available: always without gold, for gold members only
	 * when home offers are allowed (in-app offers settings).
	 */
	private void startBannerAds() {
		// Not subscribed gives ads; subscribed with home ads allowed gives ads; subscribed and not
		// allowed leaves the banner out.
		if (!SettingsDal.getIsSubscribedUser() || SettingsDal.getIsAllowedHomeScreenAds()) {
			PDNAdSpec zoneSpec = new PDNAdSpec();
			zoneSpec.setAppZone(PDNAdZones.inHomeScreenLargeZone);
			// The placeholder height is width / 3.2, truncated: a 1080 px wide display gives 337
			// px.
			int widthDisplay = getWindowManager().getDefaultDisplay().getWidth();
			PDNAdView adView = new PDNAdView(this, zoneSpec, true);
			adView.setContentPlaceholder(widthDisplay, (int) (widthDisplay / 3.2));
			adView.setBackgroundColor(Color.DKGRAY);
			adView.setAdViewListener(new PDNAdViewListener() {
				// Errors, loads, empty zones, resumes and log requests are all ignored; only
				// add-to-list reaches the app.
				public void onAdViewError(PDNAdView pdnAdView, PDNAdError error) {
				}

				public void onAdLoaded(PDNAdView pdnAdView) {
				}

				public void onNoAds(PDNAdView pdnAdView) {
				}

				public void onAdResumed(PDNAdView pdnAdView) {
				}

				public void onAddNeedToLog(Date date, String s) {
				}

				public void onAdViewAddToList(PDNAdView pdnAdView, PDNAddToListInfo pdnAddToListInfo) {
					// The ad's add-to-list action becomes a shopping list item through
					// ShoppingListManager.
					ShoppingListManager.addShoppingListItemForObjectRecognized(pdnAddToListInfo);
				}
			});
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adControlLayout);
			adLayout.addView(adView);
			// Started only after the view is placed in the layout.
			adView.start();
		}
	}

	private void showSettingsScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_SETTINGS");
			Intent intent = new Intent();
			intent.setClass(this, SettingsScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("HomeScreen.showSettingsScreen Exception" + e.getMessage(), 1);
		}
	}
}
