/*
 * Shows one tab of the friends screen as a list of friends taken from the parent FriendsScreen,
 * with a profile picture and name per row, and opens InviteFriendScreen for the tapped friend. The
 * list is filled in onCreate when the parent says its friend lists are loaded, and again each time
 * a broadcast with the filtered action arrives. fillCurrentTab picks the parent's list for the tab
 * and posts a message to hRefresh, which either rebuilds the adapter or shows a no-items dialog. A
 * click stores the friend in friendsEveryoneObj before posting the open message, so the handler
 * reads that field later.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.webservice.GetFBFriendsServiceCall;
import com.ValsaRel.common.beans.FriendDetails;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.ImageDownloader;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Vector;

/**
 * Displays the friends list of the current tab.
 *
 */
public class FriendsEveryoneTab extends DontSleepManagerListActivity {
	/**
	 * Sentinel meaning "not captured yet"; the first row drawn replaces it with the title view's
	 * own paint flags, which every later row then reuses.
	 */
	private int basePaintFlags = -99999;
	/**
	 * Rebuilt on each refresh by setDataSource; the click listener reads items from it, so it is
	 * null until the first refresh.
	 */
	private ListItemsAdapter listAdapter = null;
    /**
     * List taken from the parent for the current tab; null means nothing to show, and it keeps its
     * old value if the tab matches no case in fillCurrentTab.
     */
    private Vector friendsArray = null;
    /**
     * Created in onCreate and shared by all rows for picture downloads; its cache is cleared in
     * onDestroy.
     */
    private ImageDownloader mImageLoader;
    
    /**
	 * The receiving broadcast receiver.
	 */
	private FriendListUpdatedReceiver friendListUpdateReceiver = new FriendListUpdatedReceiver();
    
    /**
     * To open the invite friend screen.
     */
    public static final int msgOpenInviteFriend = 94;
    
    /**
	 * Display no items in the list.
	 */
	public static final int msgNoItemsToDisplay = 96;

	public static final int msgCurrentFriendDetails = 97;
	
	/**
	 * The friend selected in the list.
	 */
	private FriendDetails friendsEveryoneObj;
    
    /**
	 * Message constant, which indicates - no current list selected.
	 */
	public static final int msgCurrentListNotSelected = 98;

	/**
	 * Message constant, which refreshes the list.
	 */
	public static final int msgRefreshTable = 99;

	/**
	 * Error constant, which indicates - no current list selected.
	 */
	public static final int ERROR_CURRENT_LIST_NOT_SELECTED = 110;

	/**
	 * Constant which indicates the dialog, that there are no items
	 * to display in the screen.
	 */
	public static final int INFO_NO_ITEMS_TO_DISPLAY_NOW = 95;
    
    /**
	 * The current screen number.
	 */
	private int currentTab;


	 /**
	 * Tab numbers.
	 */
	private static final int INVITE_TAB   = 0;
	private static final int SHOPPER_TAB  = 1;
	
		
	/**
	 * Dispatches the UI messages of this tab.
	 */
	Handler hRefresh = new Handler() {
		
		// Runs on the thread that built the activity, so list and dialog work posted from the
		// receiver or the click listener happens there in queue order.
		public void handleMessage(Message msg)
		{
		      switch(msg.what) {
			 
			  	// friendsEveryoneObj must already be set by the click listener before this message
			  	// is sent.
			  	case msgOpenInviteFriend:
			  		 showInviteFriendScreen();
			  		 break;
			  	// Posted by fillCurrentTab when the parent had no list for this tab.
			  	case msgNoItemsToDisplay:
			  		showNoItemsToShowDialog();
			  		break;
			  	// Posted by fillCurrentTab once friendsArray is non-null.
			  	case msgRefreshTable:
			  		setDataSource();
			  		break;
			  	default:
		      }
		}
	};
	
	GetFBFriendsServiceCall getFBFriendsServiceCall;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_everyone_screen);

        // Must exist before the adapter is built, because getView downloads pictures through it.
        mImageLoader= new ImageDownloader();

		// Stores the parent's current tab so the first fill and the invite screen extras have it.
		getCurrentTab();
				
		registerListeners();
		
		// Registered before the initial fill so a later list update broadcast is not missed;
		// paired with destroyReceiver in onDestroy.
		registerReceiver();
        
        FriendsScreen friendsScreenObj = (FriendsScreen) getParent();
        if (friendsScreenObj != null) {
         // If the parent has not loaded its lists yet, the list stays empty until the update
         // broadcast triggers fillCurrentTab.
         if (friendsScreenObj.getIsFriendListsLoaded()){
	         fillCurrentTab();
         }
        }
	}
    
    
    /**
	 * Gets the current tab number (tab index plus one).
	 */
	private void getCurrentTab() {
		// Assumes the parent is a TabActivity; a different parent fails on this cast.
		int currentTabIndex =  ((TabActivity) getParent()).getTabHost().getCurrentTab();
		// Example: tab index 0 gives currentTab 1, which the switch in fillCurrentTab matches
		// against SHOPPER_TAB.
		currentTab = currentTabIndex+1;
	}

	/**
	 * Restores the saved list state.
	 */
	protected void onResume() {
		super.onResume();
		// Scroll state comes from the base class; when none is stored the list keeps its current
		// position.
		Parcelable state = getListStatus();
		ListView lvList = this.getListView();
		if (state != null) {
			lvList.onRestoreInstanceState(state);
		}
	
	}

	protected void onPause() { 
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
		// Starts the analytics session for this screen; onStop ends it, so the two stay paired per
		// visible period.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_FRIENDS_EVERYONE");
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver added in onCreate; the parent is then told to hide its progress
		// bar for this tab.
		destroyReceiver();
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
        ((FriendsScreen)getParent()).hideProgressBarFromTab();
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls back to the base class only when applyMenuChoice did not handle the id.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Handles the selected options menu item.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		// Ids match those given in populateMenu: 0 home, 1 contact support.
		int menuId = item.getItemId();
		switch (menuId){
			case 0:

				FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FRIENDS_SCREEN");

				showHomeScreen();
				return true;

			case 1:
				FlurryAgent.onEvent("CCS_FROM_FRIENDS_SCREEN");

				Intent intent = new Intent();
    			intent.setClass(this, ContactSupportMockActivity.class);
    			startActivity(intent);
				
				return true;

			case 2:
				FlurryAgent.onEvent("INFO_FROM_FRIENDS_SCREEN");

				showInfo();
				
				return true;
		}
		return false;
	}
	
	/**
	* Opens the home screen.
	*/
	private void showHomeScreen() {
		try{
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP removes activities above an existing HomeScreen so it is brought back
			// rather than stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	/**
	* Adds the options menu items.
	*/
	private void populateMenu(Menu menu){
		menu.setQwertyMode(true);
		
		// Group, id and order are all 0, and the id 0 is what applyMenuChoice checks for the home
		// action.
		MenuItem menuItem0 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		menuItem0.setAlphabeticShortcut('h');
		menuItem0.setIcon(getResources().getDrawable(R.drawable.menu_home));

		// Id 1 maps to the contact support branch in applyMenuChoice.
		MenuItem menuItem1 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		menuItem1.setAlphabeticShortcut('c');
		menuItem1.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
	}
	
	/**
	 * Shows application information
	 */
	private void showInfo() {
		if (!isFinishing()) {
			InfoPopupManager popup = new InfoPopupManager(); 
			popup.popupInit(this,1,null);
			popup.popupShow();
		}
	}
	
	
	/**
	 * Creates the broadcast receiver for receiving the friends updated/changed.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
    
		// Must be the same action string that FriendListUpdatedReceiver compares against, or
		// updates are filtered out.
		filter.addAction(String.valueOf(2591070824981404371L));
    
		registerReceiver(friendListUpdateReceiver, filter);
	}
	
	/**
	 * Destroys the broadcast receiver, called in on destroy.
	 */
	private void destroyReceiver() {
		unregisterReceiver(friendListUpdateReceiver);
	}
	
	/**
	 * Registers the list click listener.
	 */
	private void registerListeners() {
		ListView list = getListView();
		// Lets focusable views inside rows take focus while the whole row still reports clicks.
		list.setItemsCanFocus(true);
		list.setOnItemClickListener(new OnItemClickListener());
		registerForContextMenu(getListView());
	}
	
	public Context getContext() {
		return this;
	}
	
	/**
	 * Fills the current tab table.
	 */
	public void fillCurrentTab() {
		FriendsScreen friendsScreen = (FriendsScreen) getParent();
		// Re-reads the tab so the list matches whichever tab is current when a broadcast arrives.
		getCurrentTab();
		
		
		// Neither case runs when friendsScreen is null, leaving friendsArray as it was.
		switch (currentTab) {
			case INVITE_TAB:
				if (friendsScreen != null) {
					friendsArray = friendsScreen.getFacebookFriendList();
				}
		    	break;
			
			case SHOPPER_TAB:
				
				if (friendsScreen != null) {
					friendsArray = friendsScreen.getShopperFriendList();
				}
			break;
	    }
	
		// Work is posted to hRefresh instead of done here, so the adapter swap or dialog runs
		// later on the handler's thread.
		if( friendsArray != null){
			hRefresh.sendEmptyMessage(msgRefreshTable);
		}
		else{
			hRefresh.sendEmptyMessage(msgNoItemsToDisplay);	
		}
	
	}
	
	
	/**
	 * Information message window about the current action.
	 */
	private void showNoItemsToShowDialog() {
		// Managed dialog: onCreateDialog builds it once for this id and later calls reuse it.
		showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
	}
	
	/**
	 * Returning null for unknown ids makes showDialog with such an id fail to show anything.
	 */
	public Dialog onCreateDialog(int dialogID) {
		switch(dialogID) {
			case INFO_NO_ITEMS_TO_DISPLAY_NOW:
				return getAlertDialog(getResources().getString(R.string.messageNoItemsToDisplay));

			default:
				return null;
		}
	}

	/**
	 * Custom dialog with the given message.
	 */
	private Dialog getAlertDialog(String message) {
	
		// Full-screen styled dialog with no title bar; requestWindowFeature must come before
		// setContentView.
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);

		// The title & message
		TextView dialogText  = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		dialogText.setText(message);
		dialogTitle.setText(""); 
		// The buttons.     
		Button oneBtn = (Button) dialog.findViewById(R.id.left_button);
		Button twoBtn = (Button) dialog.findViewById(R.id.right_button);
		// Only the right button is kept, so the dialog acts as a single OK alert.
		oneBtn.setVisibility(View.GONE);
		
		// The ok button and its action.
		twoBtn.setText(getResources().getString(R.string.okButton)); 
		// Cancel rather than dismiss, so cancel listeners, if any, also run.
		twoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		return dialog;
	}
    
    
	
	private class FriendListUpdatedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checked again here although the filter already restricts actions, so only this
			// action refreshes the list.
			if (intent.getAction().equals(String.valueOf(2591070824981404371L))) {
				fillCurrentTab();
			}
		}
	}

	
	/**
	 * Class that represents the onItemClickListener. 
	 * 
	 *
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * 
		 * Creates a new instance of classOnItemClickListener.
		 */
		OnItemClickListener() {
		}
	
		public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id ) {
            
			try{
                // Clicks before any list has loaded are ignored.
                if (friendsArray == null)
                    return;
                // Reads the row from the adapter built in setDataSource; an exception such as a
                // null adapter is caught and only logged.
                friendsEveryoneObj = listAdapter.getItem(position) ;

                if (friendsEveryoneObj == null)
                     return;

                // Opening is posted rather than done here, so showInviteFriendScreen runs after
                // this callback returns and reads friendsEveryoneObj then.
                hRefresh.sendEmptyMessage(msgOpenInviteFriend);
		    }
		    catch(Exception e){
			    Logger.log("FriendsEveryoneTab.OnItemClickListener.onItemClick() error " + e.getMessage(), 1);
		    }
		}
	}
    
	
	/**   
	 * Shows the invite friend screen.
	 */
	public void showInviteFriendScreen() {
		try {
			FlurryAgent.onEvent("OPEN_FRIEND_DETAILS_FRIEND_SCREEN");

			/* Open the InviteFriendScreen class. */
			Intent intent = new Intent();
			intent.setClass(this, InviteFriendScreen.class);

			/* Create the bundle to pass parameters. Set the strings. */
			Bundle bundle = new Bundle();
			// Name, id and the tab number are passed as extras keyed "friendName", "friendId" and
			// "screen"; any failure is logged and no screen opens.
			bundle.putString("friendName", friendsEveryoneObj.getFriendName());
			bundle.putString("friendId", friendsEveryoneObj.getFriendId());
			bundle.putInt("screen", currentTab);			
			/* Pass parameters to the bundle. */
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("FriendsEveryoneTab.showFriendsDetailsScreen Exception" + e.getMessage(), 1);
		}
	}
	
	
	/**
	 * Sets a new data source for the list.
	 */
	private void setDataSource() {
	    // Guard for a refresh message sent while friendsArray is null.
	    if (friendsArray == null)
            return;
		
        // A new adapter is made on each refresh instead of updating the old one, so rows always
        // reflect the latest list object.
        listAdapter = new ListItemsAdapter(this, R.layout.friends_everyone_row, friendsArray);
        setListAdapter(listAdapter);
        // Redundant with setListAdapter for a new adapter but harmless; it forces the list to
        // redraw.
        listAdapter.notifyDataSetChanged();
	}
    
    private class ListItemsAdapter extends ArrayAdapter<FriendDetails> 
    {
        private LayoutInflater inflater;
        
        public ListItemsAdapter(Context context, int textViewResourceId,
        List<FriendDetails> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

   		 	// Reuses recycled row views when given; only a null convertView inflates a new row.
   		 	if (convertView == null) 
		 		convertView = inflater.inflate(R.layout.friends_everyone_row, null);

   		 	// Any failure while binding a row is logged and the row is returned as it stands.
   		 	try { 
		 		FriendDetails friendObj  = getItem(position);
			
				String friendID = friendObj.getFriendId();
				// The picture view id comes from the com.parse resource class, not the app's own
				// R.
				ImageView imagT = (ImageView) convertView.findViewById(com.parse.R.id.icon);
				TextView  title = (TextView) convertView.findViewById(R.id.friends_name);
				title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				

				// Picture URL is built from the friend id with a fixed 100 by 100 size; the
				// downloader loads it into the row's image view.
				String picUrl = "http://graph.facebook.com/"+friendID+"/picture?width=100&height=100";
                mImageLoader.download( picUrl, imagT);

				// Needed for resetting the default paint flags!
				if (basePaintFlags == -99999) {
					// Recycled rows may carry changed paint flags, so each row is reset to the
					// flags captured from the first row drawn.
					basePaintFlags = title.getPaintFlags();
				}
				// Reset to default values
				title.setPaintFlags(basePaintFlags);
				title.setText(friendObj.getFriendName());

		 	}
	 		catch(Exception e){
	 			Logger.log("FriendsEveryoneScreen.getView " + e.getMessage(), 1);
	 		}

	 		// Always returns the row, even if binding failed, because ListView needs a non-null
	 		// view.
	 		return convertView;
        }
        
    }
}
