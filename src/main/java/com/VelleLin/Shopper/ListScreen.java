package com.VelleLin.Shopper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ListPopupListener;
import com.VelleLin.Shopper.listeners.SearchListListener;
import com.VelleLin.Shopper.listeners.ShareListPopupListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.IChangeListenerStore;
import com.VelleLin.Shopper.store.NotificationStore;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.VelleLin.Shopper.ui.GoldMembershipListActivity;
import com.VelleLin.Shopper.ui.InAppSettingsScreen;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.RefreshDialogLists;
import com.VelleLin.Shopper.ui.SeeSubscribersScreen;
import com.VelleLin.Shopper.ui.SettingsScreen;
import com.VelleLin.Shopper.ui.ShareListScreen;
import com.VelleLin.Shopper.ui.SortListsSettingsScreen;
import com.VelleLin.Shopper.ui.StoresDetailsScreen;
import com.VelleLin.Shopper.ui.StoresMainScreen;
import com.VelleLin.Shopper.ui.controls.ListsSearchFieldControl;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.utils.WordCapitalize;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.synchronization.Synchronize;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Shows all lists. Extras can turn it into a picker that returns a list to the screen that adds
 * ingredients, the screen that moves or copies items, or the store details screen.
 */
public class ListScreen  extends GoldMembershipListActivity 
						 implements SwipeRefreshLayout.OnRefreshListener {
	
	public static final int VOICE_ACTIVITY = 3; 
	public static final int closeScreenValue = 100;
	public static final int refreshValue = 99;
	private static final int SHARE_LIST_OPTION = 20;
	private static final int MANAGE_LIST_OPTION = 21;
	private static final int EMAIL_LIST_OPTION = 22;
	private static final int SHARE_LIST_REQUEST = 101;
	
	public static ListScreen instance = null;
	
	/**
	 * The screen is in one of these states at a time: normal browsing, rearranging with arrows, or
	 * deleting with checkboxes.
	 */
	private final int STATE_NORMAL = 0;
	private final int STATE_EDIT = 1;
	private final int STATE_DELETE = 2;
	
	private MyListAdapter listAdapter = null;
	private int currentState;
	private int selectedIndexForContext;
	private Vector<ListObj> lists = new Vector<ListObj>();
	private int sortOption;
	private ListObj selectedList;
	private static final int DIALOG_SHARING_NEW_LIST = 3;
	private static final int DIALOG_SHARING_SUBSCRIBED_LIST = 4;
	private ChangeListenerStore changeListenerStore = new ChangeListenerStore();
	protected String newListName;
    private boolean isFromAddIngredientsScreen = false;
    private boolean isFromEditListItemsScreen = false;
    protected String searchWord = "";
    private int numberOfItems = 0;
    private int requestMode = 0;
  	private SwipeRefreshLayout mSwipeRefreshLayout;
  	private boolean itemUpdate;
    private boolean isFromStoresDetailsScreen;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        Logger.log("ListScreen.onCreate 1 " + Utility.getTimeInReadableFormat(), 0);
        
        boolean isFromNotification = false;
        
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	isFromAddIngredientsScreen = extras.getBoolean("isFromAddIngredientsScreen");
        	isFromEditListItemsScreen = extras.getBoolean("isFromEditListItemsScreen");
        	isFromNotification = extras.getBoolean("isFromNotification", false);
        	isFromStoresDetailsScreen = extras.getBoolean("isFromStoresDetailsScreen",false);
        	numberOfItems = extras.getInt("numberOfItems", 0);
        	requestMode = extras.getInt("request_mode", 0);
        } 
        
        Logger.log("ListScreen.onCreate 2 " + Utility.getTimeInReadableFormat(), 0);

        Logger.log("ListScreen.onCreate 3 " + Utility.getTimeInReadableFormat(), 0);

        setContentView(R.layout.lists_screen);  

        Logger.log("ListScreen.onCreate 4 " + Utility.getTimeInReadableFormat(), 0);

  		mSwipeRefreshLayout = ( SwipeRefreshLayout ) findViewById( R.id.swipe_container );
  		mSwipeRefreshLayout.setColorScheme( 
  								R.color.progressBarColorOne, R.color.progressBarColorTwo, 
  								R.color.progressBarColorThree, R.color.progressBarColorFour );
  		
  		mSwipeRefreshLayout.setOnRefreshListener( this );
  		
  		mSwipeRefreshLayout.setDistanceToTriggerSync(370);
  		mSwipeRefreshLayout.setSize( SwipeRefreshLayout.LARGE );

        Logger.log("ListScreen.onCreate 5 " + Utility.getTimeInReadableFormat(), 0);
  		
        // When opened to pick a list for another screen, the search and create field is disabled
        // and hidden.
        if (isFromAddIngredientsScreen || isFromEditListItemsScreen || isFromStoresDetailsScreen) {
        	((ListsSearchFieldControl) findViewById(R.id.listsSearchFieldControl)).disableCreateInput();
        	((ListsSearchFieldControl) findViewById(R.id.listsSearchFieldControl)).setVisibility(View.GONE);
        }
        
        if (isFromAddIngredientsScreen || isFromEditListItemsScreen) {
        	((LinearLayout) findViewById(R.id.lolScreenInfoSelection)).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.TopTextInfo)).setVisibility(View.GONE);
        } else {
        	((LinearLayout) findViewById(R.id.lolScreenInfoSelection)).setVisibility(View.GONE);
        	((TextView) findViewById(R.id.TopTextInfo)).setVisibility(View.VISIBLE);
        }        
        // request_mode selects the move or copy prompt. The plural string uses numberOfItems both
        // to choose the plural form and as the value shown.
        if (requestMode > 0) {
        	TextView editSizeInfo = ((TextView) findViewById(R.id.editSizeInfo));
        	
        	if (requestMode == INTENT_REQUEST_CHOOSE_LIST_MOVE_ITEMS) {
        		editSizeInfo.setText(getResources().getQuantityString(R.plurals.moveItemPagePrompt, numberOfItems, numberOfItems));
        	} else if (requestMode == INTENT_REQUEST_CHOOSE_LIST_COPY_ITEMS) {        		
        		editSizeInfo.setText(getResources().getQuantityString(R.plurals.copyItemPagePrompt, numberOfItems, numberOfItems));
        	} else {
        		editSizeInfo.setVisibility(View.GONE);
        	}
        } else {
        	((TextView) findViewById(R.id.editSizeInfo)).setVisibility(View.GONE);
        }
       
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	    FlurryAgent.onEvent("ENTER_LISTS");
	    
        Logger.log("ListScreen.onCreate 6 " + Utility.getTimeInReadableFormat(), 0);

        setAllListeners();

        Logger.log("ListScreen.onCreate 7 " + Utility.getTimeInReadableFormat(), 0);

        // Register all needed event receivers
        //
        registerReceiver();
        
        Logger.log("ListScreen.onCreate 8 " + Utility.getTimeInReadableFormat(), 0);
        
        // Register this screen to the change Listener
        DB2Dal.addListener(changeListenerStore);	
        
        Logger.log("ListScreen.onCreate 9 " + Utility.getTimeInReadableFormat(), 0);

        // Get the data source from the DataBase
        refreshDataSource();
        
        Logger.log("ListScreen.onCreate 10 " + Utility.getTimeInReadableFormat(), 0);

        // Set the data Source for the list
        setDataSource();
        
        Logger.log("ListScreen.onCreate 11 " + Utility.getTimeInReadableFormat(), 0);
        
        Logger.log("ListScreen.onCreate 12 " + Utility.getTimeInReadableFormat(), 0);

        // Set only after the adapter exists and cleared in onDestroy. Row drawing passes it to
        // NotificationStore through getInstance.
        instance = this;
        
        this.configureKeyboardAddKey();
        
        Logger.log("ListScreen.onCreate 13 " + Utility.getTimeInReadableFormat(), 0);
        
        // Opened from a notification: the spinner shows and every list syncs right away.
        if (isFromNotification) {
    	    mSwipeRefreshLayout.setRefreshing(true);
        	Synchronize.synchronizeAllLists(false);	


            Logger.log("ListScreen.onCreate 14 " + Utility.getTimeInReadableFormat(), 0);

        }	
    	
		initScrollListener();
    }
    
    public void startListsRefresh() {
	    mSwipeRefreshLayout.setRefreshing(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Logger.log("ListScreen.onResume 1 " + Utility.getTimeInReadableFormat(), 0);
        
    	// Restores the saved scroll state of the list when one exists.
    	Parcelable sLastList = getListStatus();
		if (sLastList != null) {
			getListView().onRestoreInstanceState(sLastList);
			Logger.log("ListScreen.onResume 2 " + Utility.getTimeInReadableFormat(), 0);
		}		
        
        showBottomMenu(false);
        itemUpdate = false;
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}	

	@Override
    protected void onStop() {
        super.onStop();

        // End the Flurry Session
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When I destroy the screen I want to unregister this screen
        DB2Dal.removeListener(changeListenerStore);
        
        // Unregister all needed event receivers
        //
        destroyReceiver();
        
        instance = null;

    }
    
    public static ListScreen getInstance() {
    	return instance;
    }
    
    private void configureKeyboardAddKey() {
        ((ListsSearchFieldControl) findViewById(R.id.listsSearchFieldControl)).setAddKeyOnKeyboard();    	
    }
    
    private void syncAllLists() {
    	RefreshDialogLists net = new RefreshDialogLists(this);
    	net.show();
    }
    
	private void setAllListeners() {
    	ListView listView = getListView();
    	listView.setItemsCanFocus(true);
		
		listView.setOnItemClickListener(new OnItemClickListener());
		
		((ImageButton) findViewById(R.id.MenuButton)).setOnClickListener(cancelListener);	
		((ImageButton) findViewById(R.id.BackButton)).setOnClickListener(cancelListener);	
		((ImageButton) findViewById(R.id.DoneButton)).setOnClickListener(cancelListener);
		((ListsSearchFieldControl) findViewById(R.id.listsSearchFieldControl)).setsearchListListener(searchListsListener);	
		((ImageButton) findViewById(R.id.contextButton)).setOnClickListener(contextMenuListener);	
		((ImageButton) findViewById(R.id.listsSettingsButton)).setOnClickListener(settingsScreenListener);
	}
	
	
// ============================== CLICK LISTENERS START	============================== 
    // Confirms that you want to delete the list
	// If yes -> delete and update data
	// If no - cancel operation
    private void deleteListConfirnationDialog(final ListObj selectedList) {
        final Dialog dialog = new Dialog(ListScreen.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setCancelable( true );
        dialog.setContentView( R.layout.custom_alert_dialog );
        TextView textBody = (TextView) dialog.findViewById(R.id.alert_dialog_text);
        TextView textTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        
        textBody.setText(getResources().getString(R.string.listDeleteConfirmation));
        textTitle.setText("");
        
        Button leftButton = (Button) dialog.findViewById(R.id.left_button);
        Button rightButton = (Button) dialog.findViewById(R.id.right_button);

        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
        leftButton.setText(getResources().getString(R.string.stringNo));
        rightButton.setText(getResources().getString(R.string.stringYes));

        // The left (green) button is No and only closes the dialog. Yes deletes the list, then
        // closes the dialog.
        leftButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
        	 dialog.cancel();
         }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
           		deleteList(selectedList);
           		dialog.cancel();
            }
           });
       dialog.show();

    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
        				getResources().getString(R.string.voiceTextMessage));
        startActivityForResult(intent, VOICE_ACTIVITY);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_ACTIVITY) {
			if (resultCode == RESULT_OK) {			
				// The first entry is the recognizer's top match. It fills the search field,
				// filters the lists and becomes the suggested new list name.
				ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (textMatchList.size() > 0) {
					String t = textMatchList.get(0);
					t = WordCapitalize.capitalizeFirstLetters(t);
					
					((ListsSearchFieldControl) findViewById(R.id.listsSearchFieldControl)).setText(t);
					
					searchWord = t;
					newListName = t;
					hRefresh.sendEmptyMessage(refreshValue);
				}
	
				FlurryAgent.onEvent("VOICE_SEARCH");
			}
		} else if (requestCode == SHARE_LIST_REQUEST) {
			if (resultCode == RESULT_OK) {
				SharingResult sharingResult = (SharingResult) data.getSerializableExtra("sharingResult");
				if (sharingResult != null) {
					// Duplicate shares are reported instead of the normal result message.
					if (sharingResult.getDuplicateShares().hasElements()) {
						showDuplicateShares();
					} else {					
						showInfo(sharingResult.generateDisplayMessage(ListScreen.this));
					}
				}
			}
		}
    }
    
    private void showInfo(String msg) {  
    	// Nothing is shown for a blank message or while the activity is finishing.
    	if (isFinishing() || msg == null || msg.trim().length()<=0) return;
    	
    	InfoPopupManager info = new InfoPopupManager();
    	info.popupInit(this, 1, msg);
    	info.popupShow();
    }
  
    private void showDuplicateShares() {
    	InfoPopupManager info = new InfoPopupManager();
    	info.duplicateShare(this);
    }
// ============================== CLICK LISTENERS END =============================== 
	
// ================================== RECEIVER START ================================
	private class ListUpdatedReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {

		   	// This sets the current list when a new list is created
	    	if (intent.getAction().equals(String.valueOf(-8908134104313619773L))) {
				Long obj = (Long)intent.getSerializableExtra("object0");
				
				refreshDataSource();
				
				// Puts the new list at order 1 and pushes every other list down one. For example,
				// existing orders 1, 2, 3 become 2, 3, 4. Each list is written to the database
				// separately.
				for (ListObj l : DB2Dal.getLists()) {
					if (l.getID() == obj.longValue()) {
						l.setAbsoluteListUserOrder(1);
					} else {
						int rankOrder = l.getAbsoluteListUserOrder() + 1;
						l.setAbsoluteListUserOrder(rankOrder);
					}
					
					DB2Dal.updateListDetailsDirect(l);
				}
	  		    mSwipeRefreshLayout.setRefreshing(false);
				hRefresh.sendEmptyMessage(refreshValue);

			} else if (intent.getAction().equals(String.valueOf(445123066755120223L))) {
				Logger.log("ListItemsUpdated INVOKED", 0);
				
				// itemUpdate comes from onRefresh. Only the first items-updated broadcast after a
				// pull stops the spinner, and onResume also clears the flag.
				if (itemUpdate) {
					itemUpdate = false;
		  		    mSwipeRefreshLayout.setRefreshing(false);
				}

				// call me so I can repaint the list items when something was changed...
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(842796809714868680L))) {
				// Closing goes through hRefresh, so finish() runs on the UI thread.
				hRefresh.sendEmptyMessage(closeScreenValue);
			} else if (intent.getAction().equals(String.valueOf(611757636215925389L))) {
	  		    mSwipeRefreshLayout.setRefreshing(false);
				hRefresh.sendEmptyMessage(refreshValue);
				// Runs after the queued refresh. If the reloaded data has no lists, a default
				// one is created.
				hRefresh.post(new Runnable() {
					public void run() {
						checkIfNoListsLeft();
					}
				});
			} else if (intent.getAction().equals(String.valueOf(687401774181798042L))) {
	  		    mSwipeRefreshLayout.setRefreshing(false);
			} else if (intent.getAction().equals(String.valueOf(919332064022569796L))) {
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(-3794866204621567133L))) {
				// Redraws rows from the data already loaded, without reloading from the database.
				listAdapter.notifyDataSetChanged();				
			} else if (intent.getAction().equals(String.valueOf(445123066755119967L))) {
	  		    mSwipeRefreshLayout.setRefreshing(false);
			}  
	    }
	}
	
	/**
	 * Each action added here needs a matching branch in ListUpdatedReceiver.onReceive.
	 */
	private void registerReceiver() {
	    IntentFilter intentToReceiveFilter = new IntentFilter();
	    intentToReceiveFilter.addAction(String.valueOf(842796809714868680L));
	    intentToReceiveFilter.addAction(String.valueOf(445123066755120223L));
	    intentToReceiveFilter.addAction(String.valueOf(611757636215925389L));	  
	    intentToReceiveFilter.addAction(String.valueOf(687401774181798042L));	
	    intentToReceiveFilter.addAction(String.valueOf(-8908134104313619773L));
	    intentToReceiveFilter.addAction(String.valueOf(919332064022569796L));
	    intentToReceiveFilter.addAction(String.valueOf(-3794866204621567133L));
	    intentToReceiveFilter.addAction(String.valueOf(445123066755119967L));
	    
	    registerReceiver(listUpdateReceiver, intentToReceiveFilter);  	
	}
	
	private void destroyReceiver() {
		unregisterReceiver(listUpdateReceiver);
	}
// ================================= RECEIVER END =================================== 

// ================================= HANDLER START =================================
	private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();

	/**
	 * Created as a field of the activity, so its messages run on the UI thread even when a refresh
	 * is requested from a database listener or a receiver.
	 */
	Handler hRefresh = new Handler() {
		  @Override
          public void handleMessage(Message msg) {
        	  switch(msg.what) {
        	  case closeScreenValue:
        		  finish();
        		  break;
        	  case refreshValue:
		  		
		  		final ListView listView = getListView();
		  		
	          	// The list is hidden while the data is swapped. The finally block makes it visible
	          	// again even if the reload throws.
	          	try {
	          		// Hide the list until it is updated.
		  		    listView.setVisibility( View.GONE );

		  		    refreshDataSource();
		  		    
		  		    listAdapter.notifyDataSetChanged();
		  		    
	          	} finally {
	          		try {
	          			listView.setVisibility(View.VISIBLE);
	          		} catch (Exception e) {	          			
	          		}
	          	}
        		 
        		  break;
        	  } 
        }
	  };
// ================================= HANDLER END =================================== 

// ============================= DEFINE THE ADAPTER START ==============================
    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyListAdapter(Context context, int textViewResourceId) {
          super();

          this.inflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
          View view = (convertView == null) ? inflater.inflate(R.layout.list_row, null): convertView;
          
	  	  // When choosing a target for moving items, the current list gets an empty row so it
	  	  // can't be picked as its own target. The other rows are inflated fresh instead of
	  	  // reused, because a recycled view might be that empty row and would lack the controls
	  	  // below.
	  	  if (isFromEditListItemsScreen) {
	  		if (getItem(position).equals(DB2Dal.getCurrentList())) {
	  				return inflater.inflate(R.layout.list_null_row, null);
	  			} else {
	  				view = inflater.inflate(R.layout.list_row, null);
	  			}
	  	  }
	  	  
	  	TextView listNewMessagesText = (TextView) view.findViewById(R.id.newChange);
          CheckBox checkbox = (CheckBox) view.findViewById(R.id.listchecked);
          ImageView stateIndicator = (ImageView) view.findViewById(R.id.ListStateImage);
          TextView itemsCountText = (TextView) view.findViewById(R.id.itemsCount);
          ImageButton upButton = (ImageButton) view.findViewById(R.id.ListUpImage);
          upButton.setOnClickListener(new OnListUpListener(position));
          ImageButton downButton = (ImageButton) view.findViewById(R.id.ListDownImage);
          downButton.setOnClickListener(new OnListDownListener(position));
          ImageButton editButton = (ImageButton) view.findViewById(R.id.editListButton);
          ImageButton savingsButton = (ImageButton) view.findViewById(R.id.savingsButton);
          
		  // Each state shows its own controls. Normal shows the badge if allowed and the edit
		  // button, delete shows checkboxes, and edit shows up/down arrows only.
		  if (currentState == STATE_NORMAL) {
			  checkbox.setVisibility(View.GONE);
			  upButton.setVisibility(View.GONE);
			  downButton.setVisibility(View.GONE);
			  if ( SettingsDal.getIsAllowedListBadge() ) {
				  itemsCountText.setVisibility(View.VISIBLE);
			  } else {
				  itemsCountText.setVisibility(View.GONE);
			  }
		      savingsButton.setVisibility(View.GONE);
			  
			  // When this screen is used to pick a list for another screen, the rows can't be
			  // edited.
			  if (isFromEditListItemsScreen || isFromAddIngredientsScreen || isFromStoresDetailsScreen) {
				  editButton.setVisibility(View.GONE);
			  } else {
				  editButton.setVisibility(View.VISIBLE);
			  }
		  } else if (currentState == STATE_DELETE) {
			  checkbox.setVisibility(View.VISIBLE);
			  upButton.setVisibility(View.GONE);
			  downButton.setVisibility(View.GONE);
			  checkbox.setOnClickListener(new CheckedClickListener(position));
			
			  if ( SettingsDal.getIsAllowedListBadge() ) {
				  itemsCountText.setVisibility(View.VISIBLE);
			  } else {
				  itemsCountText.setVisibility(View.GONE);
			  }
			  editButton.setVisibility(View.GONE);
		  } else if (currentState == STATE_EDIT) {
			  checkbox.setVisibility(View.GONE);
			  upButton.setVisibility(View.VISIBLE);
			  downButton.setVisibility(View.VISIBLE);
			  itemsCountText.setVisibility(View.GONE);
			  editButton.setVisibility(View.GONE);
		  }
          
          ListObj list = getItem(position);
          if (list != null) {
              TextView text = (TextView) view.findViewById(R.id.name);
              
              // Lists with unread notification messages are drawn bold at 24sp, and the rest at
              // 22sp.
              boolean hasNewNotificationsMessages = NotificationStore.hasNewNotificationsMessages(getInstance(), String.valueOf(list.getRemoteListID()));
              if (hasNewNotificationsMessages) {
            	  listNewMessagesText.setVisibility(View.VISIBLE);
            	  text.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1), Typeface.BOLD);
            	  text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
              } else {
            	  listNewMessagesText.setVisibility(View.GONE);
            	  text.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
                  text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
              }
              
              // We add a store to a list and only show it if the user 
              // has selected to see it
              ShopLocalStore store = list.getStore();
              String storeSufix = "";
              String subscribers = "";
              
              // check to make sure that this is not a default store
              // if this is a default store then we just want to show
              // the list name without a store
              if (store != null && !store.isDefaultStore()) {
              	// The retailer name is preferred and the store name is the fallback. A default
              	// store adds no suffix, for example "Weekly" instead of "Weekly @ Corner Shop".
              	String retailerName = store.getRetailerName();
              	if(retailerName != null && !(retailerName.equals(""))) {
              		if (retailerName.length() != 0) {
                  		storeSufix = " @ " + retailerName;
                  	} else {
                  		storeSufix = " @ " + store.getStoreName();
                  	}
              	} else {
              		storeSufix = " @ " + store.getStoreName();
              	}
              }

      		  text.setText(list.getName() + storeSufix);
              
      		  TextView listOfSubscribersAsStoreName = (TextView) view.findViewById(R.id.StoreName);
      		  listOfSubscribersAsStoreName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
              // The second line is used only for shared lists: subscriber names for state 2, the
              // owner's name for state 4.
              if ((list.getSharedState() == 2) || 
              		list.getSharedState() == 4) {
              	listOfSubscribersAsStoreName.setVisibility(View.VISIBLE);
              } else {
              	listOfSubscribersAsStoreName.setVisibility(View.GONE);
              }
              
              if (list.getSharedState() == 4) {
              	listOfSubscribersAsStoreName.setText(getResources().getString(R.string.fromOwner) + " " + list.getOwnerName());
              } else if (list.getSharedState() == 2) {
              	if (list.getListOfSubscribers() != null && list.getListOfSubscribers().size() != 0) {
              		listOfSubscribersAsStoreName.setVisibility(View.VISIBLE);
              		
    	          	// Names are joined with ", ". For example, A, B and C give "A, B, C".
    	          	for (String subscriberName : list.getListOfSubscribers()){
    	          		if (subscribers.isEmpty()) { 
    	            		subscribers = subscriberName;
    	            	} else {
    	            		subscribers = subscribers + ", " + subscriberName;
    	            	}
    	          	}
              		
    	          	listOfSubscribersAsStoreName.setText(getResources().getString(R.string.toSubscribers) + " " + subscribers);
              	} else {
              		listOfSubscribersAsStoreName.setVisibility(View.GONE);
              	}
              	list.updateListOfSubscribers();
              }
              
              itemsCountText.setText(String.valueOf(list.getUncheckedCnt()));
              itemsCountText.setTextColor(getResources().getColor(R.color.quantityColor));
              
              if (list.getSharedState() == 2) {
            	  stateIndicator.setImageDrawable(getResources().getDrawable(R.drawable.share_list_selected));
              } else if (list.getSharedState() == 4){
	          	  stateIndicator.setImageDrawable(getResources().getDrawable(R.drawable.list_shared));
	          	  listOfSubscribersAsStoreName.setText(getResources().getString(R.string.fromOwner) + " " + list.getOwnerName());
              } else {
            	  stateIndicator.setImageDrawable(getResources().getDrawable(R.drawable.share_list));
              }
              
              stateIndicator.setBackgroundColor(Color.TRANSPARENT);              
              
              
              // Row actions are attached only in the normal lists mode, not while picking a target
              // list.
              if ((isFromAddIngredientsScreen == false) && (isFromStoresDetailsScreen == false) && (isFromEditListItemsScreen == false)) {
            	  editButton.setOnClickListener(new ListDetailsClickListener(position));
            	  stateIndicator.setOnClickListener(new ShareListClickListener(list));
            	  
            	if (savingsButton != null && savingsButton.getVisibility() == View.VISIBLE) {
	            	savingsButton.setOnClickListener(new View.OnClickListener() {			
						public void onClick(View view) {
		  					openGoldMembershipPopup(getResources().getString(R.string.listOfListsBadgePopup));
						}
					});
            	}
              }  
          }

          return view;
        }
        
        public void remove(ListObj object) {
          if(lists != null) {
        	  try {
        		  lists.remove(object);
        	  } catch (Exception e) {        		  
        	  }
        	  
        	  notifyDataSetChanged();
          }
        }

        public void remove(int position) {
            if(lists != null) {
          	  try {
          		  lists.remove(position);
          	  } catch (Exception e) {        		  
          	  }
          	  
          	  notifyDataSetChanged();
            }
         }
        
        /**
         * Returns 0 when no data is loaded.
         */
        public int getCount() {
          int count = 0;
          
          try {
	          if(lists != null) {
				  count = lists.size();
				}
          } catch(Exception e) {
        	  
          }

          return count;
        }

        /**
         * An out-of-range position gives null instead of throwing, and every caller checks for
         * null.
         */
        public ListObj getItem(int position) {
          try {
        	  return lists.elementAt(position);
          } catch (Exception e) {
        	  return null;
          }
        }

        /**
         * The id is the row position, not the list's database id.
         */
        public long getItemId(int position) {
          return position;
        }
        
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		public boolean moveItem(int from, int to) {
			ListObj list = getItem(from);
			
			if (list == null) {
				return false;
			}
			
			// The target must be inside 0..count-1. Moving the first row up or the last row down
			// returns false, so nothing is reordered or saved.
			if (to >= 0 && to < getCount()) {
				remove(list);
				insertAtIndex(to, list);

                notifyDataSetChanged();
                
                return true;
            }
			
			return false;
		}
		
		public void insertAtIndex(int to, ListObj list) {
			lists.add(to, list);
		}        
    }

    private class OnListUpListener implements View.OnClickListener {
        protected int position;
        
        public OnListUpListener(int pos) {
        	position = pos;
        }

		public void onClick(View v) {
			if (currentState == STATE_EDIT) {
				// After moveItem the moved list sits at position - 1 and the list it passed now
				// sits at position. Each one is given its new index as its user order. For
				// example, moving row 3 up gives the moved list 2 and the passed list 3.
				if (listAdapter.moveItem(position, position - 1)) {
					ListObj list = lists.get(position);

					ListObj listToChangeIndex = lists.get(position - 1);
					
					// Moving a row by hand makes the sort mode manual, so the next reload keeps
					// this order and doesn't re-sort it.
					setSortOptionToManual();
					
			  		list.setAbsoluteListUserOrder(position);
					DB2Dal.updateListDetailsDirect(list);
					
					listToChangeIndex.setAbsoluteListUserOrder(position - 1);
					DB2Dal.updateListDetailsDirect(listToChangeIndex);
		  								
					// Only when the list is scrolled. The row now at the old position is shifted
					// down by one row height, so the moved list stays where the finger was.
					if (getListView().getFirstVisiblePosition() != 0) {
	        			int difFromTop = position - getListView().getFirstVisiblePosition();
			
	        			View firstItem = getListView().getChildAt(difFromTop);
			
	        			// The row may be off screen. In that case the orders are already saved and
	        			// only the scroll adjustment is skipped.
	        			if (firstItem == null) {
	        				return;
	        			}
	        			
	        			int height = firstItem.getTop();
	        			int itemHeight = firstItem.getHeight();
	
	        			int index = getListView().getPositionForView(firstItem);
	        			
	        			getListView().setSelectionFromTop(index, height + itemHeight);
					}
				}
			}
		}
    }
    
    private class OnListDownListener implements View.OnClickListener {
        protected int position;
        
        public OnListDownListener(int pos) {
        	position = pos;
        }

		public void onClick(View v) {
			if (currentState == STATE_EDIT) {
				// After moveItem the moved list sits at position + 1 and the list it passed sits
				// at position. Both are saved with those indexes as their user order.
				if (listAdapter.moveItem(position, position + 1)) {
					ListObj list = lists.get(position);
					
					ListObj listToChangeIndex = lists.get(position + 1);
					
					setSortOptionToManual();
					
					list.setAbsoluteListUserOrder(position);
					DB2Dal.updateListDetailsDirect(list);
					
					listToChangeIndex.setAbsoluteListUserOrder(position + 1);
					DB2Dal.updateListDetailsDirect(listToChangeIndex);
		  			
					// The row now at the old position is moved up by one row height, so the moved
					// list stays in view as it goes down.
					if (getListView().getLastVisiblePosition() <= listAdapter.getCount()) {
	        			int difFromTop = position - getListView().getFirstVisiblePosition();
			
	        			View firstItem = getListView().getChildAt(difFromTop);

	        			if (firstItem == null) {
	        				return;
	        			}
	        			
	        			int height = firstItem.getTop();
	        			int itemHeight = firstItem.getHeight();
	
	        			int index = getListView().getPositionForView(firstItem);
	        			
	        			getListView().setSelectionFromTop(index, height - itemHeight);
					}
				}
			}
		}
    }
    
    private class CheckedClickListener implements View.OnClickListener {
    	int position = 0;
    	
    	CheckedClickListener(int position) {
    		this.position = position;
    	}
    	
        public void onClick(View v) {
        	ListObj list = listAdapter.getItem(position);
        	
        	if (list == null) {
        		return;
        	}
        	
        	if (currentState == STATE_DELETE) {
        		deleteList(list);
        	} else if (currentState == STATE_EDIT) {
        		showListDetailsScreen(list);
        	}
        	
        	showNormalState();
        }
    }
    
    private class ListDetailsClickListener implements View.OnClickListener {
    	int position = 0;
    	
    	ListDetailsClickListener(int position) {
    		this.position = position;
    	}
    	
        public void onClick(View v) {
    	  mSwipeRefreshLayout.setRefreshing(false);
        	ListObj list = listAdapter.getItem(position);
        	
        	if (list == null) {
        		return;
        	}
        	
        	showListDetailsScreen(list);
        }
    }
    
    private class ShareListClickListener implements View.OnClickListener {
    	private ListObj list;
    	
    	public ShareListClickListener(ListObj list) {
    		this.list = list;
    	}
    	
        public void onClick(View v) {
    		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
    	    	  mSwipeRefreshLayout.setRefreshing(false);
    			boolean isTempAccount = UserInfoDal.isTempAccount();
    			if ( isTempAccount ) {
    				showSelectionLoginScreen(false);
    				return;
    				
    			} else {
    				
    				// Shared state 4 marks a list received from an owner (shown with fromOwner).
    				// State 2 marks a list the user shares, shown with its subscribers.
    				if (list.getSharedState() == 4) {
    		    		return; // the subscriber cannot share the list;
    		    	}
    		    	
    		    	if (list.getSharedState() == 2) {
    		    		showSeeSubscribersScreen(list);
    		    	} else {
    		    		goToShareScreen(list);
    		    	}
    			}

			} else {
				openGoldMembershipPopup(getResources().getString(R.string.listSharingPopup));
			}
        }
    }
    
    private class OnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	  mSwipeRefreshLayout.setRefreshing(false);
			// In edit (rearrange) mode a row tap does nothing; only the arrows act.
			if (currentState != STATE_EDIT) {
	          	ListObj obj = (ListObj)listAdapter.getItem(position);
	          	
	          	if (obj != null) {
	          		// When picking a list for another screen, the click returns the chosen id as
	          		// the result and closes this screen.
	          		if (isFromAddIngredientsScreen) {
	          			setListToAddIngredients(obj.getID());
	          		} else if (isFromEditListItemsScreen) {
	          			setListToMoveItems(obj.getID());
	          		} else if (isFromStoresDetailsScreen) {
	          			StoresDetailsScreen storesDetailsScreenInstance = StoresDetailsScreen.getInstance();
	          			
	          			if (storesDetailsScreenInstance != null) {
	          				
	          				// 1. Source store; retailer 
	          				ShopLocalStore store = storesDetailsScreenInstance.addThisStore();
	          				    				
	          				// 2. Add the store to the list
	          				obj.setStore(store);
	          				DB2Dal.setStoreToListDirect(obj.getID(), store.getId()); 
	          				
	          				storesDetailsScreenInstance.finish();
	          				
	          				StoresMainScreen storesMainScreenInstance = StoresMainScreen.getInstance();	          				          				
	          				if (storesMainScreenInstance != null) {
	          					storesMainScreenInstance.finish();
	          				}
	          				
	          				// This screen finishes itself only if a list details screen was open
	          				// and has been closed here.
	          				boolean needFinish = true;
	          				ListDetailsScreen listDetailsScreenInstance = ListDetailsScreen.getInstance();	  	
	          				if (listDetailsScreenInstance != null) {
	          					listDetailsScreenInstance.finish();
	          				} else {
	          					needFinish = false;
	          				}
	          				
	          				ListItemsScreen listItemsScreenInstance = ListItemsScreen.getInstance();
	          				if (listItemsScreenInstance != null) {
	          					listItemsScreenInstance.finish();
	          				}
	          	
	          				// Cleared so that, if this screen stays open, it behaves as the normal
	          				// lists screen again in its rows, menu and back handling.
	          				isFromStoresDetailsScreen = false;
	          				showListItemsScreen(obj,false,false,false,true);

	          				if (needFinish) {
	          					finish();
	          				}
	          			}	          			
	          		} else {
	          			showListItemsScreen(obj,false,false,false);
	          		}
	  			} 
			} 
			
			// Re-installs the scroll listener after every row click.
			initScrollListener();
		}
    }

// ============================= DEFINE THE ADAPTER END ================================
    
    private AlertDialog getContextDialogOptions() {
    	ListObj list = null;
    	
    	try {
    		// An index of 0 counts as no selection and yields no dialog.
    		if (selectedIndexForContext != 0) {
    			list = listAdapter.getItem(selectedIndexForContext);
    		}
    	} catch (Exception e) {
    		list = null;
    	}
    	
    	if (list == null) {
    		return null;
    	}
    	
    	// item 0 is edit and item 1 is delete, matching the click handler below.
    	final CharSequence[] items = { "Edit", "Delete" };

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setTitle(list.getName());
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    @Override
    		public void onClick(DialogInterface dialog, int item) {
    	    	ListObj list = null;
    	    	
    	    	try {
    	    		// Looked up again at click time because the rows may have been reloaded while
    	    		// the dialog was open.
    	    		if (selectedIndexForContext != 0) {
    	    			list = listAdapter.getItem(selectedIndexForContext);
    	    		}
    	    	} catch (Exception e) {}
    	    	
    	    	if (list == null) {
    	    		return;
    	    	}

    	    	if (item == 0) {
    	            showListDetailsScreen(list);
    	        } else if (item == 1){
    	            deleteList(list);
    	        }
    	    }
    	});
    	
    	return builder.create();
    }

    
    /**
     * Reloads all lists from the database on every refresh. It filters only when a search word is
     * set, then re-sorts using the current preference. A sort option outside 0..3 leaves the
     * database order.
     */
    private void refreshDataSource() {
    	lists = DB2Dal.getLists();
    	
    	// An empty search word shows every list unfiltered.
    	if (!searchWord.equals("")) {
    		lists = filterLists();
    	}
    	
        readSortOption();
    	
    	// 0 - alphabetically, 1 - recently used, 2 - creation date, 3 - manual order
    	switch(sortOption) {
    		case 0:
    			Collections.sort(lists, new AlphaComparator());
    			break;
    		case 1:
    	        Collections.sort(lists, new LastModifiedComparator());
    			break;
    		case 2:
    	        Collections.sort(lists, new CreatedComparator());
    			break;
    		case 3:
    	        Collections.sort(lists, new AbsoluteOrderComparator());
    			break;
    	}
    }
       
    /**
     * Returns null when there are no lists loaded; otherwise it returns a new vector and leaves
     * lists unchanged.
     */
    protected Vector<ListObj> filterLists () {
    	if (lists == null) {
    		return null;
    	}
    	
    	Vector<ListObj> filteredLists = new Vector<ListObj>();
    	            		
    	// A list is kept if its own name matches, or if the name of any of its ListItemObj entries
    	// matches. The break adds it only once.
    	for (ListObj list : lists) {
    		if (filterByName(list.getName(), searchWord)) {
    			filteredLists.add(list);
    		} else if (list.getListItems()!=null) {
    			for (Object prod : list.getListItems()){
    				if (prod instanceof ListItemObj) {
    					ListItemObj item = (ListItemObj) prod;
    	            	if (filterByName(item.getName(), searchWord)) {
    	            		filteredLists.add(list);
    	            		break;
    	            	}
    				}
    			}
    		}
    	}
		return filteredLists;
    }

	/**
	 * Case-insensitive match on the whole name's prefix, the prefix of any space-separated word,
	 * or any substring. For example, "orange juice" matches "jui".
	 */
	protected boolean filterByName(String prodName, String filterPhrase) {
		filterPhrase = filterPhrase.toLowerCase();
		prodName = prodName.toLowerCase();
		if (prodName.startsWith(filterPhrase)) {
			return true;
		} else {
			String words[] = prodName.split(" ");
			for (int i = 0; i<words.length; i++) {
				if (words[i].startsWith(filterPhrase)) {
					return true;
				}
			}
			if (prodName.contains(filterPhrase)) {
				return true;
			}
		}
		return false;
	}
    
    private void showDeleteState() {
    	currentState = STATE_DELETE;
    	showBottomMenu(false);
    	listAdapter.notifyDataSetChanged();
    }
    
    private void showEditState() {
    	// Get the latest sort option value because the user
  		// can select an option without restarting the app. 
    	readSortOption();
    	
    	// Rearranging is allowed only in manual order (3). In any other mode the menu choice does
    	// nothing.
    	if (sortOption == 3) {
    		currentState = STATE_EDIT;
    		showBottomMenu(true);
    		listAdapter.notifyDataSetChanged();
    	}
    }
    
    private boolean isInNormalState() {
    	return (currentState == STATE_NORMAL);
    }
    
    private void showNormalState() {
    	currentState = STATE_NORMAL;
    	showBottomMenu(false);
    	listAdapter.notifyDataSetChanged();
    }
    private void setDataSource() {
        listAdapter =  new MyListAdapter(this, R.layout.list_row);
        setListAdapter(listAdapter);
        registerForContextMenu(getListView());
    }

	/**
	 * The sort option is stored as a string because readSortOption reads it with getString and
	 * parses it. Writing an int here would break that read.
	 */
	private void setSortOptionToManual() {
		readSortOption();
		
		if (sortOption != 3) {
			final Context context = this;
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
			
			prefsPrivateEditor.putString("sortListsOption", Integer.toString(3));
			prefsPrivateEditor.commit();
		}
	}
    
    private void showBottomMenu(boolean isEditState) {
    	if (isEditState) {
    		((ImageButton) findViewById(R.id.MenuButton)).setVisibility(View.GONE);
    		((ImageButton) findViewById(R.id.BackButton)).setVisibility(View.GONE);
    		((ImageButton) findViewById(R.id.DoneButton)).setVisibility(View.VISIBLE);
    		findViewById(R.id.contextButton).setVisibility(View.GONE);
    		findViewById(R.id.listsSettingsButton).setVisibility(View.GONE);

    	} else {
    		((ImageButton) findViewById(R.id.DoneButton)).setVisibility(View.GONE);
    		
    		if (isFromAddIngredientsScreen || isFromEditListItemsScreen || isFromStoresDetailsScreen) {
    			((ImageButton) findViewById(R.id.MenuButton)).setVisibility(View.GONE);
    			((ImageButton) findViewById(R.id.BackButton)).setVisibility(View.VISIBLE);
    			findViewById(R.id.contextButton).setVisibility(View.GONE);
    			findViewById(R.id.listsSettingsButton).setVisibility(View.GONE);
    		} else {
    			((ImageButton) findViewById(R.id.MenuButton)).setVisibility(View.VISIBLE);
    			((ImageButton) findViewById(R.id.BackButton)).setVisibility(View.GONE);
    			findViewById(R.id.contextButton).setVisibility(View.VISIBLE);
    			findViewById(R.id.listsSettingsButton).setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    private void showSettingsScreen() {
    	if (!isInNormalState()) {
        	showNormalState();
    	} 
    	
        Intent intent = new Intent();
        intent.setClass(this, SettingsScreen.class);
        startActivity(intent);
    }
    
    private void showShareListPopup(ListObj selectedList) {
    	InfoPopupManager info = new InfoPopupManager();
    	info.initShareListPopup(this, selectedList);
    	info.setShareListPopupListener(shareListPopupListener);
    	info.popupShow();
    }
    
    @Override
     public Dialog onCreateDialog(int id) {
    	String dialogDesc = null;
         switch (id) {
             case DIALOG_SHARING_NEW_LIST:
            	 dialogDesc = getResources().getString(R.string.errorCannotShareNotSyncList);
                 return getDialog(dialogDesc);
             case DIALOG_SHARING_SUBSCRIBED_LIST:
            	 dialogDesc = getResources().getString(R.string.errorCannotEditSubscribedList);
            	 return getDialog(dialogDesc);
         }
         return null;
     }	
     
     /**
      * A single OK button dialog; the left button is hidden.
      */
     private Dialog getDialog(String dialogDesc) {
         final Dialog dialog = new Dialog(ListScreen.this, R.style.full_screen_dialog);
         dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
         dialog.setCancelable( true );
         dialog.setContentView( R.layout.custom_alert_dialog );
         TextView textBody = (TextView) dialog.findViewById(R.id.alert_dialog_text);
         TextView textTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
         
         textBody.setText(dialogDesc);
         textTitle.setText("");
         
         Button leftButton = (Button) dialog.findViewById(R.id.left_button);
         Button rightButton = (Button) dialog.findViewById(R.id.right_button);

         leftButton.setVisibility(View.GONE);
         rightButton.setText(getResources().getString(R.string.okButton));

         rightButton.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 dialog.cancel();
             }
            });
         
         return dialog;
     }

	private void prepareForShare(final int actionID) {
		boolean isTempAccount = UserInfoDal.isTempAccount();
		
		if ( isTempAccount ) {
			showSelectionLoginScreen(false);
		} else {
			// Temporary accounts must log in first. A list that is still new can't be shared yet,
			// and a list in shared state 4 (received from its owner) can't be shared, managed or
			// emailed.
			if (selectedList.isNewList()) {
				showDialog(DIALOG_SHARING_NEW_LIST);
				// The list is passed to placeAddListIfNeeded even though the sharing is refused.
				DB2Dal.placeAddListIfNeeded(selectedList);
			} else if (selectedList.getSharedState() == 4) {
				showDialog(DIALOG_SHARING_SUBSCRIBED_LIST);
			} else {
				switch (actionID) {
					case SHARE_LIST_OPTION: {
						showSharingScreen(selectedList.getID()); 
						break;
					}
					case MANAGE_LIST_OPTION: {
						showManageListDialog(); 
						break;
					}
					case EMAIL_LIST_OPTION: {
						emailClient();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Sharing needs a qualifying membership; other users see the membership popup.
	 */
	private void showSharingScreen(long listSelected) {
		boolean isSubscribedAccount = SettingsDal.getIsGrandfathered2OrPremiumCareUser();

		if ( isSubscribedAccount ) {
			openShowSharingScreen(listSelected);
		} else {
			openGoldMembershipPopup(getResources().getString(R.string.listSharingPopup));
		}
	}

	private void openShowSharingScreen(long listSelected) {
		try {
			FlurryAgent.onEvent("SHARE_THIS_LIST");
			Intent intent = new Intent();
			intent.setClass(this, ShareListScreen.class);
	    	Bundle b = new Bundle();
			b.putSerializable("selectedList", listSelected);
	    	intent.putExtras(b);
	        // The result comes back in onActivityResult under SHARE_LIST_REQUEST.
	        startActivityForResult(intent, SHARE_LIST_REQUEST);
		} catch (Exception e) {
			Logger.log("ListScreen.showSharingScreen error " + e.getMessage(), 1);
		}
	}
	
	private void showManageListDialog() {
		final Dialog dialog = new Dialog(ListScreen.this, R.style.full_screen_dialog);
	    dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
	    dialog.setCancelable( true );
	    dialog.setContentView( R.layout.manage_list_dialog );
	    final RadioGroup managedList = (RadioGroup) dialog.findViewById(R.id.radioManagedList);
	    final RadioButton unmanaged = (RadioButton) dialog.findViewById(R.id.unmanaged);
	    final RadioButton managed = (RadioButton) dialog.findViewById(R.id.managed);
	      
	    if (selectedList.getIsManaged()) {
	    	unmanaged.setChecked(false); 
	    	managed.setChecked(true);
	    } else {
	    	unmanaged.setChecked(true); 
	    	managed.setChecked(false);
	    }           

	    Button btnSave = (Button) dialog.findViewById(R.id.right_button);
	    btnSave.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
	            // The index of the checked button within the group: 0 is unmanaged, 1 is managed.
	            // With nothing checked the flag is left as it was, but it is still saved.
	            int checkedIndex = managedList.indexOfChild(dialog.findViewById(managedList.getCheckedRadioButtonId()));
	
	            if (checkedIndex == 0) {
	            	selectedList.setManaged(false);
	            } else if (checkedIndex == 1) {
	            	selectedList.setManaged(true);
	            } 
	            dialog.cancel();
	            
	            DB2Dal.updateListManaged(selectedList);
	        }
	    });
	    dialog.show();

	}
	
	public void emailClient(){

		String subject = "";
		String body1 = "";
		String body2 = "";
		String footer = "";

		String app_store_link = "https://store.example/app/id000000000";
		String blackberry_link = "http://short.example/bb";
		String android_link = "http://short.example/android";
		String website_link = "http://www.listapp.example/";
		String facebook_link = "http://social.example/listapp";
		String twitter_link = "http://microblog.example/listapp";

		ShopLocalStore store = selectedList.getStore();
		Vector vecItems = selectedList.getAisileOrderFromList(store);
	    Vector vecItemsCart = selectedList.getAlphaOrderCart();

	    body1 = "List Items:";
	    for (int i = 0; i < vecItems.size(); i++) {
	    	// Category entries print as a heading line. Every other entry is treated as a
	    	// ListItemObj.
	    	if (vecItems.elementAt(i).getClass().equals(ProductCategory.class))
	    		body1 += "<br><br>"+((ProductCategory)getItemForEmail(i,vecItems)).getCategoryName();
	    	else {
	    		ListItemObj li = (ListItemObj)getItemForEmail(i,vecItems);
	    		float quantity = li.getQuantity();
	    		// 0 prints nothing, a whole number prints without decimals, and a fraction prints
	    		// as a float. For example, 2.0 gives "2" and 1.5 gives "1.5", followed by two
	    		// non-breaking spaces.
	    		String strQuantity = (quantity==0) ? "" : (quantity % 1 != 0 ?
	    				Float.toString(quantity) : Integer.toString((int) quantity))+"&#160&#160";
	    		// A missing or blank note is omitted; otherwise it follows the name as "- note".
	    		String note = (li.getNote()==null || li.getNote()=="" || li.getNote().trim().length()<=0) ? "" : "- "+li.getNote();
	    		body1 += "<br>&#9002 "+strQuantity+"<b>"+li.getName()+"</b> "+note;
	    	}
	    }
		// The subject is the list name.
		subject = selectedList.getName(); // Subject is always the list name.

	    for (int i = 0; i < vecItemsCart.size(); i++) {	    	
	    	if (vecItemsCart.elementAt(i).getClass().equals(ProductCategory.class))
	    		body2 += "<br><br>"+((ProductCategory)getCartItemForEmail(i,vecItemsCart)).getCategoryName();
	    	else if (vecItemsCart.elementAt(i) instanceof String)
	    		body2 = "<br><br><br>Cart Items:<br>";
	    	else {
	    		ListItemObj li = (ListItemObj)getCartItemForEmail(i,vecItemsCart);
	    		float quantity = li.getQuantity();
	    		String strQuantity = (quantity==0) ? "" : (quantity % 1 != 0 ?
	    				Float.toString(quantity) : Integer.toString((int) quantity))+"&#160&#160";
	    		String note = (li.getNote()==null || li.getNote()=="" || li.getNote().trim().length()<=0) ? "" : "- "+li.getNote();
	    		body2 += "<br>&#9002 "+strQuantity+"<b>"+li.getName()+"</b> "+note;
	    	}
	    }

	    footer = "<br><br><br>If you would prefer to view this list in Shopper and keep the list in sync with the sender, please purchase Shopper.<br>To purchase Shopper <a href=\""+app_store_link+"\">click here</a>. Once you own Shopper you can receive shared lists from this sender.<br>Shared lists are visible to both parties and are kept synchronized.<br><br>Blackberry: click here to open the <a href=\""+blackberry_link+"\">App World</a><br>Android: click here to open the <a href=\""+android_link+"\">Android Market</a><br><br>Have a great day.<br>The Shopper Team<br><br>Visit us at: <a href=\""+website_link+"\">www.listapp.example</a><br>Folow us on <a href=\""+facebook_link+"\">FaceBook</a> or <a href=\""+twitter_link+"\">Twitter</a>";

	    try{	    	
	    	final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    	intent.setType("text/plain");
	    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);	    	
	    	// The HTML is converted to styled text, so the <br>, <b> and entity markup shows as
	    	// line breaks, bold and symbols.
	    	intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body1+body2+footer));
	    	startActivity(Intent.createChooser(intent, ""));
	    	FlurryAgent.onEvent("ENTER_CCS_EMAIL");
	    } catch (Exception e){
	    }


	}
	
	public Object getItemForEmail(int position, Vector vecItems) {
		try {
        	  return vecItems.elementAt(position);
		} catch (Exception e) {
        	  Logger.log("ListScreen.getItemForEmail error " + e.getMessage(), 1);
        	  return null;
		}
	}
	
	public Object getCartItemForEmail(int position, Vector vecItems) {
		try {
        	  return vecItems.elementAt(position);
		} catch (Exception e) {
        	  Logger.log("ListScreen.getCartItemForEmail error " + e.getMessage(), 1);
        	  return null;
		}
	}
  	
    private void showListItemsScreen(ListObj selectedList, boolean sortFromListInfo, boolean shareListFromListInfo, boolean editListFromListInfo) {
    	showListItemsScreen(selectedList, sortFromListInfo, shareListFromListInfo, editListFromListInfo, false);
    }
    
    private void showListItemsScreen(ListObj selectedList, boolean sortFromListInfo, boolean shareListFromListInfo, boolean editListFromListInfo, boolean isFromHomeScreen) {
    	if (!isInNormalState()) {
        	showNormalState();
    	}

    	FlurryAgent.onEvent("GO_INTO_LIST");

        Intent intent = new Intent();
        intent.setClass(this, ListItemsScreen.class);
    	Bundle b = new Bundle();
    	
    	b.putLong("selectedList", selectedList.getID());
    	b.putBoolean("sortFromListInfo", sortFromListInfo);
    	b.putBoolean("shareListFromListInfo", shareListFromListInfo);
    	b.putBoolean("listEditFromListInfo", editListFromListInfo);
    	b.putBoolean("isFromHomeScreen", isFromHomeScreen);
    	
    	intent.putExtras(b);
        startActivity(intent);
    }
    
    private void showListDetailsScreen(ListObj selectedList) {
    	FlurryAgent.onEvent("MAKE_NEW_LIST");
    	
    	Intent intent = new Intent();
        intent.setClass(this, ListDetailsScreen.class);
    	Bundle b = new Bundle();
		// A null list means create. newListName then carries the last search or voice text as the
		// suggested name.
		b.putSerializable("listObj", selectedList);
		b.putString("newListName", newListName);
    	intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * There must always be at least one list. When none are left, a default one is inserted and
     * announced with the new-list event, so the receiver moves it to the top.
     */
    private void checkIfNoListsLeft() {
    	if (lists != null && lists.size() <= 0) {
    		ListObj obj = DB2Dal.insertNewListDirect(getResources().getString(R.string.shoppingListName));

        	final ApplicationManager manager = ApplicationManager.getApplicationManager();
       		manager.postGlobalEvent(-8908134104313619773L, 0, 0, Long.valueOf(obj.getID()), this);
    	}
    }
    /**
     * Deletes from the database first, then from the adapter, then makes sure at least one list
     * remains.
     */
    private void deleteList(ListObj list) {
    	FlurryAgent.onEvent("DELETE_LIST");
  	
    	DB2Dal.deleteList(list);
    	
    	listAdapter.remove(list);
    	
    	checkIfNoListsLeft();
    }
    
    // Obj Comparator by Absolute Order - Feature "Manual Sorting"

    private class AbsoluteOrderComparator implements Comparator<ListObj>
	{
		public int compare(ListObj left, ListObj right) {
			if (left == null || right == null) {
				return 0;
			}
			
			// Ascending by the stored user order, so the lowest number is the top row. Lists with
			// orders 3, 1 and 2 show as 1, 2, 3.
			return new Integer(left.getAbsoluteListUserOrder()).compareTo(new Integer(right.getAbsoluteListUserOrder()));
		}
	}
	
    // Obj Comparator by Date Modified - Feature "Recently Used Sorting"
	 
	private class LastModifiedComparator implements Comparator<ListObj>
	{
		public int compare(ListObj left, ListObj right) {
			if (left == null || right == null) {
				return 0;
			}
			
			// Sorts newest first: when right was modified later than left the result is positive,
			// so left goes after right. For example, left 1000 and right 2000 give a positive
			// result, which puts right first.
			return Long.valueOf(right.getAdaptiveLastModified()).compareTo(Long.valueOf(left.getAdaptiveLastModified()));
		}
	}
	
    // Obj Comparator by Date Created - Feature "Date Created Sorting"
	 
	private class CreatedComparator implements Comparator<ListObj>
	{
		public int compare(ListObj left, ListObj right) {
			if (left == null || right == null) {
				return 0;
			}
			
			// Sorts oldest first by creation date. For example, left 5000 and right 3000 give
			// a positive result, which puts right first.
			return Long.valueOf(left.getDateCreated()).compareTo(Long.valueOf(right.getDateCreated()));
		}
	}
		
    // Obj Comparator by text - Feature "Alphabetic Sorting"

	private class AlphaComparator implements Comparator<ListObj>
	{
		public int compare(ListObj left, ListObj right) {
			if (left == null || right == null ||
					left.getName() == null || right.getName() == null) {
				return 0;
			}
			
			return left.getName().compareToIgnoreCase(right.getName());
		}
	}
	
	private class ChangeListenerStore extends IChangeListenerStore {
		@Override
		public void onStoreChanged() {
			// Database changes only queue a refresh message; the reload itself runs later in
			// hRefresh.
			hRefresh.sendEmptyMessage(refreshValue);
		}
	}
    
    private void showSortSettingsScreen() {
    	try {
	        Intent intent = new Intent();
	        intent.setClass(this, SortListsSettingsScreen.class);
	        startActivity(intent);
    	} catch (Exception e) {
    		Logger.log("ListScreen.showSortListsScreen Exception " + e.getMessage(), 1);
    	}
    }
    
	private void showHomeScreen() {
        finish();
	}
	
	private void goToShareScreen(ListObj selectedList) {
		showSharingScreen(selectedList.getID());
	}
	
	private void showSeeSubscribersScreen(ListObj selectedList) {
		FlurryAgent.onEvent("GO_TO_SEE_LIST_OF_SUBSCRIBERS");
		
		Intent seeSubscribersScreenIntent = new Intent();
        seeSubscribersScreenIntent.setClass(this, SeeSubscribersScreen.class);
    	Bundle b = new Bundle();
    	b.putLong("selectedListId", selectedList.getID());
    	seeSubscribersScreenIntent.putExtras(b);
        startActivity(seeSubscribersScreenIntent);
	}
	
	protected void setListToAddIngredients(long id) {
		try {
	    	FlurryAgent.onEvent("SET_LIST_FOR_INGREDIENTS");
		    Intent result = new Intent();
	    	result.putExtra("listId", id);
	        setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			Logger.log("ListScreen.setListToAddIngredients() error " + e.getMessage(), 1);
		}
	}

	protected void setListToMoveItems(long id) {
		try {
	    	FlurryAgent.onEvent("SET_LIST_TO_MOVE_ITEMS_IN");
		    Intent result = new Intent();
	    	result.putExtra("listId", id);
	        setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			Logger.log("ListScreen.setListToMoveItems() error " + e.getMessage(), 1);
		}
	}
	
    View.OnClickListener settingsScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
        	showSettingsScreen();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
    		FlurryAgent.onEvent("BACK_FROM_LOL_SCREEN");
        	
    		finish();        	
        }
    };
    
    /**
     * Both paths end this activity. In picking modes it finishes directly; otherwise it finishes
     * through showHomeScreen.
     */
    private void backListenerProcess() {
		FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_LOL_SCREEN");

        if (isFromAddIngredientsScreen || isFromEditListItemsScreen || isFromStoresDetailsScreen) {
    		Logger.log("ListScreen.backListenerProcess() finish LOL", 0);
        	finish();
        } else {
    		Logger.log("ListScreen.backListenerProcess() Call home screen", 0);
    		showHomeScreen();        	
        }    	
    }
    
    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
    		Logger.log("ListScreen.cancelListener call", 0);
        	
    		// Back in normal mode leaves the screen. In edit or delete mode it only returns to
    		// normal mode.
    		if (currentState == STATE_NORMAL) {
    			Logger.log("ListScreen.cancelListener backListenerProcess() call", 0);
    			backListenerProcess();
    		} else {
    			FlurryAgent.onEvent("BACK_TO_NORMAL_MODE_LOL_SCREEN");
    			showNormalState();
    		}
        }
    };
    
    @Override
	public void onBackPressed(){
    	backListenerProcess();
	}
    
    View.OnClickListener contextMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
    		FlurryAgent.onEvent("OPTIONS_MENU_FROM_LOL_SCREEN");
        	
        	openOptionsMenu();
        }
    };
	
	/**
	 * newListName holds the last search or voice text. The new-list event puts the list at the top
	 * before its items screen opens.
	 */
	private void createNewList() {		
		ListObj newList = null;
		newList = DB2Dal.insertNewListDirect(newListName);
	
    	final ApplicationManager manager = ApplicationManager.getApplicationManager();
       	manager.postGlobalEvent(-8908134104313619773L, 0, 0, Long.valueOf(newList.getID()), this);
		
		showListItemsScreen(newList, false, false, false);
	}
	
	SearchListListener searchListsListener = new SearchListListener() {
		@Override
		public void onTextChange(String searchQuery) {
    	  mSwipeRefreshLayout.setRefreshing(false);
			FlurryAgent.onEvent("SEARCH_LISTS_OR_ITEMS");
			searchWord = searchQuery;
			newListName = searchQuery;
			hRefresh.sendEmptyMessage(refreshValue);
		}

		@Override
		public void onCreateClick(String searchQuery) {
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
		  	  mSwipeRefreshLayout.setRefreshing(false);
				showListDetailsScreen(null);
	    	} else {
	    		openGoldMembershipPopup(getResources().getString(R.string.maximumNumberOfListsPopup));
	    	}			
		}
		
		@Override
		public void onVoiceClick() {
	  		mSwipeRefreshLayout.setRefreshing(false);
			FlurryAgent.onEvent("START_VOICE_SEARCH_LISTS");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() > 0) {
			    startVoiceRecognitionActivity();
			} 
			
		}

		@Override
		public void onSearchFieldTapped() {
	    	mSwipeRefreshLayout.setRefreshing(false);
		}
	};
	
	private void initScrollListener() {			
		destroyScrollListener();
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {					
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden as soon as the user starts dragging the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideKeyboard();
				}
			}
				
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});	
	}
	
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    // getCurrentFocus() returns null when nothing has focus. The resulting exception is
		    // caught and logged.
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		} catch (Exception e) {
			Logger.log("ListScreen.hideKeyboard() error: " + e.getMessage(), 1);
		}
	}
	
	private void destroyScrollListener() {
		getListView().setOnScrollListener(null);
	}
	
	// ------------------------------------------------------
	//	  				OPTIONS MENU
	// ------------------------------------------------------
	
	private void readSortOption() {
		// The default "1" means recently used when the preference has never been set. A
		// non-numeric stored value makes parseInt throw.
		final Context context = this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sortOption = Integer.parseInt(
				prefs.getString("sortListsOption",
						Integer.toString(1)));
	}
	
	private static final int INTENT_REQUEST_CHOOSE_LIST_MOVE_ITEMS = 205;
	private static final int INTENT_REQUEST_CHOOSE_LIST_COPY_ITEMS = 206;	

	private static final int MENU_ADD_GROUP = 0;
	private static final int MENU_ARRANGE_GROUP = 1;
	private static final int MENU_SORT_GROUP = 2;
	private static final int MENU_REFRESH_GROUP = 3;
	private static final int MENU_INFO_GROUP = 4;
	private static final int MENU_SETTINGS_GROUP = 5;
	private static final int MENU_HOME_GROUP = 6;
	private static final int MENU_CSS_GROUP = 7;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {				
		// There is no options menu while picking a list for another screen.
		if (isFromAddIngredientsScreen || isFromEditListItemsScreen || isFromStoresDetailsScreen) {
			return false;
		}

  	  		mSwipeRefreshLayout.setRefreshing(false);
			menu.clear();
			
			populateMenu(menu);

			return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	public boolean applyMenuChoice(MenuItem item) {
		
		switch (item.getItemId()) {
	        case MENU_ADD_GROUP: {
	    		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
		        	showListDetailsScreen(null);
		    	} else {
		    		openGoldMembershipPopup(getResources().getString(R.string.maximumNumberOfListsPopup));
		    	}
	        	
	            return true;
	        }
	        case MENU_ARRANGE_GROUP: {
	    		FlurryAgent.onEvent("EDIT_MODE_LOL_SCREEN");
	            showEditState();
	            return true;
	        }
			case MENU_SORT_GROUP: {
	    		if (SettingsDal.getIsGrandfathered1OrPremiumCareUser()) {
		    		FlurryAgent.onEvent("SORT_LISTS_LOL_SCREEN");
		            showSortSettingsScreen();
		    	} else {
					openGoldMembershipPopup(getResources().getString(R.string.selectListsSortingPopup));
		    	}
	    		
	            return true;
			}
			case MENU_REFRESH_GROUP: {
	    		FlurryAgent.onEvent("SYNC_LISTS_LOL_SCREEN");
	            syncAllLists();
	            return true;
			}
			case MENU_INFO_GROUP: {
				FlurryAgent.onEvent("INFO_FROM_LOL_SCREEN");
	            showInfo();
	            return true;
			}
			case MENU_SETTINGS_GROUP: {
	            showSettingsScreen();
	            return true;
			}
			case MENU_HOME_GROUP: {
	            showHomeScreen();
	            return true;
			}
			case MENU_CSS_GROUP: {
				FlurryAgent.onEvent("CCS_FROM_LOL_SCREEN");
				Intent intent = new Intent();
				intent.setClass(ListScreen.this, ContactSupportMockActivity.class);
				startActivity(intent);
	            return true;
			}

		}
		
		return false;
	}
	
	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		
		if ((isFromAddIngredientsScreen && isFromEditListItemsScreen) == false || isFromStoresDetailsScreen) {
			MenuItem addMenuItem = menu.add(MENU_ADD_GROUP, MENU_ADD_GROUP, MENU_ADD_GROUP, getResources().getString(R.string.menuItemAdd));
			addMenuItem.setAlphabeticShortcut('a');
			addMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_add));
		}

		MenuItem arrangeMenuItem = menu.add(MENU_ARRANGE_GROUP, MENU_ARRANGE_GROUP, MENU_ARRANGE_GROUP, getResources().getString(R.string.menuItemRearrange));
		Drawable arrangeMenuItemDrawable = this.getResources().getDrawable(R.drawable.menu_edit);
		
		readSortOption();
		// Outside manual order the item stays listed but disabled, and its icon and title are
		// greyed.
		if (sortOption == 3) {
			arrangeMenuItem.setEnabled(true);
		} else {
			// mutate() gives this menu item its own drawable state, so the grey filter doesn't
			// tint other users of the same icon resource.
			arrangeMenuItemDrawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			arrangeMenuItem.setEnabled(false);

			SpannableString record = new SpannableString(getResources().getString(R.string.menuItemRearrange));
			record.setSpan(new ForegroundColorSpan(Color.GRAY), 0, record.length(), 0);
			arrangeMenuItem.setTitle(record);
		}
		arrangeMenuItem.setIcon(arrangeMenuItemDrawable);

		MenuItem sortMenuItem = menu.add(MENU_SORT_GROUP, MENU_SORT_GROUP, MENU_SORT_GROUP, getResources().getString(R.string.menuItemSortLists));
		sortMenuItem.setAlphabeticShortcut('t');
		sortMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_sort_list));

		MenuItem refreshMenuItem = menu.add(MENU_REFRESH_GROUP, MENU_REFRESH_GROUP, MENU_REFRESH_GROUP, getResources().getString(R.string.menuItemRefresh));
		refreshMenuItem.setAlphabeticShortcut('r');
		refreshMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_refresh));
		
		MenuItem InfoMenuItem = menu.add(MENU_INFO_GROUP, MENU_INFO_GROUP, MENU_INFO_GROUP, getResources().getString(R.string.menuItemInfo));
		InfoMenuItem.setAlphabeticShortcut('i');
		InfoMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_info));
		
		MenuItem settingsMenuItem = menu.add(MENU_SETTINGS_GROUP, MENU_SETTINGS_GROUP, MENU_SETTINGS_GROUP, getResources().getString(R.string.menuItemSettings));
		settingsMenuItem.setAlphabeticShortcut('s');
		settingsMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_settings));
		
		MenuItem homeMenuItem = menu.add(MENU_HOME_GROUP, MENU_HOME_GROUP, MENU_HOME_GROUP, getResources().getString(R.string.menuItemHome));
		homeMenuItem.setAlphabeticShortcut('o'); // On -> Home
        homeMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_home));

		MenuItem cssMenuItem = menu.add(MENU_CSS_GROUP, MENU_CSS_GROUP, MENU_CSS_GROUP, getResources().getString(R.string.menuItemCss));
		cssMenuItem.setAlphabeticShortcut('c');
        cssMenuItem.setIcon(this.getResources().getDrawable(R.drawable.menu_ccs));
	}
	
	private void showInfo() {
		if (this.isFinishing()) return;
		String msg = getResources().getString(R.string.helpListScreen);
		InfoPopupManager info = new InfoPopupManager();
		info.popupInit(this, 1, msg);
		info.popupShow();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The context menu is used only on the list view and not in rearrange mode. Items 0, 1 and
		// 2 map to show, edit and delete in onContextItemSelected.
		if (v.getId() == getListView().getId()
		&& this.currentState != STATE_EDIT) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			ListObj list = listAdapter.getItem(info.position);
			
			if (list == null) {
				return;
			}
				
		    if ((isFromAddIngredientsScreen == false) && 
		    	(isFromStoresDetailsScreen == false) && (isFromEditListItemsScreen == false)) {
			    menu.setHeaderTitle(list.getName());
			    // The third item uses order 3, so it stays last after the first two.
			    menu.add(0, 0, 0, getResources().getString(R.string.menuShowListItems));
			    menu.add(0, 1, 1, getResources().getString(R.string.menuEditList));
			    menu.add(0, 2, 3, getResources().getString(R.string.menuDeleteList));
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    int menuItemIndex = item.getItemId();
	    ListObj list = listAdapter.getItem(info.position);

		// The click is consumed even when the row no longer exists.
		if (list == null) {
			return true;
		}
		
	    if (menuItemIndex == 0) {
	    showListItemsScreen(list,false,false,false);
	    } else if (menuItemIndex == 1) {
	    	showListDetailsScreen(list);
	    } else if (menuItemIndex == 2) {
	    	deleteListConfirnationDialog(list);
	    }

	    return true;
	}
	
	ShareListPopupListener shareListPopupListener = new ShareListPopupListener() {
		@Override
		public void shareList() {
			FlurryAgent.onEvent("SHARE_LIST_WITH_OTHER_USER");

			prepareForShare(SHARE_LIST_OPTION);
		}
		@Override
		public void manageList() {
			FlurryAgent.onEvent("MANAGE_SHARED_LIST");

			prepareForShare(MANAGE_LIST_OPTION);
		}
		@Override
		public void emailList() {
			FlurryAgent.onEvent("SEND_LIST_BY_EMAIL");

			prepareForShare(EMAIL_LIST_OPTION);
		}
		@Override
		public void cancel() {
			FlurryAgent.onEvent("CANCEL_SHARE_LIST");

		}
	};
	
	@Override
	public void onRefresh() {
		int itemTransactionCount = TransactionUpdate2.getItemTransactionCount();
		// A pull-to-refresh sync starts only with a network and no pending item transactions. With
		// transactions pending, itemUpdate is set instead, so the items-updated broadcast stops
		// the spinner.
		if (ShopperUtilities.isNetworkAvailable(this) && itemTransactionCount == 0) {
			Synchronize.synchronizeAllLists(false);	
		}
		if (itemTransactionCount != 0) {
			itemUpdate = true;
		} else if (!ShopperUtilities.isNetworkAvailable(this)) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	private void showListPopup(ListObj selectedList) {
    	InfoPopupManager info = new InfoPopupManager();
    	info.initListPopup(this);
    	info.setListPopupListener(listPopupListener);
    	info.popupShow();
    	
    	// Stored after the popup is shown. The listener reads it only when an option is clicked.
    	this.selectedList = selectedList;
	}
	
	ListPopupListener listPopupListener = new ListPopupListener() {
		@Override
		public void sortList() {
			showListItemsScreen(selectedList,true,false,false);
		}
		@Override
		public void shareList() {
			// Posted so the share popup opens after this popup callback has returned.
			findViewById(R.id.lolLayout).post(new Runnable() {
				public void run() {
					showShareListPopup(selectedList);
				};
			});
		}
		@Override
		public void editList() {
			showListItemsScreen(selectedList,false,false,true);
		}
		@Override
		public void settingsList() {
			showListDetailsScreen(selectedList);
		}
		@Override
		public void listBadge() {
		}
	};


	private void listBadgeProcessing() {
		boolean isTempAccount = UserInfoDal.isTempAccount();

		if ( isTempAccount ) {
			showSelectionLoginScreen(true);
		} else {
			
			boolean isSubscribedAccount = SettingsDal.getIsSubscribedUser();
			
			if ( isSubscribedAccount ) {
				openInAPPControlScreen();
			} else {
				openGoldMembershipPopup(null);
			}
		}
	}

	private void openInAPPControlScreen() {
		try {
			Intent inAPPIntent = new Intent();
			inAPPIntent.setClass(this, InAppSettingsScreen.class);
			startActivity(inAPPIntent);
		} catch (Exception e) {
			Logger.log("ListScreen.openInAPPControlScreen Error: " + e.getMessage(), 1);
		}
	}
	
	@Override
	protected void dispatchGoldSourceFlurryEvent() {
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_LOL_SCREEN");
	}

	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
	}
	
	private void startTargetedAds() {
		
		PDNAdStyle currentAdStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOL);
		DefaultAdsType adsType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOL, currentAdStyle);
		
		PDNAdKeyword[] keywords = getAdKeywordsFromItems();
		
		// Only the big and small banner types start ads; every other type shows nothing.
		switch(adsType) {
			case AdsTypeBigBanner : startBannerAds(keywords, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge);break;
			case AdsTypeSmallBanner : startBannerAds(keywords, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall);break;
			default:{}
		}
	}
	
	/**
	 * Returns an empty array, not null, when there is no current list.
	 */
	private PDNAdKeyword[] getAdKeywordsFromItems() {
		PDNAdKeyword[] emptyKeywords = new PDNAdKeyword[0];

		ListObj currentList = DB2Dal.getCurrentList();
		if ( currentList == null ) {
			return emptyKeywords;
		}
		
		return currentList.getAdKeywordsFromItems();
	}
	
	private void startBannerAds(PDNAdKeyword[] keywords, PDNAdGraphicalSizeType bannerSize) {
		int orientation = getResources().getConfiguration().orientation;
		
		// Banners start only in portrait orientation.
		if(orientation != Configuration.ORIENTATION_PORTRAIT) return;
		
		if (isAdsAvailable() == false) {
			return;
		}
	}
	
	/**
	 * Ads apply to non-subscribers, and to subscribers only when list screen ads are allowed.
	 */
	private boolean isAdsAvailable() {
		final boolean isSubscribedUser = SettingsDal.getIsSubscribedUser();
		// List Screen
		return (isSubscribedUser == false || SettingsDal.getIsAllowedListScreenAds());
	}
   
}
