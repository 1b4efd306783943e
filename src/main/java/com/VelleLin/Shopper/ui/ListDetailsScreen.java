package com.VelleLin.Shopper.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.ListStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListDetailsScreen extends GoldMembershipRegularActivity {
	public static final int SHARE_SCREEN_REQUEST = 100;
	public static final int SELECT_STORE_REQUEST = 101;
	public static final int refreshTable = 102;
	public static final int setListName = 103;
	public static final int SHARE_AND_CREATE_LIST_REQUEST = 104;
	public static final int SHARE_AND_CREATE_LIST_LOGIN_REQUEST = 105;
	public static final int VOICE_ACTIVITY = 1;
	public static ListDetailsScreen instance = null;

	private boolean oldManaged;
	private String oldListName;
	private boolean copyItems;
	private String voiceListName;
	private boolean createAndShare; // Create and share list flag
	private int currentSorting;
	private ListObj listObj = null;
	private ArrayList<ListItemObj> checkedItems = null;
	private boolean firstScrollCheck;
	private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
	private ShopLocalStore newListShop = null;// store picked for new list
	private String emailsForSharing = "";// e-mails to share the new list with
	private String newListName;
	private boolean isHidden;
	private boolean isFirstAppearence = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_details_screen);

		Bundle extras = getIntent().getExtras();
		listObj = (ListObj) extras.getSerializable("listObj");
		checkedItems = (ArrayList<ListItemObj>) extras
				.getSerializable("checkedItems");
		copyItems = extras.getBoolean("copyItems");
		newListName = extras.getString("newListName"); // set
														// automatic list
														// name
		if (listObj != null) {
			currentSorting = listObj.getLastItemsInListOrder();
			oldManaged = listObj.getIsManaged();
			oldListName = listObj.getName();
		} else {
			// For a new list the initial sorting comes from the setting's value. It indexes
			// listPresentationWord in bindControls.
			currentSorting = SettingsDal.getShowAislesInList().getValue();
		}

		// Holds the most recently created screen, until it is destroyed, so that other classes can
		// reach it through getInstance().
		ListDetailsScreen.instance = this;// for update from other classes
		setLabelText();
		setAllListeners();
		// The receiver is registered only for existing lists. onDestroy unregisters under the same
		// isNew() test, so both conditions must stay in step.
		if (!isNew()) {
			registerReceiver();
		}
		setNameForNewList();
		setNameForList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels, visibility and values are rebuilt on each resume, so changes made on other
		// screens are reflected here.
		bindControls();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!isNew())
			destroyReceiver();

		if (instance == this)
			instance = null;
	}

	@Override
	public void onBackPressed() {
		// Leaving an existing list always saves it, and saveChanges finishes the screen itself.
		// Leaving a new list discards it.
		if (!isNew())
			saveChanges();
		else
			super.onBackPressed();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// The action is built from the same long value that ListUpdatedReceiver compares against.
		// Both must change together.
		filter.addAction(String
				.valueOf(445123066755120223L)); // refresh
												// screen

		this.registerReceiver(listUpdateReceiver, filter);
	}

	private void destroyReceiver() {
		this.unregisterReceiver(listUpdateReceiver);
	}

	// Check and hide keyboard when scroll event is generated
	private void initScrollListener() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.listDetailsScrollView);

		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						// The first scroll callback only arms the flag, so the scroll produced by
						// the initial layout never hides the keyboard. Later scrolls past 20
						// pixels hide it.
						if (firstScrollCheck && scrollView.getScrollY() > 20) {
							hideKeyboard();
						} else {
							firstScrollCheck = true;
						}
					}
				});
	}

	private void setNameForList() {
		if (isNew()) {
			return;
		}

		EditText listName = (EditText) findViewById(R.id.ListName);
		listName.setText(listObj.getName());

		// Shared state 4 locks the name field and its label. saveChanges also skips writes for
		// that state.
		if (listObj.getSharedState() == 4) {
			listName.setEnabled(false);
			listName.setFocusable(false);
			((TextView) findViewById(R.id.ListNameLabel)).setEnabled(false);
		} else {
			listName.requestFocus();
		}
	}

	private void setNameForNewList() {
		if (!isNew()) {
			return;
		}

		final EditText etListName = (EditText) findViewById(R.id.ListName);
		etListName.setOnTouchListener(cancelTouchListener);
		etListName.addTextChangedListener(editTextWatcher);

		// A name passed in by the caller takes precedence over the generated one.
		if (newListName != null && newListName.length() != 0) { // Set name
																// passed in
																// by the caller
			etListName.setText(newListName);
		} else {
			// Counts every existing list whose name starts with the base string. With two such
			// lists the field gets the base string plus " 2". With none it gets the bare base
			// string.
			int count = 0;
			List<ListObj> lists = DB2Dal.getLists();

			for (ListObj listObj : lists) {
				if (listObj.getName().startsWith(
						getResources().getString(R.string.newListString))) {
					++count;
				}
			}

			if (count == 0) {
				etListName.setText(getResources().getString(
						R.string.newListString));
			} else {
				etListName.setText(getResources().getString(
						R.string.newListString)
						+ " " + count);
			}
		}

		etListName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.selector_clear, 0);
	}

	// MARK:Utility methods
	private boolean isNew() {
		if (listObj == null) {
			return true;
		} else {
			return false;
		}
	}

	private void setLabelText() {
		if (isNew()) {
			((TextView) findViewById(R.id.TopTextInfo)).setText(getResources()
					.getString(R.string.addListText));
		} else {
			((TextView) findViewById(R.id.TopTextInfo)).setText(getResources()
					.getString(R.string.menuEditList));
		}
	}

	// MARK:MenuOptions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu); // Added three options: Home, CCS and Info
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			FlurryAgent.onEvent("OPEN_HOME_SCRREN_FROM_LIST_DETAILS_OPTION_MENU");
			hideKeyboard();
			showHomeScreen();
			return true;
		case 1: {
			FlurryAgent.onEvent("CCS_FROM_LIST_DETAILS_SCREEN");

			final Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
		}
			return true;
		case 2:
			FlurryAgent.onEvent("INFO_FROM_LIST_DETAILS_SCREEN");
			showInfo();
			return true;
		default:
			return false;
		}

	}

	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, 0, 0,
				getResources().getString(R.string.menuItemHome));
		mnu1.setAlphabeticShortcut('h');
		mnu1.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem mnu2 = menu.add(1, 1, 1,
				getResources().getString(R.string.menuItemCss));
		mnu2.setAlphabeticShortcut('c');
		mnu2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

		MenuItem mnu3 = menu.add(2, 2, 2,
				getResources().getString(R.string.menuItemInfo));
		mnu3.setAlphabeticShortcut('i');
		mnu3.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}

	// MARK:Finish menu options
	private void showInfo() {
		// Skipped while finishing, because the popup is created on this activity.
		if (isFinishing() == false) {
			String infoHTML;

			if (isNew()) {
				infoHTML = getResources().getString(
						R.string.info_create_new_list_screen);
			} else {
				infoHTML = getResources().getString(
						R.string.info_list_details_screen);
			}

			InfoPopupManager infoManager = new InfoPopupManager();
			infoManager.popupInit(this, 1, infoHTML);
			infoManager.popupShow();
		}
	}

	private void showVirtualKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread 800 ms after the request. If hideKeyboard ran in the
				// meantime, this one show is skipped and the flag is reset, so the next request
				// works again.
				if (!isHidden) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					isHidden = false;
				}
			}
		}, 800);
	}

	// MARK:set up all listeners
	/**
	 * Create listener objects once and use them for selected buttons.
	 */
	private void setAllListeners() {
		((ImageButton) findViewById(R.id.OkButton))
				.setOnClickListener(saveListener);
		((ImageButton) findViewById(R.id.CancelButton))
				.setOnClickListener(cancelListener);
		((EditText) findViewById(R.id.etNamelistOrganization))
				.setOnClickListener(listOrganizationListener);
		((EditText) findViewById(R.id.etlistShare))
				.setOnClickListener(shareListener);
		((EditText) findViewById(R.id.etListBadge))
				.setOnClickListener(badgeListener);
		((EditText) findViewById(R.id.etListOfSubscribers))
				.setOnClickListener(listOfSubscribersListener);
		((EditText) findViewById(R.id.etListSetStore))
				.setOnClickListener(setStoreListener);
		((CheckBox) findViewById(R.id.allowDelete))
				.setOnCheckedChangeListener(allowDeleteListener);
		((ImageButton) findViewById(R.id.voiceCreateListButton))
				.setOnClickListener(voiceListener);
		((ImageButton) findViewById(R.id.contextButton))
				.setOnClickListener(contextMenuListener);
		((EditText) findViewById(R.id.etListSetAisleOrder))
				.setOnClickListener(setAisleOrderListener);
		((ImageButton) findViewById(R.id.settingsButton))
				.setOnClickListener(settingsScreenListener);

		initScrollListener();
	}

	// MARK: saveChanges (either add/edit)
	private void saveChanges() {
		// Trims the name and collapses runs of spaces, so "  Milk   run " is saved as "Milk run".
		String newListNameStr = ((EditText) findViewById(R.id.ListName))
				.getText().toString().trim().replaceAll(" +", " ");

		// An empty name saves nothing and does not finish. Back or Cancel on an existing list then
		// leaves the screen open.
		if (newListNameStr.trim().equalsIgnoreCase("")) {
			// ListName can't be empty
			return;
		}

		hideKeyboard();

		ListObj newListObj = null;// set only when a new list is created

		if (!isNew()) { // Update items in list
			// Only written when the flag differs from the value read in onCreate, and never for
			// shared state 4. That matches the disabled name field set up in setNameForList.
			if (oldManaged != listObj.getIsManaged()
					&& listObj.getSharedState() != 4) {
				DB2Dal.updateListManaged(listObj);

				FlurryAgent.onEvent("LIST_UPDATED_LIST_DETAILS_SCREEN");
			}

			// Renames only when the normalized text differs from the name at creation time. Shared
			// state 4 lists are never renamed.
			if (!oldListName.equals(newListNameStr)
					&& listObj.getSharedState() != 4) {
				DB2Dal.renameListDirect(listObj.getID(), newListNameStr);

				FlurryAgent.onEvent("LIST_UPDATED_LIST_DETAILS_SCREEN");
			}
		} else {// new list
			// The row is inserted first to obtain an ID. The sort order, managed flag and store
			// are then applied to the returned object and written back with updateListDirect.
			newListObj = DB2Dal.insertNewListDirect(newListNameStr);
			ApplicationManager
					.getApplicationManager()
					.postGlobalEvent(
							-8908134104313619773L, 0, 0,
							new Long(newListObj.getID()), this);
			newListObj.setItemsSortOrder(currentSorting);
			// allowDelete is the inverse of managed. That checkbox is disabled for new lists, so
			// its current checked state is what gets stored.
			newListObj.setManaged(((CheckBox) findViewById(R.id.allowDelete))
					.isChecked());

			newListObj.setStore(newListShop);
			DB2Dal.updateListDirect(newListObj);

			ListStore.updateListItemsSort(newListObj, this);

			FlurryAgent.onEvent("SAVE_NEW_LIST");
		}

		// finish() does not end this method. The items screen for a new list, or the application
		// event for an existing one, is still started afterwards.
		finish();

		if (newListObj != null) {// go to items list for new list
			showListItemsScreen(newListObj);
		} else {
			ShopperApplicationManager
					.FireApplicationManager(
							6109092300967300879L,
							0, 0, null, this);
		}
	}

	/**
	 * Hide application keyboard.
	 */
	private void hideKeyboard() {
		try {
			// Set before the call that can fail. A pending delayed show is then suppressed even
			// when there is no focused view and the hide throws.
			isHidden = true;
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception ex) {
			Logger.log(
					"ListDetailsScreen.hideKeyboard() error: " + ex.getMessage(),
					1);
		}
	}
	
	private void startVoiceRecognitionActivity(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.	EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getResources().getString(R.string.voiceNewListMessage));
		startActivityForResult(intent, VOICE_ACTIVITY);
	}

	/**
	 * Called when user selects aisle order.
	 */
	private void showCustomAisleOrder() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, CatalogScreen.class);

			Bundle mBundle = new Bundle();
			mBundle.putBoolean("isFromListDetailsScreen", true);
			mBundle.putSerializable("ShopLocalStore", newListShop);

			intent.putExtras(mBundle);

			startActivity(intent);
		} catch (Exception ex) {
			Logger.log("ListeDetailsScreen.showCustomAisleOrder Exception"
					+ ex.getMessage(), 1);
		}
	}

	/**
	 * Show login screen.
	 */
	private void showSelectionLoginScreen() {
		try {
			FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");

			final Intent intent = new Intent();
			intent.putExtra("GoToLogin", true);
			intent.putExtra("fromListDetailsShare", true);
			intent.setClass(this, LoginSelectionScreen.class);
			this.startActivityForResult(intent, SHARE_AND_CREATE_LIST_LOGIN_REQUEST);
		} catch (Exception ex) {
			Logger.log("Shopper.showRegisterScreen Exception" + ex.getMessage(),
					1);
		}
	}

	/**
	 * Called when user selects change list sorting order.
	 */
	private void getDialog() {
		String sortingItems[] = getResources().getStringArray(
				R.array.listPresentationWord);
		// currentSorting is used as the preselected index and must stay within the
		// listPresentationWord array.
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(sortingItems, currentSorting, null)
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								AlertDialog dlg = (AlertDialog) dialog;
								ListView list = dlg.getListView();
								// A new list only keeps the choice in currentSorting until it is
								// saved. An existing list writes it to the database at once and
								// reads the stored order back.
								if (isNew()) { // Set temporary variable
									currentSorting = list.getCheckedItemPosition();
								} else {// hit database
									listObj.setItemsSortOrder(list
											.getCheckedItemPosition());

									// set sort directly in data base for this
									// list, not selected items DB2Dal
									DB2Dal.updateListItemsSortDirect(listObj);

									if (listObj != null) {
										currentSorting = listObj
												.getLastItemsInListOrder();
									}
								}
								// A failure to dismiss is reported as a Flurry event and not
								// rethrown, so the refresh below still runs.
								try {
									dialog.dismiss();
								} catch (Exception e) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("Name", "PopupCrash");
									params.put("id", "25");
									params.put("Error", e.getLocalizedMessage());
									FlurryAgent
											.onEvent(
													"CRASH_BACK_TRACE",
													params);
								}
								bindControls();
							}
						}).show();

	}

	/**
	 * Called when screen is created or returned back from other screens to show
	 * information.
	 */
	private void bindControls() {
		((TextView) findViewById(R.id.ListNameLabel)).setTypeface(CustomFontsLoader
						.getTypeface(ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.listOrganizationLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.listShareLabel)).setTypeface(CustomFontsLoader
						.getTypeface(ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.listBadgeLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.listAllowDeleteLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.ListOfSubscribersLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.ListSetStoreLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.ListSetAisleOrderLabel))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.listStoreExplainText))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((TextView) findViewById(R.id.tvLastChangedDate))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));

		((EditText) findViewById(R.id.ListName)).setTypeface(CustomFontsLoader
				.getTypeface(ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etNamelistOrganization))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etlistShare))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etListBadge))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etListOfSubscribers))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etListSetStore))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));
		((EditText) findViewById(R.id.etListSetAisleOrder))
				.setTypeface(CustomFontsLoader.getTypeface(
						ShopperApp.getContext(), 1));

		// The supporter badges are hidden for users who already pass the grandfathered-2 or
		// premium check.
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			((ImageView) findViewById(R.id.supporter_badge_lo))
					.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.supporter_badge_ls))
					.setVisibility(View.GONE);
			findViewById(R.id.supporter_badge_los)
					.setVisibility(View.GONE);
		} else {
			((ImageView) findViewById(R.id.supporter_badge_lo))
					.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.supporter_badge_ls))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.supporter_badge_los)
					.setVisibility(View.VISIBLE);
		}

		((LinearLayout) findViewById(R.id.listBadgeLayout))
				.setVisibility(View.GONE);

		if (isNew() == false) { // For existed list

			String listPresentationWord[] = getResources().getStringArray(
					R.array.listPresentationWord);
			((EditText) findViewById(R.id.etNamelistOrganization))
					.setText(listPresentationWord[currentSorting]);

			// States 4 and 2 show the unshare label. State 4 also disables the share field.
			if (listObj.getSharedState() != 4
					&& listObj.getSharedState() != 2) {
				((TextView) findViewById(R.id.listShareLabel))
						.setText(getResources().getString(
								R.string.listShareLabel));
			} else {
				((TextView) findViewById(R.id.listShareLabel))
						.setText(getResources().getString(
								R.string.listUnshareLabel));

				if (listObj.getSharedState() == 4) {
					((TextView) findViewById(R.id.listShareLabel))
							.setEnabled(false);
					((EditText) findViewById(R.id.etlistShare))
							.setEnabled(false);
				}
			}

			((EditText) findViewById(R.id.etlistShare)).setText(""); // Share
																		// option
																		// on
																		// expanded
																		// screen

			setListBadgeText();

			final CheckBox cb = (CheckBox) findViewById(R.id.allowDelete);

			// Shows the inverse of the managed flag, matching allowDeleteListener.
			if (listObj.getIsManaged()) {
				cb.setChecked(false);
			} else {
				cb.setChecked(true);
			}

			// The allow-delete row appears for states 4, 2 and 1, but it is editable only in state
			// 2.
			if (listObj.getSharedState() == 4
					|| listObj.getSharedState() == 2
					|| listObj.getSharedState() == 1) {
				((LinearLayout) findViewById(R.id.ListAllowDeleteLayout))
						.setVisibility(View.VISIBLE);

				if (listObj.getSharedState() == 2) { // not
													// for
													// share
													// recipient
					cb.setEnabled(true);
					((TextView) findViewById(R.id.listAllowDeleteLabel))
							.setEnabled(true);
				} else {
					cb.setEnabled(false);
					((TextView) findViewById(R.id.listAllowDeleteLabel))
							.setEnabled(false);
				}
			}

			// The subscribers row is shown only for state 2.
			if (listObj.getSharedState() == 2) {
				((LinearLayout) findViewById(R.id.ListofSubscribersLayout))
						.setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(R.id.ListofSubscribersLayout))
						.setVisibility(View.GONE);
			}

			ShopLocalStore store = listObj.getStore();
			String storeName = "";
			// The retailer name is preferred, falling back to the store name when it is null or
			// empty. No store gives an empty field.
			if (store != null) {
				storeName = store.getRetailerName();
				if (storeName == null || storeName.equals("")
						|| storeName.length() == 0) {
					storeName = store.getStoreName();
				}
			}

			EditText etStore = (EditText) findViewById(R.id.etListSetStore);
			etStore.setText(storeName);

			((LinearLayout) findViewById(R.id.ListSetAisleOrderLayout))
					.setVisibility(View.GONE);

			// A value of zero or less means the list was never changed, and no date is formatted.
			if (listObj.getLastModified() <= 0) {
				((TextView) findViewById(R.id.tvLastChangedDate))
						.setText(getResources().getText(
								R.string.lastChangedTextNever));
			} else {
				// last modified time is stored in seconds
				Date listItemModiefiedDate = new Date(
						(long) listObj.getLastModified() * 1000L);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MMM dd yyyy HH:mm:ss");
				Date comparedDate = new Date();
				// Whole days since the change, truncated by integer division. A change 47 hours
				// ago gives 1 and shows the "yesterday" text. A change 20 hours ago gives 0 even
				// if it fell on the previous calendar day.
				int days = (int) ((comparedDate.getTime() - listItemModiefiedDate
						.getTime()) / 1000 / 3600 / 24);
				if (days == 0) {
					((TextView) findViewById(R.id.tvLastChangedDate))
							.setText(String
									.format(getResources().getText(
											R.string.lastChangedTextToday)
											.toString(), formatter
											.format(listItemModiefiedDate)));
				} else if (days == 1) {
					((TextView) findViewById(R.id.tvLastChangedDate))
							.setText(String.format(getResources()
									.getText(R.string.lastChangedTextYesterday)
									.toString(), formatter
									.format(listItemModiefiedDate)));
				} else {
					((TextView) findViewById(R.id.tvLastChangedDate))
							.setText(String.format(getResources()
									.getText(R.string.lastChangedText)
									.toString(), formatter
									.format(listItemModiefiedDate), days));
				}
			}

			((ImageButton) findViewById(R.id.OkButton))
					.setVisibility(View.GONE); // No ok button
			((ImageButton) findViewById(R.id.settingsButton))
					.setVisibility(View.VISIBLE); // Settings button
		} else { // new list case
			((LinearLayout) findViewById(R.id.ListOrganizationLayout))
					.setVisibility(View.VISIBLE); // Making visible
			((LinearLayout) findViewById(R.id.ListShareLayout))
					.setVisibility(View.VISIBLE); // Making visible
			((TextView) findViewById(R.id.listShareLabel))
					.setText(getResources()
							.getString(R.string.listShareLabelNewList));
			((LinearLayout) findViewById(R.id.ListAllowDeleteLayout))
					.setVisibility(View.VISIBLE); // Making it visible

			((LinearLayout) findViewById(R.id.ListofSubscribersLayout))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.ListSetStoreLayout))
					.setVisibility(View.VISIBLE); // Making visible
			((LinearLayout) findViewById(R.id.ListStoreExplainLayout))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ListSetAisleOrderLayout))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.llLastChangedLayout))
					.setVisibility(View.GONE);

			((ImageButton) findViewById(R.id.voiceCreateListButton))
					.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.OkButton))
					.setVisibility(View.VISIBLE); // Making visible
			((ImageButton) findViewById(R.id.settingsButton))
					.setVisibility(View.GONE); // hidding setting button

			String listPresentationWord[] = getResources().getStringArray(
					R.array.listPresentationWord);
			((EditText) findViewById(R.id.etNamelistOrganization))
					.setText(listPresentationWord[currentSorting]);

			setListBadgeText();

			((CheckBox) findViewById(R.id.allowDelete)).setEnabled(false);
			((TextView) findViewById(R.id.listAllowDeleteLabel))
					.setEnabled(false);

			// Set default store if no store was picked yet
			if (newListShop == null) {
				newListShop = ShopDal.getDefaultShop();
			}
			String storeName = "";

			if (newListShop != null) {
				storeName = newListShop.getRetailerName();
				if (storeName == null || storeName.equals("")
						|| storeName.length() == 0) {
					storeName = newListShop.getStoreName();
				}
			}

			EditText etListStore = (EditText) findViewById(R.id.etListSetStore);
			etListStore.setText(storeName);

			//Show virtual keyboard
			if(isFirstAppearence){
				EditText listNameText = (EditText) findViewById(R.id.ListName);
				listNameText.requestFocus();
				showVirtualKeyboard();
				isFirstAppearence = false;
			}
		}
	}

	private void showSettingsScreen() {
		try {
			final Intent intent = new Intent();
			intent.setClass(this, SettingsScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("ListDetailsScreen.goToShareScreen error "
					+ e.getMessage(), 1);
		}
	}

	private void setListBadgeText() {
		EditText etListBadge = (EditText) findViewById(R.id.etListBadge);

		// The badge reads as visible only for a non-temporary account that passes the
		// grandfathered-1 or premium check and has the badge allowed.
		if (UserInfoDal.isTempAccount()) {
			etListBadge.setText(getResources().getString(
					R.string.textNotVisible));
		} else {
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser()) {
				if (SettingsDal.getIsAllowedListBadge()) {
					etListBadge.setText(getResources().getString(
							R.string.textVisible));
				} else {
					etListBadge.setText(getResources().getString(
							R.string.textNotVisible));
				}
			} else {
				etListBadge.setText(getResources().getString(
						R.string.textNotVisible));
			}
		}
	}

	/**
	 * Called when badge option is selected.
	 */
	private void processListBadgeClick() {
		if (UserInfoDal.isTempAccount()) {
			showSelectionLoginScreen(true);
		} else {
			// Subscribed users go straight to in-app settings. Others get the membership popup.
			if (SettingsDal.getIsSubscribedUser()) { // Subscribed user goes
														// directly to
														// settings
				openInAPPControlScreen();
			} else {
				openGoldMembershipPopup(null);
			}
		}
	}

	private void showSeeSubscribersScreen() {
		FlurryAgent.onEvent("GO_TO_SEE_LIST_OF_SUBSCRIBERS");
		Intent intent = new Intent();
		intent.setClass(this, SeeSubscribersScreen.class);

		Bundle bundle = new Bundle();
		bundle.putLong("selectedListId", listObj.getID());

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Called when share option is selected.
	 */
	private void goToShareScreen() {
		// The sharing screen needs the grandfathered-2 or premium check. Otherwise a popup
		// explaining sharing is shown.
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			openShowSharingScreen();
		} else {
			String msg = getResources().getString(R.string.listSharingPopup);
			openGoldMembershipPopup(msg);
		}
	}

	/**
	 * Show sharing screen.
	 */
	private void openShowSharingScreen() {
		try {
			FlurryAgent.onEvent("SHARE_THIS_LIST");

			Intent intent = new Intent();
			intent.setClass(this, ShareListScreen.class);

			Bundle bundle = new Bundle();

			if (!isNew()) {
				bundle.putSerializable("selectedList", listObj.getID());

				// State 2 opens the sharing screen without waiting for a result. Other states
				// start it for SHARE_SCREEN_REQUEST, so the outcome popup is shown on return.
				if (listObj.getSharedState() == 2) {// pressed
													// from
													// unshare
													// button
					FlurryAgent
							.onEvent("UNSHARE_THIS_LIST_FROM_LIST_DETAILS");
					bundle.putBoolean("unshareFromListDetails", true);
					intent.putExtras(bundle);
					this.startActivity(intent);
				} else { // pressed from share button
					FlurryAgent.onEvent("SHARE_THIS_LIST_FROM_LIST_DETAILS");
					intent.putExtras(bundle);
					this.startActivityForResult(intent, SHARE_SCREEN_REQUEST);
				}
			} else {// share option for new list
				// A new list has no ID yet. The sharing screen returns the addresses, and the list
				// is created in onActivityResult.
				bundle.putBoolean("shareAndCreateList", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, SHARE_AND_CREATE_LIST_REQUEST);
			}
		} catch (Exception e) {
			Logger.log(
					"ListDetailsScreen.goToShareScreen error " + e.getMessage(),
					1);
		}
	}

	// MARK:ActivityResult
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == SHARE_SCREEN_REQUEST) {
			if (resultCode == RESULT_OK) {
				SharingResult sharingResult = (SharingResult) data
						.getSerializableExtra("sharingResult");
				if (sharingResult != null) {
					if (sharingResult.getDuplicateShares().hasElements()) {
						showDuplicateShares();
					} else {
						String displayMessage = sharingResult
								.generateDisplayMessage(this);
						showInfo(displayMessage);
					}
				}
			}
		} else if (requestCode == SELECT_STORE_REQUEST) { // Get store ID and
															// updates store name
			if (resultCode == RESULT_OK) {
				// A missing storeId reads as 0, which is treated as no selection.
				long storeID = data.getLongExtra("storeId", 0);

				if (isNew() == false) {// do the store new for existed list
					// An existing list is written only when the picked store differs from its
					// current one. The list is then re-read so listObj carries the new store.
					if (storeID != 0 && (listObj.getStore() == null
							|| storeID != listObj.getStore().getId())) {
						FlurryAgent.onEvent("SET_STORE_TO_LIST");
						DB2Dal.setStoreToList(listObj.getID(), storeID);
						ListObj listObjTmp = DB2Dal.getListByID(listObj
								.getID());

						if (listObjTmp != null) {
							listObj = listObjTmp;// here will come the new
													// ListObj with different
													// StoreId
							hRefresh.sendEmptyMessage(refreshTable);
						}
					}
				} else {
					// For a new list the pick is kept only in newListShop and applied when
					// saveChanges creates the list.
					if (storeID != 0) {
						ShopLocalStore shop = ShopDal.getShopByID(storeID);
						if (shop != null) {
							newListShop = shop;
						}
						hRefresh.sendEmptyMessage(refreshTable);
					}
				}
			} else { // gettting back from select store screen unchange the
						// store info
				if (isNew() == false) {
					ListObj listObjTmp = DB2Dal.getListByID(listObj.getID());
					if (listObjTmp.getStore() != null) {
						listObj.setStore(listObjTmp.getStore());
					}
				}
			}
		}else if(requestCode == VOICE_ACTIVITY){
			if (resultCode == RESULT_OK) {
				ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);	               	    

				// Only the first recognition result is used. It is capitalized and then placed
				// into the name field through hRefresh.
				if(words.size()>0){ 
					voiceListName = capitalizeString(words.get(0));
					hRefresh.sendEmptyMessage(setListName);
				}
				FlurryAgent.onEvent("VOICE_LIST_CREATED");
			}
		}else if (requestCode == SHARE_AND_CREATE_LIST_REQUEST) { // share option
																	// for new
																	// list
			if (resultCode == RESULT_OK) {
				// The addresses and the flag are kept for showListItemsScreen. saveChanges then
				// creates the list and opens its items screen.
				emailsForSharing = data
						.getStringExtra("emailsForSharing");// passed on to
															// the items screen
															// of the created
															// list
				createAndShare = true;
				saveChanges();
			}
		} else if (requestCode == SHARE_AND_CREATE_LIST_LOGIN_REQUEST) { // request for login
			// After a successful login the share flow is retried through the same membership
			// check.
			if (resultCode == RESULT_OK) { // succesful login, show shareing
											// screen
				goToShareScreen();
			}
		}
	}
	/**
	 * Lowercases everything, then uppercases the first letter after whitespace, '.' or '\''. "milk
	 * AND eggs" becomes "Milk And Eggs", and "o'neil" becomes "O'Neil". An empty string returns
	 * empty, and null throws NullPointerException.
	 */
	public static String capitalizeString(String string) {  
		  char[] chars = string.toLowerCase().toCharArray();  
		  boolean found = false;  
		  for (int i = 0; i < chars.length; i++) {  
		    if (!found && Character.isLetter(chars[i])) {  
		      chars[i] = Character.toUpperCase(chars[i]);  
		      found = true;  
		    } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here  
		      found = false;  
		    }  
		  }  
		  return String.valueOf(chars);  
	}

	// MARK:Event Listeners
	View.OnTouchListener cancelTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final EditText text = (EditText) findViewById(R.id.ListName);
			String inputText = text.getText().toString();

			if (inputText.length() == 0) {
				return false;
			}

			// Clear the text when the clear icon on the right is touched
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Clears the field when the touch is released within twice the clear icon's width
				// from the field's right edge. For example, with getWidth() 400 and an icon 24
				// wide, any release at x 352 or more within the field empties the name. Index 2 is the
				// right-hand compound drawable. The early return on empty text matters because
				// editTextWatcher removes that drawable when the text is empty.
				if (event.getX() >= (text.getWidth()
						- (text.getCompoundDrawables()[2].getBounds().width() * 2))) {
					text.setText("");
					text.requestFocus();
				}
			}
			// Returning false lets the EditText still handle the touch, so the cursor and focus
			// behave normally.
			return false;
		}
	};
	View.OnClickListener voiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			FlurryAgent.onEvent("START_VOICE_RECOGNITION_LIST_DETAILS_SCREEN");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// Speech input starts only if some activity handles the recognition intent. Otherwise
			// the tap does nothing beyond the Flurry event.
			if (activities.size() > 0) {
				startVoiceRecognitionActivity();
			}

		}
	};
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			saveChanges();
		}
	};
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A new list is abandoned without saving. An existing list is saved on Cancel, the
			// same as on Back.
			if (isNew()) {
				FlurryAgent.onEvent("GO_BACK_FROM_LIST_DETAILS");
				hideKeyboard();
				finish();
			} else {
				saveChanges();// existing lists are saved when leaving the
								// screen
			}

		}
	};
	View.OnClickListener listOrganizationListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Changing the sort order needs the grandfathered-2 or premium check.
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
				// Pop Up EditDialog
				FlurryAgent
						.onEvent("GET_LIST_ORGANIZATION_DILAOG_LIST_DETAILS_SCREEN");
				getDialog();
			} else {
				String msg = getResources().getString(
						R.string.listLOISortingSelectionPopup);
				openGoldMembershipPopup(msg);
			}

		}
	};
	View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Temporary accounts are sent to login first. Its result re-enters goToShareScreen.
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
				if (UserInfoDal.isTempAccount()) {
					showSelectionLoginScreen();
				} else {
					goToShareScreen();
				}
			} else {
				String msg = getResources().getString(R.string.listSharingPopup);
				openGoldMembershipPopup(msg);
			}
		}
	};

	View.OnClickListener badgeListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			processListBadgeClick();
		}
	};

	View.OnClickListener listOfSubscribersListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {

				if (UserInfoDal.isTempAccount()) {
					showSelectionLoginScreen();
				} else {
					showSeeSubscribersScreen();
				}
			} else {
				String msg = getResources().getString(R.string.listSharingPopup);
				openGoldMembershipPopup(msg);
			}
		}
	};
	View.OnClickListener setStoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setStore();
		}
	};
	CompoundButton.OnCheckedChangeListener allowDeleteListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {
			final CheckBox cb = (CheckBox) findViewById(R.id.allowDelete);
			// For a new list the checkbox is disabled, and its state is read directly at save
			// time.
			if (!isNew()) {
				if (cb.isChecked()) {
					FlurryAgent
							.onEvent("SET_LIST_TO_BE_UNMANAGED_LIST_DETAILS_SCREEN");
					// A checked box means not managed. The change stays in memory until
					// saveChanges persists it.
					listObj.setManaged(false);
				} else {
					FlurryAgent
							.onEvent("SET_LIST_TO_BE_MANAGED_LIST_DETAILS_SCREEN");
					listObj.setManaged(true);
				}
			}
		}
	};
	View.OnClickListener contextMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_LIST_DETAILS_SCREEN");
			openOptionsMenu();
		}
	};
	View.OnClickListener setAisleOrderListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			FlurryAgent.onEvent("SHOW_AISLE_ORDER_FROM_LIST_DETAILS_SCREEN");
			showCustomAisleOrder();
		}
	};
	View.OnClickListener settingsScreenListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			showSettingsScreen();

		}
	};
	TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			EditText etListName = (EditText) findViewById(R.id.ListName);
			// The clear icon is shown only while there is text. cancelTouchListener relies on this
			// when it reads the right drawable.
			if (etListName.getText().toString().length() > 0) {
				etListName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.selector_clear, 0);
			} else {
				etListName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Its what codes are refreshTable and setListName. They share the numeric range of the request
	 * codes but are never passed to startActivityForResult.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case refreshTable: {
				bindControls();
			}
				break;
			case setListName:{
				EditText etListName = (EditText) findViewById(R.id.ListName);
				etListName.setText(voiceListName);
				break;
			}
			default:
				break;
			}
		}
	};

	// MARK:Set store
	private void setStore() {
		try {
			Bundle bundle = new Bundle();
			bundle.putBoolean("selectMode", true);

			FlurryAgent.onEvent("SET_STORE_FOR_THIS_LIST");

			Intent intent = new Intent();
			intent.setClass(this, StoresMainScreen.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECT_STORE_REQUEST);
		} catch (Exception e) {
			Logger.log(
					"ListItemsScreen.setStoreListener error " + e.getMessage(),
					1);
		}
	}

	// Private class for list update event
	private class ListUpdatedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The list is re-read from the database before the refresh so that bindControls shows
			// the stored values.
			if (intent.getAction().equals(
					String.valueOf(445123066755120223L))) {
				Logger.log("ListItemsUpdated INVOKED", 0);

				if (listObj != null) {
					ListObj listObjTmp = DB2Dal.getListByID(listObj.getID());
					if (listObjTmp != null) {
						listObj = listObjTmp;
					}
				}

				// Posting through hRefresh defers bindControls until after the current callback
				// returns.
				hRefresh.sendEmptyMessage(refreshTable);
			}

		}

	}

	private void showListItemsScreen(final ListObj newListObj) {
		final Intent intent = new Intent();
		// CLEAR_TOP with NEW_TASK brings ListItemsScreen to the top of an existing task rather
		// than stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // for creating and
															// sharing list
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// for creating and
														// sharing list
		intent.setClass(this, ListItemsScreen.class);

		final Bundle bundle = new Bundle();
		bundle.putLong("selectedList", newListObj.getID());
		// Reads createAndShare, which onActivityResult sets before calling saveChanges. Reordering
		// those two steps would send false.
		bundle.putBoolean("createAndShare", createAndShare);// shared item is
															// new list and the
															// same is shared
		// the email addresses shold be for the next intent
		bundle.putString("emailsForSharing", emailsForSharing);
		// checkedItems from the caller are forwarded only when copyItems was passed in the
		// starting intent.
		if (copyItems) {
			bundle.putSerializable("newListItems", checkedItems);
			bundle.putBoolean("isNewListItems", copyItems);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Display information popup.
	 * 
	 * @param message
	 *            Information to display.
	 */
	private void showInfo(final String message) {
		// Nothing is shown while the activity is finishing, or when the message is null or blank.
		if (!isFinishing() && message != null && message.trim().length() > 0) {
			final InfoPopupManager infoManager = new InfoPopupManager();
			infoManager.popupInit(this, 1, message);
			infoManager.popupShow();
		}
	}

	private void showDuplicateShares() {
		new InfoPopupManager().duplicateShare(this);
	}

	/**
	 * Returns the current ListDetailsScreen instance.
	 */
	public static ListDetailsScreen getInstance() {
		return instance;
	}

	/**
	 * Show in app purchases screen.
	 */
	private void openInAPPControlScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, InAppSettingsScreen.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromListeDetails", true);
			intent.putExtras(bundle);

			startActivity(intent);
		} catch (Exception ex) {
			Logger.log(
					"ListDetailsScreen.openInAPPControlScreen Error: "
							+ ex.getMessage(), 1);
		}
	}

	/**
	 * Called when purchase screen is displayed from here.
	 */
	@Override
	protected void dispatchGoldSourceFlurryEvent() {
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_LIST_DETAILS_SCREEN");
	}

	/**
	 * Called when user wanted to share list and goes to login screen.
	 */
	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
	}
}
