/*
 * Hosts three tabs (history, frequent, favorites), each an embedded FavoriteTab activity, and
 * holds the item lists behind them. When attached to its window it either shows a one-time info
 * popup or starts a background checkmark-history request. The popup's sync callback and the
 * request's failure both go through the hRefresh handler. A successful request fills the history
 * and frequent vectors, rebuilds favorites from the local catalog and marks history as loaded, and
 * the public getters expose the results. The selected tab index is saved on pause and restored
 * when the tabs are created, and the request is stopped on destroy.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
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

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupSyncFavoritesListener;
import com.VelleLin.Shopper.managers.DontSleepManagerTabActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetCheckmarkHistoryThread;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FavoriteScreen extends DontSleepManagerTabActivity
{
	/**
	 * Tab indices in the order createTabs adds the tabs; they are also the valid range for the
	 * saved tab setting.
	 */
	protected final int TAB_HISTORY = 0;
	protected final int TAB_FREQUENT = 1;
	protected final int TAB_FAVORITES = 2;

	private GetCheckmarkHistoryThread getCheckmarkHistoryThread = null;
	private ProgressDialog progressDialog = null;
	
	private Handler uiHandler;

	/**
	 * These stay null until the history request succeeds, except favorites, which
	 * getItemFavoriteList rebuilds on each call.
	 */
	protected Vector<ItemInfo> itemHistoryList = null;
	protected Vector<ItemInfo> itemFrequentList = null;
	protected Vector<ItemInfo> itemFavoriteList = null;
	
	private boolean isHistoryLoad = false;
	private boolean isActive = false;
				
    View.OnClickListener backListener = new View.OnClickListener() 
    {											    			  
		@Override
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			
			FavoriteScreen.this.finish();
		}
	};	
	
    /**
     * Opens the options menu of the activity embedded in the current tab, found through the tab's
     * tag, rather than this host's own menu.
     */
    View.OnClickListener contextMenuListener = new View.OnClickListener() 
    {											    			  
		@Override
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_REMINDERS_SCREEN");
						
			TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
			String tag = tabHost.getCurrentTabTag();
			Activity activity = getLocalActivityManager().getActivity(tag);
			activity.openOptionsMenu();
		}
	};		

	/**
	 * Called by the info popup; it posts msgSyncReminders so the sync is started from the
	 * handler's thread.
	 */
	PopupSyncFavoritesListener popupSyncRemindersListener = new PopupSyncFavoritesListener()
	{

		@Override
		public void syncFavorites() 
		{
			hRefresh.sendEmptyMessage(msgSyncReminders);
		}
		
	};		
		
	InvokeListener getCheckMarksInvokeListener = new InvokeListener()
    {
		// Stores both server lists, refreshes favorites, sets isHistoryLoad and closes the
		// progress dialog; any exception, such as a result of another type failing the cast, is
		// only logged and can leave the dialog open.
		public void onCallSuccess(long messageId, Object callbackObject)
        {
            try
            {
                HistoryItemInfo hii = (HistoryItemInfo)callbackObject;

                itemHistoryList = hii.getHistoryItemsVector();
                itemFrequentList = hii.getMfuItemsVector();
                                
                loadFavorites();
                
                ShopperApplicationManager.FireApplicationManager(-2527284134689622238L, 0, 0, null, null);                
                
                isHistoryLoad = true;
                                
                hideProgressDialog();
            }
            catch (Exception e)
            {
            	Logger.log("ReminderScreen.getCheckMarksInvokeListener() error " + e.getMessage(), 1);
            }
        }

        @Override
        public void onCallNotSuccess(long messageId, String message) 
        {
        	// The failure is handed to hRefresh, which hides the progress dialog and shows the
        	// connection error.
        	hRefresh.sendEmptyMessage(msgShowErrorDialog);
        }

        @Override
        public void onCancel() 
        {
        }
    };	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.favorite_screen);
		
		// uiHandler is later passed to the info popup in showInfoAlert.
		uiHandler = new Handler();

	    createTabs();
	    
	    setLabelText();	    
	    
	    configureUI();
	    
	    registerListeners();
	}

	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		// The network sync starts here only when no info popup is needed; otherwise it waits for
		// the popup's sync callback.
		boolean isShowInfoMessage = showInfoAlert();
		
		if(!isShowInfoMessage)
		{
			syncReminders();
		}		
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();
		
		isActive = true;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Flurry sessions follow onStart and onStop, so each visible period counts as one session.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());	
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
        
        // Interrupts any running request and closes the progress dialog as the screen goes away.
        stopReminders();
    }
    
    protected void createTabs()
    {
    	Resources res = getResources();
    	
    	TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        TabHost.TabSpec historySpec;
        TabHost.TabSpec frequentSpec;
        TabHost.TabSpec favoritesSpec;
        Intent intent;  // Reusable Intent for each tab

        // All three tabs run FavoriteTab; the three intents differ only in which boolean extra
        // (history, frequent or favorites) is set.
        intent = new Intent().setClass(this, FavoriteTab.class);    
        Bundle b = new Bundle();
        b.putBoolean("history", true);
        intent.putExtras(b);
        historySpec = tabHost.newTabSpec("History").setIndicator(createTabView(res.getString(R.string.reminders_tab_history))).setContent(intent);

        intent = new Intent().setClass(this, FavoriteTab.class);    
        b = new Bundle();
        b.putBoolean("frequent", true);
        intent.putExtras(b);
        frequentSpec = tabHost.newTabSpec("Frequent").setIndicator(createTabView(res.getString(R.string.reminders_tab_frequent))).setContent(intent);

        intent = new Intent().setClass(this, FavoriteTab.class);        
        b = new Bundle();
        b.putBoolean("favorites", true);
        intent.putExtras(b);        
        favoritesSpec = tabHost.newTabSpec("Favorites").setIndicator(createTabView(res.getString(R.string.reminders_tab_favorites))).setContent(intent);
        
        tabHost.addTab(historySpec);
        tabHost.addTab(frequentSpec);
        tabHost.addTab(favoritesSpec);
        
        // Restores the tab saved in onPause; any value outside 0 to 2, for example 5 or -1, falls
        // back to the history tab.
        int currentTab = SettingsDal.getFavoritesTab();
        if(currentTab != TAB_HISTORY && currentTab != TAB_FREQUENT && currentTab != TAB_FAVORITES)
        	tabHost.setCurrentTab(TAB_HISTORY);
        else
        	tabHost.setCurrentTab(currentTab);
    }
    
	protected View createTabView(String title)
	{
		Resources res = getResources();
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.tab_favorite, null);

		TextView tabTitle = (TextView)view.findViewById(R.id.tabTitle);
		tabTitle.setDuplicateParentStateEnabled(true);
		tabTitle.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
		tabTitle.setText(title);
		
		ImageView tabIcon = (ImageView)view.findViewById(R.id.tabIcon);
		StateListDrawable slDraw = new StateListDrawable();
		// The icon is chosen by matching the title against the same string resources that
		// createTabs passes, so each of its three tabs matches; any other title returns null and
		// no view.
		if(title.equals(res.getString(R.string.reminders_tab_history)))
		{
			// The selected state shows the tapped icon, and every other state shows the plain one.
			slDraw.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_hist_icon_tapped));
			slDraw.addState(new int[] {-android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_hist_icon));
			tabIcon.setImageDrawable(slDraw);
		}
		else if(title.equals(res.getString(R.string.reminders_tab_frequent)))
		{
			slDraw.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_freq_icon_tapped));
			slDraw.addState(new int[] {-android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_freq_icon));
			tabIcon.setImageDrawable(slDraw);
		}
		else if(title.equals(res.getString(R.string.reminders_tab_favorites)))
		{
			slDraw.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_fav_icon_tapped));
			slDraw.addState(new int[] {-android.R.attr.state_selected}, res.getDrawable(R.drawable.tab_fav_icon));
			tabIcon.setImageDrawable(slDraw);
		}
		else
		{
			return null;			
		}		
		
		return view;
	}    
    
	protected void setLabelText()
	{
		TextView topTextInfo = (TextView)findViewById(R.id.TopTextInfo); 
		topTextInfo.setText(getResources().getString(R.string.favorites_main_screen_label));
	}
	
	protected void configureUI()
	{
		Bundle b = getIntent().getExtras();	
	
		// getExtras must not be null here. A missing isFromHomeScreen key reads as false, which
		// hides BackButton and shows SimpleBackButton.
		if(!b.getBoolean("isFromHomeScreen"))
		{
			((ImageButton)findViewById(R.id.BackButton)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.SimpleBackButton)).setVisibility(View.VISIBLE);			
		}				
	}

	protected void registerListeners() 
	{	
		((ImageButton)findViewById(R.id.BackButton)).setOnClickListener(backListener);
		((ImageButton)findViewById(R.id.SimpleBackButton)).setOnClickListener(backListener);
		((ImageButton)findViewById(R.id.contextButton)).setOnClickListener(contextMenuListener);
	}
	
	protected void setStoreToList(long storeId)
	{
		try 
		{
			// Returns the chosen store id to the caller as RESULT_OK and closes the screen.
			Intent in = new Intent();
			in.putExtra("storeId", storeId);
			setResult(RESULT_OK, in);
			finish();
			
		}
		catch (Exception e) 
		{
			Logger.log("StoresScreen.setStoreToList() error " + e.getMessage(), 1);
		}
	}	
	
	@Override
	protected void onPause() 
	{	
		// Saves the current tab index for createTabs to restore next time.
		int currentTab = ((TabHost)findViewById(android.R.id.tabhost)).getCurrentTab();
		
		SettingsDal.setFavoritesTab(currentTab);	
		
		super.onPause();
		
		isActive = false;
	}
	
	private boolean showInfoAlert()
	{
		// Returns the setting itself, so when the screen is finishing the popup is skipped, yet
		// onAttachedToWindow still does not start a sync.
		boolean isNeedToShowMessage = SettingsDal.isShowFavoritesInfoNeed();				
		
		if(isNeedToShowMessage && !isFinishing())
		{
			InfoPopupManager popupManager = new InfoPopupManager();
			popupManager.popupInit(this, 6, getResources().getString(R.string.favoritesScreenInfoTitle), getResources().getString(R.string.favoritesScreenInfoMessage));
			// The popup receives uiHandler and the sync listener, whose callback later starts the
			// request through hRefresh.
			popupManager.setHandler(uiHandler);
			setPopupSyncRemindersListener(popupManager);
			popupManager.popupShow();
		}				
		
		return isNeedToShowMessage;
	}	
	
	private void setPopupSyncRemindersListener(InfoPopupManager popupManager)
	{
		popupManager.setPopupSyncFavoritesListener(popupSyncRemindersListener);
	}
	
	private void syncReminders()
	{
		try
        {			
			// A new thread is created on each call, and the field keeps only the latest one for
			// stopReminders to interrupt.
			getCheckmarkHistoryThread = new GetCheckmarkHistoryThread();
			getCheckmarkHistoryThread.invokeListenerFinished(getCheckMarksInvokeListener);
			getCheckmarkHistoryThread.start();
			
			// Reached only if creating and starting the thread did not throw; otherwise the error
			// is logged and no dialog appears.
			showProgressDialog(getResources().getString(R.string.messageRefreshingFavorites));			
        }
        catch (Exception e)
        {
        	Logger.log("StoreSearchScreen.getStoresFromService() error " + e.getMessage(), 1);
        }
	}
	
	private void stopReminders()
	{
		try
        {			
			if(getCheckmarkHistoryThread != null)
			{
				getCheckmarkHistoryThread.interrupt();
				// Hands the thread a null listener in place of getCheckMarksInvokeListener.
				getCheckmarkHistoryThread.invokeListenerFinished(null);			
			}
        }
        catch (Exception e)
        {
        	Logger.log("StoreSearchScreen.getStoresFromService() error " + e.getMessage(), 1);
        }	
        
        // Runs even when no thread exists or the calls above throw.
        hideProgressDialog();
	}	
	
    private void loadFavorites()
    {
    	itemFavoriteList = new Vector<ItemInfo>();
    	// Favorites come from the local catalog, not from the server result; each catalog item is
    	// wrapped in one ItemInfo.
    	for (ProductCatalogItem item : ProductCatalogDal.getFavoriteItems()) 
		{
			itemFavoriteList.add(new ItemInfo(item));
		}    		    			
    }
    
    private void showProgressDialog(String message)
    {
		progressDialog = ProgressDialog.show(this, "", message, true);
		// Back on the progress dialog stops the request and closes the whole screen; other keys
		// return false and keep their default handling.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyevent) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
                {
					stopReminders();    					
					
                    FavoriteScreen.this.finish();
                    
                    return true;
                }
                else
                {
                    return false;                   
                }						
			}
		});        	
    }
    
    private void hideProgressDialog()
    {    	
		// Does nothing when no dialog is open, and clearing the field lets repeated calls pass
		// through harmlessly.
		if(progressDialog != null)
    	{
    		progressDialog.cancel();    		
    	}    	
    	
    	progressDialog = null;
    }	
    
    /**
     * Message codes handled by hRefresh.
     */
    public final static int msgSyncReminders = 98;
    public final static int msgShowErrorDialog = 99;

	/**
	 * The handler is created together with the activity, so its messages run on the thread that
	 * built this screen.
	 */
	Handler hRefresh = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msgSyncReminders:
				syncReminders();
				break;
			case msgShowErrorDialog:
				hideProgressDialog();
				showMessageAlert(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
				break;
			}
		}
	};
	
	private void showMessageAlert(String message)
	{
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		
		TextView text = (TextView)dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView)dialog.findViewById(R.id.alert_dialog_title);
		text.setText(message);
		title.setText("");		
		
		// The view with id left_button is hidden, and right_button becomes the single OK button.
		Button rb = (Button)dialog.findViewById(R.id.left_button);
		Button lb = (Button)dialog.findViewById(R.id.right_button);	
		rb.setVisibility(View.GONE);
		lb.setText(getResources().getString(R.string.okButton));
		lb.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// OK reloads favorites from the local catalog even though the server request
				// failed.
				loadFavorites();
				
				try
				{			
					dialog.dismiss();
				}
				catch(Exception e)
				{
					// A dismiss failure is reported to Flurry with the error text instead of being
					// thrown.
					Map<String, String> logMap = new HashMap<String, String>();
					logMap.put("Name", "PopupCrash");
					logMap.put("id", "26");
					logMap.put("Error", e.getLocalizedMessage());
					FlurryAgent.onEvent("CRASH_BACK_TRACE", logMap);					
				}
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface diag, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{
					FavoriteScreen.this.finish();
					
					try
					{			
						diag.dismiss();
					}
					catch(Exception e)
					{
						Map<String, String> logMap = new HashMap<String, String>();
						logMap.put("Name", "PopupCrash");
						logMap.put("id", "26");
						logMap.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", logMap);					
					}
				}

				// Every key is consumed: Back finishes the screen and dismisses the dialog, and
				// other keys are ignored.
				return true;
			}
		});		
		
		dialog.show();
	}

	public Vector<ItemInfo> getItemHistoryList() 
	{
		return itemHistoryList;
	}

	public Vector<ItemInfo> getItemFrequentList() 
	{
		return itemFrequentList;
	}

	/**
	 * Unlike the other getters, this rebuilds the list from the catalog on each call, replacing
	 * the field set by loadFavorites.
	 */
	public Vector<ItemInfo> getItemFavoriteList() 
	{
		itemFavoriteList = new Vector<ItemInfo>();
		for(ProductCatalogItem i : ProductCatalogDal.getFavoriteItems())
		{
			itemFavoriteList.add(new ItemInfo(i));
		}
		
		return itemFavoriteList;
	}
	
	/**
	 * True only after a successful history response, and it is never set back to false.
	 */
	public boolean getIsHistoryLoad()
	{
		return isHistoryLoad;
	}
}
