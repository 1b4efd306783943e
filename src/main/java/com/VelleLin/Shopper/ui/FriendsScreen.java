/*
 * Shows a tabbed friends screen that loads the user's Facebook friends and splits them into app
 * shopper friends and everyone else. onCreate builds the tabs, shows a blocking progress dialog
 * and sends a Graph API friends request; its callback builds a sorted friend list and an id list,
 * then posts msgGetShopperFriends to hRefresh. The handler starts a background service call with
 * those ids, whose success listener moves matched friends into the shopper list, sets the loaded
 * flag and hides the dialog. Any failure shows an alert that closes the screen. Static button
 * fields and a static flag let the header switch between home and web-view back modes.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.VelleLin.Shopper.webservice.GetFBFriendsServiceCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetFBFriendsRequest;
import com.VelleLin.Shopper.light.R;
import com.ValsaRel.common.beans.FriendDetails;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsScreen extends TabActivity {

	
	protected final String SELECTED_TAB_INDEX = "selected_tab_index";
	protected final int TAB_INVITE = 0;
	protected final int TAB_SHOPPER = 1;
	protected final int TAB_LATEST_ACTIVITY = 2;
	private ProgressDialog progressDialog = null;
	
	protected Vector<ItemInfo> itemHistoryList = null;
	protected Vector<ItemInfo> itemFrequentList = null;
	protected Vector<ItemInfo> itemFavoriteList = null;
	
	/**
	 * True between onResume and onPause.
	 */
	private boolean isActive = false;
	
	
	private final static int DIALOG_WEB_PROBLEM = 97;
	
	/**
	 * Every Facebook friend as FriendDetails, sorted; after the shopper lookup it keeps only
	 * friends that were not matched.
	 */
	private Vector friendsEveryoneArray;
	/**
	 * Friends found by the shopper lookup, marked as shopper friends and sorted.
	 */
	private Vector<FriendDetails> shopperFriendsArray;
	/**
	 * Facebook ids in the same order as friendsEveryoneArray, sent in the shopper lookup request.
	 */
	private Vector<String> fbIds;
	private int numOfFriends = 0;	
	
	/**
	 * Message codes for hRefresh; each picks one branch in handleMessage.
	 */
	public static final int msgNoFacebookResponse = 96;
	public static final int msgNoInternet = 98;
	public static final int msgGetShopperFriends = 99;	
	
	/**
	 * Set only by the shopper lookup's success path, so it stays false after any failure.
	 */
	private boolean isFriendListsLoaded = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_screen);
		createTabs();
		setLabelText();
		configureUI();
		registerListeners();
		// These static views are set here, after registerListeners, so tabChanged and the static
		// button toggles only work once onCreate has reached this point.
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		backButton = (ImageButton)(findViewById(R.id.BackButton));
		simpleBackButton = (ImageButton)(findViewById(R.id.SimpleBackButton));
		// The dialog stays up until the shopper lookup finishes or fails; pressing back while it
		// shows closes the screen.
		showProgressDialog(getResources().getString(R.string.messageLoadingFriends));
		// getFBFriends
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequestBatch batch = new GraphRequestBatch(
        GraphRequest.newMyFriendsRequest(accessToken, 
        		new          
        		GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray fbArray,GraphResponse response) {
				if(response.getError()==null){
					friendsEveryoneArray = new Vector();
			    	// A null array counts as zero friends, so the loop is skipped and an empty id
			    	// list still goes on to the shopper lookup.
			    	FriendsScreen.this.numOfFriends = fbArray!=null ? fbArray.length() :0;
			    	for(int i=0; i<numOfFriends; i++) {
			    		JSONObject item;
						try {
							item = fbArray.getJSONObject(i);
							// An entry that fails JSON parsing is logged and skipped; the rest of
							// the friends are still added.
							FriendDetails friend = new FriendDetails(item);
				    		friendsEveryoneArray.add(friend);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    	}
			    	// Sorting uses FriendDetails' natural ordering, and fbIds is built afterwards
			    	// so both lists share this order.
			    	Collections.sort(friendsEveryoneArray);
					fbIds = new Vector<String>();
					for (int i = 0; i < friendsEveryoneArray.size(); i++) {
						String fbid = ((FriendDetails) friendsEveryoneArray.get(i)).getFriendId();
						fbIds.add(fbid);
					}	
					// The shopper lookup is started through hRefresh rather than called directly,
					// so it runs on the thread that owns the handler.
					hRefresh.sendEmptyMessage(msgGetShopperFriends);
				}else if(response.getError().getErrorMessage().equals("java.net.UnknownHostException: Unable to resolve host \"graph.facebook.com\": No address associated with hostname")){
					hideProgressDialog();
					hRefresh.sendEmptyMessage(msgNoInternet);
				}else{
					hRefresh.sendEmptyMessage(msgNoFacebookResponse);
					hideProgressDialog();	
				}
			}
		}));
        batch.addCallback(new GraphRequestBatch.Callback() {
			
			@Override
			public void onBatchCompleted(GraphRequestBatch arg0) {
				
			}
		});
        batch.executeAsync();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onStart() {
		super.onStart();		
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID() );
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	

	@Override
	public void onDestroy(){
		// Cancels the shopper lookup if it is still running and closes the dialog, so neither
		// outlives the window.
		cancelgetFBFriendsServiceCall();
		hideProgressDialog();
		super.onDestroy();
	}
	
	protected void createTabs() {
		Resources resources = getResources();
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		TabHost.TabSpec spec;
		Intent intent;
		Bundle b;
		String title;
		
		//Create the invite spec (it is not added to the tab host).
		title = resources.getString(R.string.friends_tab_invite);
		// Each tab activity gets one boolean extra naming the tab it was opened for.
		intent = new Intent().setClass(this, FriendsEveryoneTab.class);
		b = new Bundle();
		b.putBoolean("invite", true);
		intent.putExtras(b);
		spec = tabHost.newTabSpec("Invite")
        .setIndicator(createTabView(title))
        .setContent(intent);
		
		//Create a new spec.
		title = resources.getString(R.string.friends_tab_shopper);
		intent = new Intent().setClass(this, FriendsEveryoneTab.class);
		b = new Bundle();
		b.putBoolean("shopper", true);
		intent.putExtras(b);
		TabHost.TabSpec shopperSpec = tabHost.newTabSpec("Shopper")
        .setIndicator(createTabView(title))
        .setContent(intent);
		
		//Create a new spec.
		title = resources.getString(R.string.friends_tab_latest_activity);
		intent = new Intent().setClass(this, FriendsLatestActivityTab.class);
		b = new Bundle();
		b.putBoolean("latest_activity", true);
		intent.putExtras(b);
		spec = tabHost.newTabSpec("Latest Activity")
        .setIndicator(createTabView(title))
        .setContent(intent);
		
		//Add specs
		tabHost.addTab(shopperSpec);
		tabHost.addTab(spec);
		
		//Set default tab
		tabHost.setCurrentTab(0);
	}	
	
	protected View createTabView(String title) {
		Resources resources = this.getResources();
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		//Inflate from layout.
        View view = layoutInflater.inflate(R.layout.tab_favorite, null);
        
        //Set the label for the tab.
        TextView tabTitle = (TextView) view.findViewById(R.id.tabTitle);
        // The title takes its pressed and selected state from the tab view, so the color state
        // list follows the tab's selection.
        tabTitle.setDuplicateParentStateEnabled(true);
        
        
        tabTitle.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
        tabTitle.setText(title);
        
        //Set the images for the tab.
        ImageView tabIcon = (ImageView) view.findViewById(R.id.tabIcon);

        StateListDrawable d = new StateListDrawable();
        // The icon set is chosen by matching the title against the same string resources
        // createTabs uses; a title that matches none returns null instead of a view.
        if(title.equals(resources.getString(R.string.friends_tab_invite)))
        {
        	// The selected state is added first because a StateListDrawable uses the first entry
        	// that matches; the negated attribute matches when the view is not selected.
        	d.addState(new int[] {android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_invite_icon_tapped));
            d.addState(new int[] {-android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_invite_icon));
            tabIcon.setImageDrawable(d);
        }
        else if(title.equals(resources.getString(R.string.friends_tab_shopper)))
        {
        	d.addState(new int[] {android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_shopper_icon_tapped));
            d.addState(new int[] {-android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_shopper_icon));
            tabIcon.setImageDrawable(d);
        }
        else if(title.equals(resources.getString(R.string.friends_tab_latest_activity)))
        {
        	d.addState(new int[] {android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_latest_activity_icon_tapped));
            d.addState(new int[] {-android.R.attr.state_selected} , resources.getDrawable(R.drawable.friend_latest_activity_icon));
            tabIcon.setImageDrawable(d);
        }
        else
        {
        	return null;
        }
        	        
        return view;
	}
	
	protected void setLabelText() {
		TextView myText2 = (TextView) findViewById(R.id.TopTextInfo);
		myText2.setText(getResources().getString(R.string.friends_main_screen_label));
	}
	
	protected void configureUI() {
		Bundle extras = getIntent().getExtras();
		// getBoolean returns false when the extra is missing, so in that case the plain back
		// button replaces the home-style one.
		boolean isFromHomeScreen = extras.getBoolean("isFromHomeScreen");
		if(!isFromHomeScreen)
		{
			ImageButton backButton = (ImageButton)(findViewById(R.id.BackButton));
			backButton.setVisibility(View.GONE);
			backButton = (ImageButton)(findViewById(R.id.SimpleBackButton));
			backButton.setVisibility(View.VISIBLE);
		}
	}
	
	protected void registerListeners() {
		((ImageButton)(findViewById(R.id.BackButton))).setOnClickListener(backListener);
		((ImageButton)(findViewById(R.id.SimpleBackButton))).setOnClickListener(backListener);
		// Registered after createTabs, so the initial setCurrentTab(0) does not call tabChanged
		// before the static tabHost is assigned.
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				tabChanged();
			}
		});
		
		((ImageButton)(findViewById(R.id.contextButton))).setOnClickListener(contextMenuListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
		    // While the latest-activity web view has pages to go back to, back steps the web view
		    // back instead of closing the screen.
		    if (latestActivityWebViewBack){
		    	FlurryAgent.onEvent("WEBVIEW_BACK_FRIENDS_SCREEN");
		        FriendsLatestActivityTab.webViewBack();
		    }else{
		    	FlurryAgent.onEvent("BACK_FROM_FRIENDS_SCREEN");
		        FriendsScreen.this.finish();
		    }
        }
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
		    FlurryAgent.onEvent("OPTIONS_MENU_FROM_FRIENDS_SCREEN");
		    // In a TabActivity the tab tag is also the id of the tab's activity in the local
		    // activity manager, so this opens the options menu of the tab's activity.
		    String id = tabHost.getCurrentTabTag();
		    FriendsScreen.this.getLocalActivityManager().getActivity(id).openOptionsMenu();
        }
	};
	
	//This is needed to know what is is currently selected tab.
	private static TabHost tabHost;
	//Need to switch between home button state and back button state.
	static ImageButton backButton;
	static ImageButton simpleBackButton;
	//If the selected tab activity is the web view in the latest activity tab need to show web view back button.
	private static boolean latestActivityWebViewBack = false;
	public void tabChanged()
	{
		// Only the Latest Activity tab can show the web-view back button, and only while the flag
		// is set; every other tab shows the home button.
		if("Latest Activity".equals(tabHost.getCurrentTabTag()))
		{
			if(latestActivityWebViewBack)
			{
				showBackButton();
			}
			else
			{
				showHomeButton();
			}			
		}
		else
		{
			showHomeButton();
		}
	}
	
	/**
	 * Records the web-view state and updates the header at once; it needs onCreate to have
	 * assigned the static buttons.
	 */
	public static void setBackButtonLatestActivity()
	{
		latestActivityWebViewBack = true;
		showBackButton();
	}
	
	public static void setHomeButtonLatestActivity()
	{
		latestActivityWebViewBack = false;
		showHomeButton();
	}
	
	/**
	 * The two buttons are always toggled together so exactly one of them is visible.
	 */
	private static void showHomeButton()
	{
		backButton.setVisibility(View.VISIBLE);
		simpleBackButton.setVisibility(View.GONE);
	}
	
	private static void showBackButton()
	{
		backButton.setVisibility(View.GONE);
		simpleBackButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isActive = false;
	}
	
		
	private GetFBFriendsServiceCall getFBFriendsServiceCall;
	
	private void getShopperFriends(Vector<String>fbIds){
		try {
			GetFBFriendsRequest getFBFriends = new GetFBFriendsRequest(fbIds);
			getFBFriendsServiceCall = new GetFBFriendsServiceCall (new InvokeListener() {
				public void onCallSuccess(long serviceId,	Object response) {
					Vector friends = (Vector)response;
					// Example: everyone holds A, B and C, and the response holds B; B is marked,
					// moved into this list and removed from the everyone list.
					shopperFriendsArray = new Vector();					
					for(int i = 0; i < friends.size(); i++){
						try {
							JSONObject fb = (JSONObject)friends.get(i);
							// Each response entry must be a JSONObject with a facebookId string;
							// an entry that fails is logged and the next one is tried.
							String fbId = fb.getString("facebookId");
							for (int j = 0; j < friendsEveryoneArray.size(); j++) {
								FriendDetails friend = (FriendDetails)friendsEveryoneArray.get(j);
								if(fbId.equals(friend.getFriendId())){
									friend.setIsShopperFriend(true);
									shopperFriendsArray.add(friend);
									friendsEveryoneArray.remove(j);
								}	
								// This is also set after the loops, so an empty response or an
								// empty friend list still marks the lists loaded.
								isFriendListsLoaded = true;
							}																				
						} catch (JSONException e) {
							Logger.log(".constructor error "+e.getMessage(), 1);
						}
					}
					Collections.sort(shopperFriendsArray);
					isFriendListsLoaded = true;
					hideProgressDialog();					
					// Fires with a fixed code once both lists are final.
					ShopperApplicationManager.FireApplicationManager(2591070824981404371L, 0, 0,null,null);
				}

				public void onCallNotSuccess(long serviceId, String error) {
					hideProgressDialog();					
					hRefresh.sendEmptyMessage(msgNoInternet);		
				}

				public void onCancel() {
					hideProgressDialog();	
				}
			});
			// From API 11, execute() runs tasks one after another on a single thread, so the
			// thread pool executor lets this call run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {	    
		        getFBFriendsServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{getFBFriends});
		    } else {		    		    		
		    	getFBFriendsServiceCall.execute(new BaseRequest[]{getFBFriends});
		    }

		} catch (Exception e) {
			// If the request cannot be built or started, the exception is only logged and no
			// listener method is called.
			Logger.log("ERROR getFBFriendsServiceCall : "+e.getMessage(), 1);	
		}
	}
	
	private void cancelgetFBFriendsServiceCall(){
		if(getFBFriendsServiceCall!=null)getFBFriendsServiceCall.cancel(true);
		
	}
	
	private void showProgressDialog(String msg){
		// The dialog has no title and an indeterminate spinner; it has to be closed through
		// hideProgressDialog.
		progressDialog = ProgressDialog.show(FriendsScreen.this, "", msg, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					finish();
					return true;
				}
				return false;
			}
		});
	}

	private void hideProgressDialog() {
		// Clearing the field makes repeat calls do nothing, which matters because several success
		// and failure paths each call this.
		if(progressDialog != null)
			progressDialog.cancel();
		progressDialog = null;
	}
	// handler for the background updating
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgNoFacebookResponse:
					// Skips the alert when the activity is finishing, because a dialog cannot be
					// shown over a window that is going away.
					if (!isFinishing()) {
						FriendsScreen.this.showMessageAlert(getResources().getString(R.string.errorFacebookConnection));
					}				
				break;
				case msgNoInternet:
					if (!isFinishing()){
						// This string comes from the com.VelleLin.pdn resource class, not the
						// Shopper one.
						FriendsScreen.this.showMessageAlert(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
					}									
				break;	
			case msgGetShopperFriends:
				getShopperFriends(fbIds);
				break;
			}
			
		}
	};

	private void showMessageAlert(String message) {
		// Closes the progress dialog first so it does not sit over the alert.
		hideProgressDialog();	
		final Dialog dialog = new Dialog(FriendsScreen.this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(message);
		title.setText("");
		
		Button leftButton = (Button)dialog.findViewById(R.id.left_button);
		Button rightButton = (Button)dialog.findViewById(R.id.right_button);

		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Acknowledging the error closes the whole screen, since no friend lists are
               // available.
               FriendsScreen.this.finish();
            }
    	});
		
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						FriendsScreen.this.finish();
						try {
							dialog.dismiss();
						} catch (Exception e) {
							Map<String, String> map = new HashMap<String, String>();
					    	map.put("Name", "PopupCrash");
							map.put("id", "22");
							map.put("Error", e.getLocalizedMessage());
					    	// A failed dismiss is reported to Flurry with its message instead of
					    	// being thrown.
					    	FlurryAgent.onEvent("CRASH_BACK_TRACE", map);		
					    }
				}
				// Returns true for every key, so the dialog consumes all key presses.
				return true;
			}

		});
		dialog.show();
	}

	/**
	 * Before the Graph callback runs this is null; after the lookup it no longer holds shopper
	 * friends.
	 */
	public Vector getFacebookFriendList() {
		return friendsEveryoneArray;
	}
	
	public Vector getShopperFriendList() {
		return shopperFriendsArray;
	}
	
	/**
	 * Stays false until the shopper lookup succeeds.
	 */
	public boolean getIsFriendListsLoaded() {
		return isFriendListsLoaded;
	}
	
	/**
	 * Lets code holding this activity close its progress dialog.
	 */
	public void hideProgressBarFromTab() {
		hideProgressDialog();
	}
}
