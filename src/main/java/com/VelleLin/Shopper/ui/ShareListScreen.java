/*
 * Lets the user enter an email address to share a shopping list with, or confirm unsharing it. It
 * does this by queueing web-service requests and waiting for their outcome as broadcasts. onCreate
 * reads the list id and mode flags from the intent extras, loads the list, registers the receiver
 * and prefills the last saved address; in either unshare mode it opens the confirmation popup at
 * once. Pressing OK queues a ShareListWith2 request, or in share-and-create mode just hands the
 * address back to the caller, while confirming unshare queues an UnshareList request. A progress
 * dialog covers the wait, and ShareReceiver closes it, then either shows the returned message in a
 * popup or updates the list and finishes with a result.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.ShareListWith2;
import com.ValsaRel.common.webservice.json.UnshareList;
import com.flurry.android.FlurryAgent;

/**
 * A screen which manages requests and receives executed results related to list
 * unssharing. It gives user an opportunity to review and edit email of user
 * with whom list is shared.If the user decides to unshare a list by pushing
 * yes button on popup dialog, it initiates request for unsharing. This screen
 * doesn't initiate request for UserSearch web service.
 *
 */
public class ShareListScreen extends DontSleepManagerActivity {

	/**
	 * Extra key under which listItemScreen stores the SharingResult, or null, in the result
	 * intent.
	 */
	public final static String OUTPUT_PARAMETER_SHARING_RESULT = "sharingResult";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SHOW_CUSTOM = 1;
	private static final int DIALOG_MANDATORY_DATA_PROBLEM_ID = 0;
	private static final int DIALOG_SHOW_CONTACT_HAS_NO_EMAIL = 3;
	private static final int DIALOG_PICK_CONTACT = 2;
	
	/**
	 * Held only while a request is pending; hideProgressDialog cancels and clears it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Loaded in onCreate from the selectedList extra; the receiver, shareList and unshareList all
	 * dereference it.
	 */
	private ListObj currentList = null;
	private ShareReceiver shareReceiver = null;
	/**
	 * With unshareFromListScreen, this makes onCreate open the unshare popup at once and makes the
	 * popup's No button close the screen.
	 */
	private boolean unshareFromListDetails;
	/**
	 * Text for DIALOG_SHOW_CUSTOM, set by the receiver right before that dialog is rebuilt.
	 */
	private String messageForCustomDialog = "";
	/**
	 * Address read from the field when OK is pressed; the receiver saves it as the default sharing
	 * address and returnBackToTheListDetailsScreen passes it back.
	 */
	private String emailAddress = "";
	/**
	 * Set by hideKeyboard so the delayed task in showVirtualKeyboard skips its keyboard toggle
	 * once; that task then resets it.
	 */
	private boolean isHidden = false;
	private boolean unshareFromListScreen;
	/**
	 * When true, OK returns the address to the caller instead of sending a share request.
	 */
	private boolean shareAndCreateList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is null when the intent has no extras, so the launcher has to supply them; a
		// missing selectedList key yields 0.
		long listIndex = getIntent().getExtras().getLong("selectedList");
		unshareFromListDetails = getIntent().getExtras().getBoolean(
				"unshareFromListDetails", false);
		shareAndCreateList = getIntent().getExtras().getBoolean(
				"shareAndCreateList", false);
		currentList = DB2Dal.getListByID(listIndex);
		unshareFromListScreen = getIntent().getExtras().getBoolean(
				"unshareFromListScreen", false);
		setContentView(R.layout.share_list_screen);
		((TextView)findViewById(R.id.usernameOrEmailAddressInfo)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
		((EditText)findViewById(R.id.Email)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		// Registered before any request can be queued, so no result broadcast arrives unheard;
		// onDestroy unregisters it.
		registerReceiver();
		setLabelText();
		setSharingAddress();
		setAllListeners();
		// Needs the flags, currentList and the inflated layout from the steps above, since it
		// hides part of the view.
		checkListState();
		showVirtualKeyboard();
		// Either unshare flag goes straight to the confirmation popup over the already built
		// screen.
		if (unshareFromListDetails || unshareFromListScreen) {
			FlurryAgent.onEvent("UNSHARE_LIST");
			showUnshareDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyReceiver();
		// Dismisses any progress dialog still showing so it does not outlive the activity window.
		hideProgressDialog();
	}

	/**
	 * Called when the activity is started. To be paired with onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent
				.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_LIST_SHARING");
	}

	/**
	 * Called when stopping this activity. With onStart, this allows us to
	 * measure the amount of time the activity is in the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void showProgressDialog(String title) {
		progressDialog = ProgressDialog.show(this, "", title, true);
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			// Clearing the field makes a repeated call do nothing.
			progressDialog = null;
		}
	}

	private void registerReceiver() {
		shareReceiver = new ShareReceiver();
		IntentFilter filter = new IntentFilter();
		// Each action name is the decimal text of a fixed long; onReceive compares against the
		// same strings, so the two lists must stay in step.
		filter.addAction(String.valueOf(-9159419441834330940L));
		filter.addAction(String.valueOf(-9157273379166194516L));
		filter.addAction(String.valueOf(-3754741821893086036L));
		filter.addAction(String.valueOf(-3754741448199080764L));
		registerReceiver(shareReceiver, filter);
	}

	private void destroyReceiver() {
		unregisterReceiver(shareReceiver);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch dialogs and
	 * views directly. Each branch ends the progress wait, then either shows a message or updates
	 * the list and finishes.
	 */
	private class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Branch carrying a SharingResult in object0: it stores the typed address as the next
			// default, resyncs the list, clears and reloads its subscribers, and returns the
			// result to the caller.
			if (intent.getAction().equals(String.valueOf(-9157273379166194516L))) {

				SharingResult sr = (SharingResult) intent.getSerializableExtra("object0");
				SettingsDal.setSharingAddress(emailAddress);
				Synchronize.synchronizeList(currentList, false);
				currentList.setListOfSubscribers(null);
				currentList.updateListOfSubscribers();
				hideProgressDialog();
				// Sets isHidden, so a still-pending task from showVirtualKeyboard will not toggle
				// the keyboard back on.
				hideKeyboard();
				listItemScreen(sr);

		} else if (intent.getAction().equals(String.valueOf(-9159419441834330940L))) {
				hideProgressDialog();
				messageForCustomDialog = intent.getStringExtra("object0");
				// showDialog reuses a dialog once built for an id, so it is removed first to force
				// onCreateDialog to rebuild it with the new message.
				removeDialog(DIALOG_SHOW_CUSTOM);
				showDialog(DIALOG_SHOW_CUSTOM);
		} else if (intent.getAction().equals(String.valueOf(-3754741821893086036L))) {
				// Branch with no payload: it sets the shared state to 1, writes the list straight
				// to the database, reloads subscribers, fires an application-manager event with
				// the list id and finishes with a null result.
				currentList.setSharedState(1);
				DB2Dal.updateListDetailsDirect(currentList);
				currentList.setListOfSubscribers(null);
				currentList.updateListOfSubscribers();
				ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0,
						new Long(currentList.getID()), null);
				hideProgressDialog();
				listItemScreen(null);
				finish();	
		} else if (intent.getAction().equals(
					String.valueOf(-3754741448199080764L))) {
				// Same handling as the message branch above, for the other message action.
				hideProgressDialog();
				messageForCustomDialog = intent.getStringExtra("object0");
				removeDialog(DIALOG_SHOW_CUSTOM);
				showDialog(DIALOG_SHOW_CUSTOM);
			}
		}
	}

	@Override
	/**
	 * Defines and control state of popup dialogs.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MANDATORY_DATA_PROBLEM_ID:
			dialog = getDialog(getResources().getString(
					R.string.errorMandatoryData));
			break;
		case DIALOG_SHOW_CUSTOM:
			dialog = getDialog(messageForCustomDialog);
			break;
		case DIALOG_SHOW_CONTACT_HAS_NO_EMAIL:
			dialog = getDialog(getResources().getString(
					R.string.errorContactHasNoEmailDefined));
			break;
		default:
			// Any other id, DIALOG_PICK_CONTACT included, yields null.
			dialog = null;
		}
		return dialog;
	}

	private Dialog getDialog(String text) {
		// Builds a full-screen, untitled popup from the shared alert layout, showing only the
		// right button, labelled OK, which cancels it.
		final Dialog dialog = new Dialog(ShareListScreen.this,
				R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView title1 = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title2 = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		title1.setText(text);
		title2.setText("");
		Button bLeft = (Button) dialog.findViewById(R.id.left_button);
		Button bRight = (Button) dialog.findViewById(R.id.right_button);
		bLeft.setVisibility(View.GONE);
		bRight.setText(getResources().getString(R.string.okButton));
		bRight.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	private void setSharingAddress() {
		// Prefills the field with the address saved by the last share result; null or empty leaves
		// the field as laid out.
		String address = SettingsDal.getSharingAddress();
		if (address != null && address.length() != 0) {
			((EditText) findViewById(R.id.Email)).setText(address);
			((EditText) findViewById(R.id.Email)).setFocusable(true);
		}
	}

	/**
	 * Shows virtual keyboard with delay in order to get email textbox is
	 * activated and text cursor is appeared.
	 * */
	private void showVirtualKeyboard() {
		// Schedules only in share-and-create mode or when the list's shared state is anything but
		// 2; a null list outside that mode schedules nothing.
		if (shareAndCreateList || (currentList != null && currentList.getSharedState() != 2)) {
			// java.util.Timer runs the task on its own background thread 800 ms later, giving the
			// email field time to take focus.
			new java.util.Timer().schedule(new java.util.TimerTask() {
				public void run() {
					// If hideKeyboard ran during the delay, the toggle is skipped and the flag is
					// cleared for next time.
					if (isHidden == false) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null)
							imm
									.toggleSoftInput(
											0,
											InputMethodManager.HIDE_IMPLICIT_ONLY);
					} else {
						isHidden = false;
					}
				}
			}, 800);
		}
	}

	private void hideKeyboard() {
		// Set even when nothing has focus, so a pending delayed toggle is still skipped.
		isHidden = true;
		try {
			// Without a focused view there is no window token to hide the keyboard from.
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			// Failures are only logged; callers go on to share or finish regardless.
			Logger.log("ShareListScreen.hideKeyboard() error: " + e.getMessage(), 1);
		}
	}

	private void checkListState() {
		Button unShareButton = (Button) findViewById(R.id.UnShareButton);
		unShareButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		unShareButton.setText(getResources().getString(R.string.unShareButton));
		// The edit area stays visible only when launched from list details to unshare, outside
		// share-and-create mode, and with a list whose shared state is 2 (or no list). For
		// example, unshareFromListDetails false hides it at once, while true with state 2 keeps
		// it.
		if (!unshareFromListDetails || shareAndCreateList || (currentList != null && currentList.getSharedState() != 2)) {
			((LinearLayout) findViewById(R.id.editLayout)).setVisibility(View.GONE);
		}
	}

	private void showMandatoryDataDialog() {
		showDialog(DIALOG_MANDATORY_DATA_PROBLEM_ID);
	}

	private void setLabelText() {
		((TextView) findViewById(R.id.TopTextInfo)).setText(getResources()
				.getString(R.string.shareLabel));
	}

	@Override
	/**
	 * Prepares options menu for this screen. 
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that applyMenuChoice does not handle fall through to the default handling.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Cases 0, 1 and 2 are the ids populateMenu gives to Home, contact support and Info.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			FlurryAgent
					.onEvent("GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SHARE_LIST_SCREEN");
			showHomeScreen();
			return true;
		case 1:
			FlurryAgent.onEvent("CCS_FROM_SHARE_LIST_SCREEN");
			Intent i = new Intent();
			i.setClass(this, ContactSupportMockActivity.class);
			startActivity(i);
			return true;
		case 2:
			FlurryAgent.onEvent("INFO_FROM_SHARE_LIST_SCREEN");
			showInfo();
			return true;

		default:
			return false;
		}
	}

	private void showHomeScreen() {
		try {
			Intent i = new Intent();
			i.setClass(this, HomeScreen.class);
			// CLEAR_TOP removes any activities above an existing HomeScreen in the task, this
			// screen included.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		// Each item uses the same number for group, id and order; applyMenuChoice switches on the
		// id.
		MenuItem itemHome = menu.add(0, 0, 0, getResources().getString(
				R.string.menuItemHome));
		itemHome.setAlphabeticShortcut('h');
		itemHome.setIcon(getResources().getDrawable(R.drawable.menu_home));
		MenuItem itemTips = menu.add(1, 1, 1, getResources().getString(
				R.string.menuItemCss));
		itemTips.setAlphabeticShortcut('c');
		itemTips.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		MenuItem itemInfo = menu.add(2, 2, 2, getResources().getString(
				R.string.menuItemInfo));
		itemInfo.setAlphabeticShortcut('i');
		itemInfo.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}

	private void showInfo() {
		// Skips the popup while finishing, since the activity can no longer host a new window.
		if (!isFinishing()) {
			InfoPopupManager infoPopupManager = new InfoPopupManager();
			infoPopupManager.popupInit(this, 1, getResources().getString(R.string.info_share_screen));
			infoPopupManager.popupShow();
		}
	}

	private void setAllListeners() {
		((ImageButton) findViewById(R.id.OkButton))
				.setOnClickListener(saveListener);
		((ImageButton) findViewById(R.id.CancelButton))
				.setOnClickListener(cancelListener);
		((Button) findViewById(R.id.UnShareButton))
				.setOnClickListener(unShareListener);
		((ImageButton) findViewById(R.id.SearchContact))
				.setOnClickListener(searchUserListener);
		((ImageButton) findViewById(R.id.contextButton))
				.setOnClickListener(contextMenuListener);

	}

	/**
	 * Rejects a blank address, where whitespace alone counts as blank, with the mandatory-data
	 * dialog, and otherwise needs network access. The share outcome arrives later through
	 * ShareReceiver, which dismisses the progress dialog shown here.
	 */
	private void shareList() {
		EditText emailEditText = (EditText) findViewById(R.id.Email);
		emailAddress = emailEditText.getText().toString();
		if (emailAddress.trim().equalsIgnoreCase("")) {
			showMandatoryDataDialog();
		} else {
			if (ShopperUtilities.isNetworkAvailable(this) == true) {
				if (this.shareAndCreateList) {
					// In share-and-create mode no request is sent; the caller receives the address
					// as emailsForSharing.
					returnBackToTheListDetailsScreen();
				} else {
					WS.addToQueue(new ShareListWith2(
							currentList.getRemoteListID(), emailAddress));
					showProgressDialog(getResources().getString(
							R.string.messageListSharingStarted));
				}
			} else {
				// Offline, no request is queued and no progress dialog is shown; the network error
				// text goes to FireApplicationManager with the same value the receiver registers
				// for its message popup.
				ShopperApplicationManager.FireApplicationManager(-9159419441834330940L, 0, 0,
						ShareListWith2.getNetworkErrorMessage(), this);
			}
		}
	}

	/**
	 * Finishes with RESULT_OK and the address under emailsForSharing; any exception is only
	 * logged.
	 */
	private void returnBackToTheListDetailsScreen() {
		try {
			Intent intent = new Intent();
			intent.putExtra("emailsForSharing", emailAddress);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Logger.log("SharedListScreenScreen.returnBackToTheListDetailsScreen() error "+e.getMessage(), 1);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getEmailForUserID(long idb) {
		return "";
		
	}

	View.OnClickListener searchUserListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("SEARCH_USER_TO_SHARE_LIST");
			showEmailSearch();
		}
	};
	View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("SHARE_LIST");
			// Hiding the keyboard first also stops a pending delayed toggle from reopening it.
			hideKeyboard();
			shareList();
		}
	};
	View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("CANCEL_LIST_SHARING");
			hideKeyboard();
			// Closes without calling setResult, so the caller gets the default cancelled result.
			finish();
		}
	};
	View.OnClickListener unShareListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("UNSHARE_LIST");
			showUnshareDialog();
		}
	};

	/**
	 * The progress dialog stays until ShareReceiver handles one of its actions.
	 */
	private void unshareList() {
		WS.addToQueue(new UnshareList(currentList.getRemoteListID()));
		showProgressDialog(getResources().getString(
				R.string.messageListUnSharingStarted));
	}

	/**
	 * Built fresh on every call rather than through onCreateDialog, so nothing is cached by id;
	 * the left button is No and the right is Yes.
	 */
	private void showUnshareDialog() {
		final Dialog dialog = new Dialog(ShareListScreen.this,
				R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView title1 = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title2 = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		title1.setText(getResources().getString(R.string.unshare_message));
		title2.setText("");
		Button bLeft = (Button) dialog.findViewById(R.id.left_button);
		Button bRight = (Button) dialog.findViewById(R.id.right_button);
		bLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.selector_popup_green));
		bLeft.setText(getResources().getString(R.string.stringNo));
		bRight.setText(getResources().getString(R.string.stringYes));
		bLeft.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				// When the screen was opened only to unshare, declining leaves it nothing to do,
				// so it closes.
				if ((unshareFromListDetails || unshareFromListScreen)) {
					ShareListScreen.this.finish();
				}
			}
		});
		bRight.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				unshareList();
			}
		});
		dialog.show();
	}

	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent
					.onEvent("OPTIONS_MENU_FROM_SHARE_LIST_SCREEN");
			// Opens the same menu that populateMenu builds for the menu key.
			openOptionsMenu();
		}
	};

	/**
	 * Returns RESULT_OK with the result under OUTPUT_PARAMETER_SHARING_RESULT; null is passed from
	 * the receiver's no-payload branch.
	 */
	private void listItemScreen(SharingResult sr) {
		try {
			Intent intent = new Intent();
			intent.putExtra(OUTPUT_PARAMETER_SHARING_RESULT, sr);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Logger.log("SharedListScreenScreen.listItemScreen() error "+e.getMessage(), 1);
		}
	}

	private void showEmailSearch() {

		
		

	}
}
