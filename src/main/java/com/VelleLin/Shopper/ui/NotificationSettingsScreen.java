/*
 * Shows and edits the user's push-notification preferences as one master push checkbox and five
 * topic checkboxes. On create it fetches the current values with an asynchronous web call and
 * stores them by position in arrayValue. It then hands them to the main thread through hRefresh,
 * which ticks the boxes and only after that attaches the checkbox listeners that keep the master
 * box in step with the topics. Back and the close button both go through saveSettings, which posts
 * the five values only when they differ from what was loaded and finishes the activity when the
 * call returns.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.webservice.GetNotificationSettingsCall;
import com.VelleLin.Shopper.webservice.SetNotificationSettingsCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetNotificationSettingsRequest;
import com.VelleLin.Shopper.webservice.requests.SetNotificationSettingsRequest;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsScreen extends DontSleepManagerActivity {
	
	/**
	 * Setting ids 1 to 5 sent to the server; setDataSource also treats them as list position plus
	 * one, so the server list is read by order: index 0 is shared lists and index 3 is savings.
	 */
	private static final int SHARED_LIST_UPDATE_ID = 1;
	private static final int FRIENDS_JOIN_SHOPPER_ID = 2;
	private static final int FEATURED_RECIPES_ID = 3;
	private static final int SAVINGS_FOR_LISTS_ID = 4;
	private static final int REMINDERS_ID = 5;
	
	private CheckBox pushNotificationCheckbox;
	private CheckBox sharedListNotificationCheckbox;
	private CheckBox friendsJoinNotificationCheckbox;
	private CheckBox featuredRecipesNotificationCheckbox;
	private CheckBox savingsNotificationCheckbox;
	private CheckBox remindersNotificationCheckbox;
	
	/**
	 * Loaded SettingValue per list position, or null until a load succeeds; saveSettings compares
	 * its first five entries against the boxes to decide whether anything changed.
	 */
	public Boolean[] arrayValue;
	
	/**
	 * Message code that hRefresh answers by calling setDataSource.
	 */
	public static final int msgSetDataSource = 99;	
	
	/**
	 * Dialog id handled by onCreateDialog; that dialog's OK button finishes the activity.
	 */
	public static final int DIALOG_NO_NETWORK = 100;
	 
	/**
	 * Current blocking dialog, shared by the load and save flows; null when none is shown.
	 */
	private ProgressDialog progressDialog = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_settings_screen);
		
		// get check boxes
	    this.pushNotificationCheckbox = (CheckBox)findViewById(R.id.PushNotificationCheckbox);
	    this.sharedListNotificationCheckbox = (CheckBox)findViewById(R.id.SharedListNotificationCheckbox);
	    this.friendsJoinNotificationCheckbox = (CheckBox)findViewById(R.id.FriendsJoinNotificationCheckbox);
	    this.featuredRecipesNotificationCheckbox = (CheckBox)findViewById(R.id.FeaturedRecipesNotificationCheckbox);
	    this.savingsNotificationCheckbox = (CheckBox)findViewById(R.id.SavingsNotificationCheckbox);
	    this.remindersNotificationCheckbox = (CheckBox)findViewById(R.id.RemindersNotificationCheckbox);
	    setLabelText();
	    registerListeners();
	    
	    // Without a network nothing is loaded and arrayValue stays null, so the user can only
	    // dismiss the dialog, whose OK button finishes the screen.
	    if (!ShopperUtilities.isNetworkAvailable(ShopperApp.getContext())){
			showDialog(DIALOG_NO_NETWORK);
		} else {
			// load notification data from sever
			showProgressDialog(getResources().getString(R.string.messageLoadingNotifications));
			// The result arrives in bindControls; until then the checkboxes have no listeners
			// attached.
			getNotificationSettings();
		}	    
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // The session opened here is closed in onStop.
	    FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	    FlurryAgent.onEvent("ENTER_SEE_SUBSCRIBES_SCREEN");
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this); 
	  
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still up so its window is not left attached to the destroyed
		// activity.
		hideProgressDialog();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super: the activity closes only when saveSettings finishes it, either
		// at once when nothing changed or after the save call returns.
		saveSettings();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled by applyMenuChoice fall through to the default handling.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}
	
	/***********************************************************************
	 * 	settings menu
	 ***********************************************************************/

	public boolean applyMenuChoice(MenuItem item) {
		boolean retVal = false;
		// Item ids match populateMenu: 0 goes home and 1 opens contact support; id 2 is consumed
		// without any action.
		switch (item.getItemId()) {	
			case (0):
				FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_NOTIFICATION_SETTINGS_SCREEN");
				showHomeScreen();
				retVal = true;
			break;
			case (1):
				FlurryAgent.onEvent("CCS_FROM_NOTIFICATION_SETTINGS_SCREEN");
				Intent i = new Intent();
		        i.setClass(this, ContactSupportMockActivity.class);
		        startActivity(i);
				retVal = true;
			break;			
			case (2):
				retVal = true;
			break;
		}
		return (retVal);
	}
	
	private void showHomeScreen(){
		try{
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP brings an existing HomeScreen forward and removes the activities above it,
			// including this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	}
	
	private void populateMenu(Menu menu) {
		// Qwerty mode makes the alphabetic shortcuts h and c active.
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, 0, 0, (getResources()).getString(
				R.string.menuItemHome));
		mnu1.setAlphabeticShortcut('h');
		mnu1.setIcon((getResources()).getDrawable(R.drawable.menu_home));

		MenuItem mnu2 = menu.add(1, 1, 1, (getResources()).getString(
				R.string.menuItemCss));
		mnu2.setAlphabeticShortcut('c');
		mnu2.setIcon((getResources()).getDrawable(R.drawable.menu_ccs));
	}
	
	private void setLabelText()
	{
		TextView topText = (TextView)findViewById(R.id.TopTextInfo);				
		topText.setText((getResources()).getString( R.string.notificationSettingsTitle));	
	}

	private void registerListeners()
	{
		ImageButton closeBtn = (ImageButton) findViewById(R.id.CancelButton);
		// Only the header buttons are wired here; the checkbox listeners wait for setDataSource so
		// the initial binding does not trigger them.
		closeBtn.setOnClickListener(this.cancelListener);
		
		ImageButton contextBtn = (ImageButton) findViewById(R.id.contextButton);
		contextBtn.setOnClickListener(this.contextMenuListener);
	}
	
	/**
	 * Called from setDataSource after the loaded values are applied. The master box uses a click
	 * listener, so only user taps cascade to all topics; the setChecked calls made by the topic
	 * listener below do not.
	 */
	private void registerPushNotificationListener()
	{
		pushNotificationCheckbox.setOnClickListener(pushNotificationClickListener);
		
		sharedListNotificationCheckbox.setOnCheckedChangeListener(notificationSettingsListener);
		friendsJoinNotificationCheckbox.setOnCheckedChangeListener(notificationSettingsListener);
		featuredRecipesNotificationCheckbox.setOnCheckedChangeListener(notificationSettingsListener);
		savingsNotificationCheckbox.setOnCheckedChangeListener(notificationSettingsListener);
		remindersNotificationCheckbox.setOnCheckedChangeListener(notificationSettingsListener);
	}

	/**
	 * Unchecks the master box when the four topics other than savings are all off. Savings is
	 * ignored, so savings on with the rest off still clears the master box. Clearing it here
	 * leaves the topics alone, because the master box reacts only to clicks.
	 */
	private void checkForUnchecked(){
		if(!sharedListNotificationCheckbox.isChecked() && 
				!friendsJoinNotificationCheckbox.isChecked() &&
				!featuredRecipesNotificationCheckbox.isChecked() &&
				!remindersNotificationCheckbox.isChecked())
			pushNotificationCheckbox.setChecked(false);
	}
	
	/**
	 * Each setChecked fires notificationSettingsListener; with the master box already on, that
	 * only re-runs checkForUnchecked, which finds a box on and changes nothing.
	 */
	private void setAllCheckbox(){
		sharedListNotificationCheckbox.setChecked(true);
		friendsJoinNotificationCheckbox.setChecked(true);
		featuredRecipesNotificationCheckbox.setChecked(true);
		savingsNotificationCheckbox.setChecked(true);
		remindersNotificationCheckbox.setChecked(true);
	}
	
	/**
	 * Each call fires notificationSettingsListener with false, whose checkForUnchecked keeps the
	 * master box off.
	 */
	private void clearAllCheckbox(){
		sharedListNotificationCheckbox.setChecked(false);
		friendsJoinNotificationCheckbox.setChecked(false);
		featuredRecipesNotificationCheckbox.setChecked(false);
		savingsNotificationCheckbox.setChecked(false);
		remindersNotificationCheckbox.setChecked(false);
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			FlurryAgent.onEvent("BACK_FROM_NOTIFICATION_SETTINGS_SCREEN");
			saveSettings();			
		}
	};
	
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveSettings();			
		}
	};
	
	
	View.OnClickListener pushNotificationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isChecked already holds the state after the tap, so ticking the master box turns
			// every topic on and unticking it turns every topic off.
			if(pushNotificationCheckbox.isChecked())
				setAllCheckbox();
			else
				clearAllCheckbox();
		}
	};
	
	// checks all checkboxes for push notification checkbox	
	CompoundButton.OnCheckedChangeListener pushNotificationListener = new CompoundButton.OnCheckedChangeListener() {			  
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			  if(isChecked)
					setAllCheckbox();
				else
					clearAllCheckbox();
		   }
	};
	
	//checks push notification checkbox for notification settings if at least one checkbox is checked 
	CompoundButton.OnCheckedChangeListener notificationSettingsListener = new CompoundButton.OnCheckedChangeListener() {			  
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			  // Any topic turned on, savings included, turns the master box on. A topic turned
			  // off, or one turned on while the master is already on, re-checks whether the master
			  // box should go off.
			  if(isChecked && !pushNotificationCheckbox.isChecked())
				pushNotificationCheckbox.setChecked(true);
			else
				checkForUnchecked();
		   }
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_NOTIFICATION_SETTINGS_SCREEN");
			// Opens the menu built by populateMenu.
			openOptionsMenu();
		}
	};
	
	
	private void showProgressDialog(String label) {
		// Indeterminate dialog with an empty title.
		this.progressDialog = ProgressDialog.show(this, "", label, true); 
		this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 	{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)   {
		        // Back while loading or saving closes the screen directly, without saving;
		        // returning true marks the key as handled.
		        if (keyCode == KeyEvent.KEYCODE_BACK) { 
		        	finish();
		            return true;
		        } 
		        return false;
		    }
		});
	}
	
	private void hideProgressDialog() {
		// Can be called repeatedly, as the callbacks, bindControls and onDestroy do; after the
		// first call the field is null and nothing happens.
		if(this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.cancel();	
		}
		progressDialog = null;
	}	
	
	
	//method for loading push notification settings data from server
	private void getNotificationSettings() {
		GetNotificationSettingsCall getNotificationSettingsCall;
		try {
			
			GetNotificationSettingsRequest getNotificationSettingsRequest = new GetNotificationSettingsRequest();
			getNotificationSettingsCall = new GetNotificationSettingsCall(	
					new InvokeListener() {										
						@Override
						public void onCallSuccess(long id, Object resultObject) {

							// The call delivers the settings as a vector of JSON objects, one per
							// setting, in server order.
							Vector<JSONObject> result = (Vector<JSONObject>) resultObject;

							// bind successfull
							bindControls(result);
						}

						@Override
						public void onCallNotSuccess(long id, String text) {
							// On failure or cancel the boxes stay unset and arrayValue stays null,
							// so saveSettings will just finish the screen.
							hideProgressDialog();
						}

						@Override
						public void onCancel() {
							hideProgressDialog();
						}

					});
			
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
			// this call run alongside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
				getNotificationSettingsCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{getNotificationSettingsRequest});
			else 
				getNotificationSettingsCall.execute(new BaseRequest[]{getNotificationSettingsRequest});

		} catch (Exception e) {
			Logger.log("ERROR getNotificationSettings : "	+ e.getMessage(), 1);
			hideProgressDialog();
		}
	}
	
	//binds return vector
	private void bindControls(Vector<JSONObject> vector)
	{				
		// Values are stored by position, not by SettingID; an entry whose JSON lacks an integer
		// SettingID or a boolean SettingValue is logged and left null.
		this.arrayValue=new Boolean[vector.size()];
		
		for(int i=0;i<vector.size();i++)
		{
			try
			{	
				((JSONObject)vector.get(i)).getInt("SettingID");
				
				this.arrayValue[i]=((JSONObject)vector.get(i)).getBoolean("SettingValue");
			}
			catch(JSONException err)
			{
				Logger.log(".constructor error " + err.getMessage(), 1);
			}
		}
       
		// hRefresh is created with the activity on the main thread, so this message moves
		// setDataSource there whichever thread calls back here.
		hRefresh.sendEmptyMessage(msgSetDataSource);
		
		// hide progress
		hideProgressDialog();
	}
	
	
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgSetDataSource) {
				setDataSource();
			}
		}
	};
	
	private void setDataSource(){
		// Example: loaded values [false, false, false, true, false] tick only savings, and the
		// master box stays off because index 3 (id 4) is skipped by the first check.
		for(int i=0;i<arrayValue.length;i++){
			if(arrayValue[i] && !pushNotificationCheckbox.isChecked() && (i+1)!=SAVINGS_FOR_LISTS_ID)
				pushNotificationCheckbox.setChecked(true);
			
			// Positions past the fifth have no checkbox and are ignored.
			switch(i+1){
				case SHARED_LIST_UPDATE_ID:
					sharedListNotificationCheckbox.setChecked(arrayValue[i]);
				break;
				case FRIENDS_JOIN_SHOPPER_ID:
					friendsJoinNotificationCheckbox.setChecked(arrayValue[i]);
				break;
				case FEATURED_RECIPES_ID:
					featuredRecipesNotificationCheckbox.setChecked(arrayValue[i]);
				break;
				case SAVINGS_FOR_LISTS_ID:
					savingsNotificationCheckbox.setChecked(arrayValue[i]);
				break;
				case REMINDERS_ID:
					remindersNotificationCheckbox.setChecked(arrayValue[i]);
				break;					
				default:
			}	
		}
		
		// Listeners go on only after the values are set, so this binding neither cascades nor
		// toggles the master box.
		registerPushNotificationListener();
	}
	
	//save to sever notification settings data
	private void saveSettings(){
		// Without a network the screen stays open behind the dialog until its OK button finishes
		// it.
		if (!ShopperUtilities.isNetworkAvailable(ShopperApp.getContext())){
			showDialog(DIALOG_NO_NETWORK);
			return;
		} 
			
		// Compares the first five loaded values with the boxes, so the loaded list needs at least
		// five entries; when nothing changed or nothing was loaded, the else branch just finishes.
		if(arrayValue!=null && (arrayValue[0] != sharedListNotificationCheckbox.isChecked() ||
			arrayValue[1] != friendsJoinNotificationCheckbox.isChecked() ||
			arrayValue[2] != featuredRecipesNotificationCheckbox.isChecked() ||
			arrayValue[3] != savingsNotificationCheckbox.isChecked() ||
			arrayValue[4] != remindersNotificationCheckbox.isChecked()) ){
			
			SetNotificationSettingsCall setNotificationSettingsCall;
			showProgressDialog(getResources().getString(R.string.messageSavingNotifications));
			
			JSONObject settingObjectSharedListUpdate = new JSONObject(); 
			JSONObject settingObjectFriendsJoinShopper = new JSONObject(); 
			JSONObject settingObjectFeaturedRecipes = new JSONObject(); 
			JSONObject settingObjectSavingsForLists = new JSONObject(); 
			JSONObject settingObjectReminders = new JSONObject(); 
			try {
				// Each object carries name, id and value, with id and value sent as strings, for
				// example SettingID "1" and SettingValue "true".
				settingObjectSharedListUpdate.put("SettingName", "Shared list updates");   
				settingObjectSharedListUpdate.put("SettingID",Integer.toString(SHARED_LIST_UPDATE_ID)); 
				settingObjectSharedListUpdate.put("SettingValue", Boolean.toString(sharedListNotificationCheckbox.isChecked()));
				
				settingObjectFriendsJoinShopper.put("SettingName", "Friends Join Shopper");   
				settingObjectFriendsJoinShopper.put("SettingID",Integer.toString(FRIENDS_JOIN_SHOPPER_ID)); 
				settingObjectFriendsJoinShopper.put("SettingValue", Boolean.toString(friendsJoinNotificationCheckbox.isChecked()));
				
				settingObjectFeaturedRecipes.put("SettingName", "Featured recipes");   
				settingObjectFeaturedRecipes.put("SettingID",Integer.toString(FEATURED_RECIPES_ID)); 
				settingObjectFeaturedRecipes.put("SettingValue", Boolean.toString(featuredRecipesNotificationCheckbox.isChecked()));
				
				settingObjectSavingsForLists.put("SettingName", "Savings 4 UR Lists");   
				settingObjectSavingsForLists.put("SettingID",Integer.toString(SAVINGS_FOR_LISTS_ID)); 
				settingObjectSavingsForLists.put("SettingValue", Boolean.toString(savingsNotificationCheckbox.isChecked()));
				
				settingObjectReminders.put("SettingName", "Reminders");   
				settingObjectReminders.put("SettingID",Integer.toString(REMINDERS_ID)); 
				settingObjectReminders.put("SettingValue", Boolean.toString(remindersNotificationCheckbox.isChecked()));
			} catch (JSONException e) {
				e.printStackTrace();
				hideProgressDialog();
			}
			
			// Array order follows the ids 1 to 5.
			JSONArray arr = new JSONArray();			
			arr.put(settingObjectSharedListUpdate);
			arr.put(settingObjectFriendsJoinShopper);			
			arr.put(settingObjectFeaturedRecipes);
			arr.put(settingObjectSavingsForLists);
			arr.put(settingObjectReminders);
		
			
			try {
				
				
				SetNotificationSettingsRequest setNotificationSettingsRequest = new SetNotificationSettingsRequest(arr);
				setNotificationSettingsCall = new SetNotificationSettingsCall(	
						new InvokeListener() {										
							@Override
							public void onCallSuccess(long id, Object resultObject) {
								// Success, failure and cancel all end the same way: the screen
								// closes whether or not the server accepted the values.
								hideProgressDialog();
								finish();
							}

							@Override
							public void onCallNotSuccess(long id, String text) {
								hideProgressDialog();
								finish();								
							}

							@Override
							public void onCancel() {
								hideProgressDialog();
								finish();
							}

						});
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
					setNotificationSettingsCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{setNotificationSettingsRequest});
				else 
					setNotificationSettingsCall.execute(new BaseRequest[]{setNotificationSettingsRequest});

			} catch (Exception e) {
				Logger.log("ERROR gsaveNotificationSettings : "	+ e.getMessage(), 1);
				hideProgressDialog();
			}
			
		} else {
			hideProgressDialog();
			finish();	
		}
	}
	
	
	@Override
	public Dialog onCreateDialog(int id){		
		// showDialog creates the dialog here once per id and reuses it afterwards; other ids get
		// no dialog.
		switch(id){
			case DIALOG_NO_NETWORK:			    
				return getDialog(getResources().getString( com.VelleLin.pdn.R.string.errorServiceConnection));
		}
		
		return null;		
	}

	private Dialog getDialog(final String message){
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog); 
	    
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // Cancelable, so the back key dismisses it without finishing the activity, unlike the OK
        // button.
        dialog.setCancelable(true); 
        dialog.setContentView(R.layout.custom_alert_dialog);
      
        TextView txtMessage = (TextView)dialog.findViewById(R.id.alert_dialog_text);
        TextView txtTitle = (TextView)dialog.findViewById(R.id.alert_dialog_title);        
        txtMessage.setText(message);        
        txtTitle.setText("");
        
        Button btnYes = (Button)dialog.findViewById(R.id.left_button);
        Button btnNo = (Button)dialog.findViewById(R.id.right_button);        
        
        btnNo.setText(getResources().getString(R.string.okButton));
        // Only one button is shown: the left one is hidden and the right one acts as OK.
        btnYes.setVisibility(Button.GONE);
        
        btnNo.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
            	dialog.cancel();
            	// OK closes the whole screen, since without a network nothing can be loaded or
            	// saved.
            	NotificationSettingsScreen.this.finish();
            }
        });  
        
        return dialog;
	}

}
