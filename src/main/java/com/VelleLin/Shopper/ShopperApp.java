package com.VelleLin.Shopper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.VelleLin.PDN;
import com.VelleLin.pdn.common.PDNSignalCacheQueue;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UnitOfMeasureDal;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.store.VersioningStore;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.SessionExpiredScreen;
import com.VelleLin.Shopper.ui.ShopperExceptionScreen;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.ShopperUncaughtExceptionHandler;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNLoginInfo;
import com.VelleLin.pdn.listeners.PDNAdListener;
import com.ValsaRel.common.commonUtils.Logger;
import com.parse.Parse;

/**
 * The application: opens the database, starts Parse and PDN, installs the crash handler, then
 * tells the start screen (Shopper) that the app is loaded.
 */
public class ShopperApp extends Application {

	private static ShopperApp instance = null;
	private static Intent savedIntent = null;
	private static boolean appReady = false;
	/**
	 * The activity last resumed; used where a screen's resources are needed outside a screen.
	 */
	private static Activity activity = null;

	public boolean desktopIconCreated = false;
	private String lastLoginSelectionAction = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appReady = false;

		Thread.setDefaultUncaughtExceptionHandler(new ShopperUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
		registerActivityLifecycleCallbacks(activityCallbacks);
		// The queue worker: WS.addToQueue posts this event for every queued request.
		registerReceiver(BackgroundThread.getInstance(), new IntentFilter(String.valueOf(-4908763546454304690L)));
		// A list call answered "session expired" (error code 2): the user logs in again.
		registerReceiver(sessionExpiredReceiver, new IntentFilter(String.valueOf(2887513884982651844L)));

		Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID").clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(SettingsStore.getWebService(this) + "/parse/").build());
		PDN.initialize(this, "YOUR_PARTNER_ID");
		PDN.setAdListener(adListener);
		// PDN's queues take the Looper of the thread that makes them: the signal cache is made here, not by a first ad request.
		PDNSignalCacheQueue.getInstance();
		// The list and store caches change only on the main thread.
		DB2Dal.initHandler();
		ShopDal.initHandler();
		UnitOfMeasureDal.getInstance();

		new Thread(new Runnable() {
			public void run() {
				loadApplicationData();
			}
		}).start();
	}

	/**
	 * Creates (or upgrades) and opens the database, then sends the "app loaded" event that
	 * Shopper waits for.
	 */
	private void loadApplicationData() {
		try {
			VersioningStore.CreateDatabase(this);
			VersioningStore.validateDatabaseVersion(this);
			DataBaseHelper.getInstance(this).globalOpenDatabase();
			// An empty unit table is seeded from UnitsOfMeasure.xml.
			UnitOfMeasureDal.getInstance().validateUnits();
			appReady = true;
			ApplicationManager.getApplicationManager().postGlobalEvent(-8553297141579943789L);
		} catch (Exception e) {
			Logger.log("ShopperApp.loadApplicationData() error " + e.getMessage(), 1);
		}
	}

	private PDNAdListener adListener = new PDNAdListener() {
		@Override
		public void onAddToList(PDNAddToListInfo addToListInfo) {
			ShoppingListManager.addShoppingListItemForObjectRecognized(addToListInfo);
		}

		@Override
		public void onUserNeedToLogin(PDNLoginInfo loginInfo) {
			Intent intent = new Intent();
			intent.setClass(ShopperApp.this, LoginSelectionScreen.class);
			intent.putExtra("GoToLogin", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	private BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!(activity instanceof SessionExpiredScreen)) {
				Intent login = new Intent(ShopperApp.this, SessionExpiredScreen.class);
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(login);
			}
		}
	};

	private ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
		public void onActivityResumed(Activity a) {
			activity = a;
		}

		public void onActivityDestroyed(Activity a) {
			if (activity == a) {
				activity = null;
			}
		}

		public void onActivityCreated(Activity a, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle outState) {
		}
	};

	public static Context getContext() {
		return instance;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static boolean isAppReady() {
		return appReady;
	}

	public static Intent getSavedIntent() {
		return savedIntent;
	}

	public static void setSavedIntent(Intent intent) {
		savedIntent = intent;
	}

	public String getLastLoginSelectionAction() {
		return lastLoginSelectionAction;
	}

	public void setLastLoginSelectionAction(String action) {
		lastLoginSelectionAction = action;
	}

	/**
	 * Uploads the aisle order of the user's searched stores that is not on the server yet.
	 */
	public void updateStoreAisles() {
		ShopDal.uploadStoresAislesIfNeeded();
	}

	/**
	 * Opens the crash screen with the report text; called by ShopperUncaughtExceptionHandler.
	 */
	public void startCrashScreen(String crashString) {
		Intent intent = new Intent();
		intent.setClass(this, ShopperExceptionScreen.class);
		intent.putExtra("CrashString", crashString);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
