/*
 * Shows which users a shopping list is shared with, lets the user share it with one more email
 * address, and lets them remove subscribers. onCreate loads the list by its local ID, registers a
 * broadcast receiver, shows a progress dialog and starts a web call for the subscriber usernames.
 * A successful load refills shopperFriendsArray and posts msgSetDataSource to hRefresh, which
 * builds the list adapter the first time and only refreshes it after that. Sharing queues a
 * request on WS and waits for one of two broadcasts handled by ShareReceiver. Removing a
 * subscriber goes through a confirmation popup and an unshare call, and success reloads the
 * subscribers. The progressDialog field, editMode, listObj and the adapter's backing vector are
 * shared by all of these paths.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.webservice.GetShareListWithUserArrayCall;
import com.VelleLin.Shopper.webservice.UnshareListWithCall;
import com.VelleLin.Shopper.webservice.requests.GetShareListWithUserArrayRequest;
import com.VelleLin.Shopper.webservice.requests.UnshareListWithRequest;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.ShareListWith2;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list activity whose rows are subscriber usernames; a header and a footer view are added around
 * them once the first load succeeds.
 */
public class SeeSubscribersScreen extends DontSleepManagerListActivity
{	
	// -----------------------------------------------------------------------
	// PRIVATE FIELDS 
	// -----------------------------------------------------------------------
    
    private static final int DIALOG_MANDATORY_DATA_PROBLEM_ID = 0;
    
    /**
     * Shows whatever text is in messageForCustomDialog; the share-failure broadcast sets that text
     * just before it asks for this dialog.
     */
    private static final int DIALOG_SHOW_CUSTOM = 1;
    
    private static final int DIALOG_PICK_CONTACT = 2;
    
    private static final int DIALOG_SHOW_CONTACT_HAS_NO_EMAIL = 3;
    
    /**
     * Request codes passed to startActivityForResult by goToShareScreen and matched in
     * onActivityResult.
     */
    public static final int UNSHARE_ALL_REQUEST = 96;
    
    public static final int SHARE_SCREEN_REQUEST = 97;
    
    /**
     * Message codes for hRefresh. The load callbacks post them so that alerts and adapter changes
     * run on the handler's thread.
     */
    public static final int msgNoInternet = 98;
    
    public static final int msgSetDataSource = 99;
    
    /**
     * Stays null until the first successful load; hRefresh checks it for null to decide between
     * building the list and refreshing it.
     */
    private ListItemsAdapter listAdapter = null;
    
    /**
     * A sentinel that means "not captured yet". The first row bound stores its TextView paint
     * flags here, and every row then gets those same flags back.
     */
    private int basePaintFlags = -99999;
    
    /**
     * The adapter wraps this vector directly, so later loads clear and refill it in place instead
     * of replacing it.
     */
    private Vector<String> shopperFriendsArray = null;
    
    /**
     * Loaded in onCreate. Its remote ID goes to the web calls and its local ID goes to the share
     * screen.
     */
    private ListObj	listObj = null;
    
    /**
     * Holds at most one progress dialog. showProgressDialog overwrites it, and hideProgressDialog
     * cancels it and clears it to null.
     */
    private ProgressDialog progressDialog = null;
    
    /**
     * Toggled by the edit button. getView shows each row's remove button only while this is true.
     */
    private boolean editMode = false;
	
    /**
     * Captured when a share starts and saved as the default sharing address when the success
     * broadcast arrives.
     */
    private String emailAddress = "";
    
    /**
     * The most recent subscriber-load call. onDestroy cancels it.
     */
    GetShareListWithUserArrayCall getShareListWithUserArrayCall;
    
    private String messageForCustomDialog = "";
    
    // -----------------------------------------------------------------------
	// OVERRIDES METHODS 
	// -----------------------------------------------------------------------
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The steps after this depend on order: listObj must be loaded before the label is set and
        // before the load starts, and the receiver must be registered before any share can be
        // sent.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.see_subscribers_screen);
        
        // The starting intent must carry extras. A missing "selectedListId" key yields 0, because
        // getLong returns 0 when the key is absent.
        Long l = getIntent().getExtras().getLong("selectedListId");
        
        listObj = DB2Dal.getListByID(l);
        
        EditText editText = (EditText) findViewById(R.id.Email);

        editText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
        
        // Paired with destroyReceiver in onDestroy, so the receiver exists for the whole lifetime
        // of the activity.
        registerReceiver();
        
        setLabelText();
        
        // Prefills the email field with the address from the last successful share.
        setSharingAddress();
        
        registerListeners();
        
        // The load callbacks close this dialog on success, on failure and on cancel.
        showProgressDialog(getResources().getString(R.string.messageLoadingSubscribers));
        
        getListOfSubscribers();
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
	protected void onStart()
	{
		super.onStart();
		// Starts an analytics session for each visible period; onStop ends it.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_SEE_SUBSCRIBES_SCREEN");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        
        hideProgressDialog();
        
        // Stops a subscriber load that is still running when the screen is torn down.
        if (getShareListWithUserArrayCall != null)
        {
        	getShareListWithUserArrayCall.cancel(true);
        }
        
        destroyReceiver();
    }
	
	private void destroyReceiver()
	{
		// Removes the receiver registered in onCreate.
		unregisterReceiver(shareReceiver);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// Closes any open progress dialog so it does not outlive the activity.
		hideProgressDialog();
		finish();
	}
	
	private void hideKeyboard()
	{
		EditText editText  = (EditText) findViewById(R.id.Email);
		
		if (editText != null)
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Hides the soft keyboard using the email field's window token; nothing happens if the
			// field is not in the layout.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	private void setSharingAddress()
	{
		String user = SettingsDal.getSharingAddress();
		
		// Prefills the field only when a non-empty address is stored; otherwise the field is left
		// as the layout defines it.
		if (user != null && user.length() != 0)
		{
			((EditText) findViewById(R.id.Email)).setText(user);
			((EditText) findViewById(R.id.Email)).setFocusable(true);
		}
	}
	// -----------------------------------------------------------------------
	// MENU 
	// -----------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Normally returns true indicating the menu is to be displayed.
		populateMenu(menu);
		// The items are added before the superclass call, so its return value decides whether the
		// menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Falls back to the superclass only for item IDs that applyMenuChoice does not handle.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	public boolean applyMenuChoice(MenuItem item) 
	{
		boolean result = false;
		
		switch(item.getItemId()) 
		{
			// The item IDs match those given in populateMenu: 0 is Home and 1 is contact support.
			// ID 2 is consumed but does nothing.
			case 0 :
			{
				showHomeScreen();
				result = true;
				break;
			}
			case 1 :
			{
				Intent i = new Intent();
				i.setClass(this, ContactSupportMockActivity.class);
				startActivity(i);
				result = true;
				break;
			}
			case 2 :
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private void showHomeScreen()
	{
		try
		{
			Intent intent = new Intent();
			
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP together with NEW_TASK brings an existing HomeScreen to the front and
			// finishes the activities above it in its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void populateMenu(Menu menu) 
	{
		// Qwerty mode makes the alphabetic shortcuts set below ('h' and 'c') active.
		menu.setQwertyMode(true);
		
		// Home
	
		MenuItem m1 = menu.add(Menu.NONE, 0, Menu.NONE, getResources().getString(R.string.menuItemHome));
		m1.setAlphabeticShortcut('h');
		m1.setIcon(getResources().getDrawable(R.drawable.menu_home));
		
		
		// CSS
		
		MenuItem m2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		m2.setAlphabeticShortcut('c');
		m2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));	
		
	}
	
	// -----------------------------------------------------------------------
	// LABELS 
	// -----------------------------------------------------------------------
			
	private void setLabelText()
	{
		((TextView) findViewById(R.id.TopTextInfo)).setText(listObj.getName());
	}
	
	// -----------------------------------------------------------------------
	// LISTENERS 
	// -----------------------------------------------------------------------
	
	private void registerListeners()
	{
		// Registers the ListView for long-press context menus.
		registerForContextMenu(getListView());
		
		((ImageButton) findViewById(R.id.CancelButton)).setOnClickListener(cancelListener);
		((ImageButton) findViewById(R.id.editButton)).setOnClickListener(editListener);
		((ImageButton) findViewById(R.id.shareButton)).setOnClickListener(shareListener);
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			hideProgressDialog();
			
			hideKeyboard();
			
			finish();
		}
	};
	
	View.OnClickListener editListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Flipping the flag and then notifying the adapter makes getView run again for the
			// visible rows, which shows or hides their remove buttons.
			editMode = !editMode;
			
			listAdapter.notifyDataSetChanged();
		}
	};
	
	View.OnClickListener shareListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Only grandfathered or premium users may share; all other users get the membership
			// popup instead.
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
			{
				FlurryAgent.onEvent("SHARE_LIST");
				
				hideKeyboard();
				
				shareList();
			}
			else
			{
				openGoldMembershipPopup(getResources().getString(R.string.listSharingPopup));
			}
		}
	};
	
	/**
	 * Attached to the footer's remove-all layout in setHeaderFooterListeners. It opens the share
	 * screen in unshare mode.
	 */
	View.OnClickListener removeAllListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			goToShareScreen(true);
		}
	};
	
	View.OnClickListener addPersonListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			goToShareScreen(false);
		}
	};

	
	private void shareList()
	{
		emailAddress = ((EditText) findViewById(R.id.Email)).getText().toString();
        
        // Whitespace-only input counts as empty, but the untrimmed text is what gets sent and
        // saved.
        if (emailAddress.trim().equalsIgnoreCase("")) 
        {
            showMandatoryDataDialog();
        } 
        else 
        {
        	// The request is only queued here. Its result comes back as a broadcast to
        	// ShareReceiver, which closes or replaces this progress dialog.
        	WS.addToQueue(new ShareListWith2(listObj.getRemoteListID(), emailAddress));
        	
        	showProgressDialog(getResources().getString(R.string.messageListSharingStarted));
        }
	}
	
	private void showMandatoryDataDialog() 
	{	
		showDialog(DIALOG_MANDATORY_DATA_PROBLEM_ID);
	}
	
	private void registerReceiver()
	{
    	shareReceiver = new ShareReceiver();
    	
    	IntentFilter intentFilter = new IntentFilter();
        // These two action strings are built from numeric constants. ShareReceiver compares
        // incoming actions with the same strings, so the values in both places must stay
        // identical.
        intentFilter.addAction(String.valueOf(-9157273379166194516L));
        intentFilter.addAction(String.valueOf(-9159419441834330940L));
        
        registerReceiver(shareReceiver, intentFilter);
    }
	
	@Override
	public Dialog onCreateDialog(int id) 
	{
	    Dialog dialog = null;

	    // Any ID not handled here returns null, so showDialog shows nothing for it.
	    switch(id) 
	    { 
	    	case DIALOG_MANDATORY_DATA_PROBLEM_ID:
		    {
		    	dialog = getDialog(getResources().getString(R.string.errorMandatoryData));
		    	
		    	break;
		    }
	    	case DIALOG_SHOW_CUSTOM: 
		    {
		    	dialog = getDialog(messageForCustomDialog);
		    	
		    	break;
		    }
		    case DIALOG_SHOW_CONTACT_HAS_NO_EMAIL:
		    {
		    	dialog = getDialog(getResources().getString(R.string.errorContactHasNoEmailDefined));
		    	
		    	break;
		    }
	   
	    	default : 
	    	{
	    	}
	    }
	    
	    return dialog;
	}
	
	private Dialog getDialog(String message)
	{
		// A full-screen, untitled alert with a single OK button that cancels it; the left button
		// is hidden.
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
    	dialog.setContentView(R.layout.custom_alert_dialog);
    	
    	TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView tList = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	
    	text.setText(message);	
    	// The title is left empty, so only the message text shows.
    	tList.setText("");
    	
    	Button left = (Button) dialog.findViewById(R.id.left_button);
    	Button right = (Button) dialog.findViewById(R.id.right_button);
    	
    	left.setVisibility(View.GONE);
    	right.setText(getResources().getString(R.string.okButton));
    	
    	right.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
    	
    	return dialog;
	}
	
	private void showDuplicateShares()
	{
		InfoPopupManager infoManager = new InfoPopupManager();
		
		infoManager.duplicateShare(this);
	}
	
	private void goToShareScreen(boolean unshare)
	{
		try
		{
			FlurryAgent.onEvent("SHARE_THIS_LIST");
		
			Intent intent = new Intent();
			
			intent.setClass(this, ShareListScreen.class);
			
			Bundle bundle = new Bundle();
			
			// The share screen receives the local list ID under "selectedList". The unshare flag
			// below selects both the extra flag and the request code.
			bundle.putSerializable("selectedList", listObj.getID());
			
			if (unshare)
			{
				FlurryAgent.onEvent("UNSHARE_THIS_LIST_FROM_LIST_DETAILS");
				
				bundle.putBoolean("unshareFromListDetails", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, UNSHARE_ALL_REQUEST);			    		
			}
			else 
			{
				FlurryAgent.onEvent("SHARE_THIS_LIST_FROM_LIST_DETAILS");
				
				intent.putExtras(bundle);
				startActivityForResult(intent, SHARE_SCREEN_REQUEST);
			}
		}
		catch (Exception e)
		{
			Logger.log("SeeSubscribersScreen.goToShareScreen error " + e.getMessage(), 1);
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // For a completed share, duplicate shares take priority. The summary message is shown only
	    // when there are no duplicates, and it is skipped if no result came back.
	    if (requestCode == SHARE_SCREEN_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
            	SharingResult sharingResult = (SharingResult) data.getSerializableExtra("sharingResult");
            
	            if (sharingResult != null)
	            {
		            if (sharingResult.getDuplicateShares().hasElements())
		            {
		            	showDuplicateShares();
		            }
		            else
		            {
		            	showInfo(sharingResult.generateDisplayMessage(this));
		            }
	            }
            }
        }
	    else if (requestCode == UNSHARE_ALL_REQUEST)
        {
            // After unshare-all succeeds, the local rows are emptied without asking the server
            // again. The header and footer stay in place.
            if (resultCode == RESULT_OK)
            {
            	// Clear list & tell to the adapter.
            	if (shopperFriendsArray != null)
            	{
	            	shopperFriendsArray.clear();
	            	listAdapter.notifyDataSetChanged();
            	}
            }
        }
	}
	
	private void showInfo(String msg)
	{
		// Skipped while the activity is finishing, and when the message is null or blank.
		if (!isFinishing() && msg != null && msg.trim().length() > 0)
		{
			InfoPopupManager popup = new InfoPopupManager();
			  
			popup.popupInit(this, 1, msg);
			popup.popupShow();
		}
	}
	
	/**
	 * Unlike getDialog, both the OK button and the back key close this whole screen, and the
	 * progress dialog is hidden first.
	 */
	private void showMessageAlert(String message)
	{
		hideProgressDialog();
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
    	dialog.setContentView(R.layout.custom_alert_dialog);
    	
    	TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView tList = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	
    	text.setText(message);	
    	tList.setText("");
    	
    	Button left = (Button) dialog.findViewById(R.id.left_button);
    	Button right = (Button) dialog.findViewById(R.id.right_button);
    	
    	left.setVisibility(View.GONE);
    	right.setText(getResources().getString(R.string.okButton));
    	
    	right.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				finish();
			}
		});
    	
    	dialog.setOnKeyListener(new Dialog.OnKeyListener()
    	{
    		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) 
	        { 
				// Every key is reported as handled, so the dialog's own default key handling never
				// runs. Only back does anything here: it finishes the activity and dismisses the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
					
					try
					{
						dialogInterface.dismiss();
					}
					catch (Exception e) 
					{
						// A failed dismiss is not rethrown; it is reported as an analytics event
						// with fixed name and id parameters.
						Map<String, String> parameters = new HashMap<String, String>();

				        parameters.put("Name",  "PopupCrash");
				        parameters.put("id",  "38");
				        parameters.put("Error", e.getLocalizedMessage());
				        
				        FlurryAgent.onEvent("CRASH_BACK_TRACE", parameters);
					}
				}
				
	            return true;
	        }
    	});
    	
    	dialog.show();
	}
	
	// -----------------------------------------------------------------------
	// DOWNLOAD DATA 
	// -----------------------------------------------------------------------
	
	private void getListOfSubscribers()
	{
		try
		{
			// The request carries the user's session token and the list's remote ID as a string.
			GetShareListWithUserArrayRequest r = new GetShareListWithUserArrayRequest(UserInfoDal.getUserInfo().getToken(), String.valueOf(listObj.getRemoteListID()));
			
			getShareListWithUserArrayCall = new GetShareListWithUserArrayCall(new InvokeListener() 
			{	
				@SuppressWarnings("unchecked")
				public void onCallSuccess(long requestID, Object result) 
				{
					// The result is treated as a vector of JSON objects, and only each object's
					// "Username" field is read from it.
					Vector<JSONObject> items = (Vector<JSONObject>) result;
					
					if (shopperFriendsArray == null)
			        {
			        	shopperFriendsArray = new Vector<String>();
			        }
			        else
			        {
			            // Clearing in place keeps the adapter bound to the same vector; a later
			            // notify then shows the new contents.
			            shopperFriendsArray.clear();
			        }
					
					for (int i = 0; i < items.size(); i++)
					{
						try
						{
							JSONObject obj = items.get(i);
							
							String username = obj.getString("Username");  						
							
							shopperFriendsArray.add(username);
						}
						catch (JSONException jsonEx)
						{
							// An object without "Username" is logged and skipped, so the rest of
							// the list still loads.
							Logger.log(".constructor error " + jsonEx.getMessage(), 1);
						}
					}
					
					// The adapter is built or refreshed through hRefresh, after which the progress
					// dialog and keyboard are closed.
					hRefresh.sendEmptyMessage(msgSetDataSource);
					hideProgressDialog();
					hideKeyboard();
				}

				public void onCallNotSuccess(long requestID, String message) 
				{
					hideProgressDialog();
					hideKeyboard();
					
					// This exact server text is handled as a special case. The list's shared state
					// is set to 1 and saved, an application-manager event is fired with the local
					// list ID, and the screen closes.
					if (message.equals("The list has not been shared with anyone."))
					{
						listObj.setSharedState(1);
						
						DB2Dal.updateListDetailsDirect(listObj);
				        
						ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(listObj.getID()), null);
						
						finish();
					}
					else
					{
						// Any other failure shows the connection-error alert, whose OK and back
						// actions close the screen.
						hRefresh.sendEmptyMessage(msgNoInternet);	
					}
				}

				public void onCancel() 
				{
					hideProgressDialog();
					hideKeyboard();
				}
		
				
			});
			
			// From Honeycomb on, execute runs tasks one at a time; the thread-pool executor lets
			// this call run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				getShareListWithUserArrayCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, r);
			}
			else 
			{
				getShareListWithUserArrayCall.execute(r);
			}
		}
		catch (Exception e)
		{
			Logger.log("ERROR getShareListWithUserArrayCall : " + e.getMessage(), 1);
		}
	}
	
	// -----------------------------------------------------------------------
	// SYSTEM DIALOGS 
	// -----------------------------------------------------------------------

    private void showProgressDialog(String message)
    {
    	// An indeterminate dialog with no title. The back key finishes the whole activity rather
    	// than only closing the dialog.
    	progressDialog =  ProgressDialog.show(this, "", message, true);
    	
    	progressDialog.setOnKeyListener(new Dialog.OnKeyListener()
    	{
    		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) 
	        { 
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
					
					return true;
				}
	            return false;
	        }
    	});
	}
    
    private void hideProgressDialog()
    {
    	// Safe to call repeatedly: once cleared, the field is null and later calls do nothing.
    	if (progressDialog != null)
    	{
    		progressDialog.cancel();
    	}
    	
    	progressDialog = null;
    }
    
    // -----------------------------------------------------------------------
    // SRJEDNICA ADAPTER 
    // -----------------------------------------------------------------------

	private class ListItemsAdapter extends ArrayAdapter<String> 
	{
        private LayoutInflater inflater;
        
        public ListItemsAdapter(Context c, int resourceID, List<String> items) 
        {
            super(c, resourceID, items);
            
            this.inflater = LayoutInflater.from(c);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            // Reuses a recycled row when one is given; otherwise a new row is inflated.
            if (convertView == null) 
            {
                convertView = inflater.inflate(R.layout.see_subscribers_row, null);
            }
            
            try
            {
	            String event = getItem(position);
	        
		        ImageButton removeFriendButton = (ImageButton)convertView.findViewById(R.id.removeSubscriberButton);
		        // A new listener is bound on every call, so a recycled row always removes the name
		        // it currently shows.
		        removeFriendButton.setOnClickListener(new RemoveSubscriberListener(event));
		            
		        if (editMode)
		        {
		        	removeFriendButton.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	removeFriendButton.setVisibility(View.GONE);
		        }
		        
		        TextView ta = (TextView)convertView.findViewById(R.id.friends_name);
		        
		        ta.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		        
		        // basePaintFlags belongs to the activity, so the flags captured from the first row
		        // are reapplied to every row, including recycled ones.
		        if (basePaintFlags == -99999)
		        {
		        	basePaintFlags = ta.getPaintFlags();
		        }
		        
		        ta.setPaintFlags(basePaintFlags);
		        
		        ta.setText(event);
            }
            catch (Exception e)
            {
        		Logger.log("SeeSubscribersScreen.getView " + e.getMessage(), 1);
            }
	       
	        convertView.postInvalidate();
	  
	        return convertView;
        }
    }
	
	/**
	 * Remembers the username a row was bound to and asks for confirmation before removing it.
	 */
	private class RemoveSubscriberListener implements View.OnClickListener
	{
		private String subscriberName;
		
		public RemoveSubscriberListener(String subscriberName) 
		{
			super();
			this.subscriberName = subscriberName;
		}

		public void onClick(View v) 
		{
			removeSubscriberConfirmationPopup(subscriberName);
		}
		
	}
	
	/**
	 * The left button (No, green) only closes the popup. The right button (Yes) closes it and
	 * starts the removal.
	 */
	private void removeSubscriberConfirmationPopup(final String subscriberName)
	{
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
    	dialog.setContentView(R.layout.custom_alert_dialog);
    	
    	TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView tList = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	
    	text.setText(String.format(getResources().getString(R.string.removeSubscriberPopupText), subscriberName));	
    	tList.setText("");
    	
    	Button left = (Button) dialog.findViewById(R.id.left_button);
    	Button right = (Button) dialog.findViewById(R.id.right_button);
    	
    	left.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
    	left.setText(getResources().getString(R.string.stringNo));
    	right.setText(getResources().getString(R.string.stringYes));
    	
    	left.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
    	
    	right.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
				
				// The progress dialog stays up until the follow-up load or the unshare failure
				// callback hides it.
				showProgressDialog(getResources().getString(R.string.unsharingUserText));
				
				doUnshareUser(subscriberName);
			}
		});
    	
    	dialog.show();
	}
	
	private void doUnshareUser(String subscriberName)
	{
		String remoteSessionID = UserInfoDal.getUserInfo().getToken();
		
		String remoteListID =  Long.toString(listObj.getRemoteListID());
		
		String subscribersNames[] = new String[1];
		subscribersNames[0] = "'" + subscriberName + "'";
		
		try
		{
			UnshareListWithRequest request = new UnshareListWithRequest(remoteSessionID, remoteListID, subscribersNames);
			
			UnshareListWithCall unshareListWithCall = new UnshareListWithCall(new InvokeListener() 
			{
				
				public void onCallSuccess(long requestID, Object o) 
				{
					// Success reloads the rows from the server; that load's callbacks hide the
					// progress dialog. The list object's cached subscribers are then reset and
					// updated.
					getListOfSubscribers();
					
					listObj.setListOfSubscribers(null);
					listObj.updateListOfSubscribers();
				}
				
				public void onCallNotSuccess(long requestID, String result) 
				{
					// On failure or cancel, only the dialog is closed; the rows are left as they
					// were.
					hideProgressDialog();
				}
				
				public void onCancel() 
				{
					hideProgressDialog();
				}
			});
			
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				unshareListWithCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			}
			else 
			{
				unshareListWithCall.execute(request);
			}
		}
		catch (Exception e)
		{
			// If building or starting the call throws, the progress dialog is closed here, because
			// no callback will ever run.
			Logger.log("ERROR doUnshareUser : " + e.getMessage(), 1);
			hideProgressDialog();
		}
	}
	
	/**
	 * Handles the two share-result broadcasts registered in registerReceiver: one for success and
	 * one for failure.
	 */
	private class ShareReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Share call succeeded
			if (intent.getAction().equals(String.valueOf(-9157273379166194516L)))
			{
				// Saves the address used for this share so that the next visit prefills it.
				SettingsDal.setSharingAddress(emailAddress);
				
				// Syncs the list and resets its cached subscribers, then reloads the rows; the
				// reload hides the progress dialog.
				Synchronize.synchronizeList(listObj, false);
				
				listObj.setListOfSubscribers(null);
				listObj.updateListOfSubscribers();
				
				getListOfSubscribers();
				
				final SharingResult sharingResult = (SharingResult) intent.getSerializableExtra("object0");
				
				if (sharingResult != null) 
				{
					if (sharingResult.getDuplicateShares().hasElements())
					{
						// The popup is posted to the main layout, so it runs after the current
						// work on that view's thread has finished.
						findViewById(R.id.mainLayout).post(new Runnable() 
				        {
					        public void run() 
					        {
					        	showDuplicateShares();
					        }
						});
					}
					else 
					{
						findViewById(R.id.mainLayout).post(new Runnable() 
				        {
					        public void run() 
					        {
					        	showInfo(sharingResult.generateDisplayMessage(SeeSubscribersScreen.this));
					        }
						});
					}
				}
			}
			// Share call failed
			else if (intent.getAction().equals(String.valueOf(-9159419441834330940L)))
			{
				hideProgressDialog();
				
				// The failure text is taken from the "object0" extra and shown in the custom
				// dialog.
				messageForCustomDialog = intent.getStringExtra("object0");
				
				showDialog(DIALOG_SHOW_CUSTOM);
			}
		}
	}
    
	/**
	 * Created and registered in registerReceiver, then unregistered in destroyReceiver.
	 */
	private ShareReceiver shareReceiver = null;
	
	 // -----------------------------------------------------------------------
	 // ON ACTION 
	 // -----------------------------------------------------------------------
    
    private void setDataSource()
	{	
    	// Does nothing until a load has filled the vector. hRefresh calls this only while
    	// listAdapter is null, so the header and footer are added just once.
    	if (shopperFriendsArray == null)
    	{
    		return;
    	}
    	
    	ListView listView = getListView();
    	
    	if (listView == null)
    	{
    		return;
    	}
    	
    	LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.see_subscribers_header, listView, false);
		listView.addHeaderView(header);
		
		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.see_subscribers_footer, listView, false);
		listView.addFooterView(footer);
		
		// Searching from the ListView finds these views inside the header and footer just added.
		TextView removeAllText = (TextView)listView.findViewById(R.id.removeAllText);
		TextView listOfSubscribersText = (TextView)listView.findViewById(R.id.listOfSubscribersTitleText);
		
		removeAllText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		listOfSubscribersText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		
		setHeaderFooterListeners(listView);
    
    	// The adapter wraps shopperFriendsArray itself, so later loads only need to notify it.
    	listAdapter = new ListItemsAdapter(this, R.layout.see_subscribers_row, shopperFriendsArray);
        
    	setListAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
	}
    
    private void setHeaderFooterListeners(ListView listView)
    {
    	RelativeLayout removeAllLayout = (RelativeLayout) listView.findViewById(R.id.removeAllButtonLayout);
    	
    	removeAllLayout.setOnClickListener(removeAllListener);
    }
	
    private void reloadDataSource()
    {
    	listAdapter.notifyDataSetChanged();
    }
    
    /**
     * Created while the activity is being constructed, so it uses the main thread's looper and
     * runs its UI work on that thread.
     */
    Handler hRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The no-internet alert is skipped while finishing. Building or refreshing the list
			// happens either way.
			if (msg.what == msgNoInternet && !isFinishing())
			{
				showMessageAlert(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
			}
			else if (msg.what == msgSetDataSource)
			{
				if (listAdapter == null)
				{
					setDataSource();
				}
				else
				{
					reloadDataSource();
				}
			}
		}
	};
}
