package com.VelleLin.Shopper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.RefreshDialog;
import com.VelleLin.Shopper.ui.SettingsScreen;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.SwipeDetector;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.ui.PDNAdView;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.ValsaRel.common.synchronization.Synchronize;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener
{
	public static ListItemsScreen instance;

	private boolean inListEntry = false;
	private boolean inListEntryScanner = false;
	private boolean inListEntryVoice = false;

	private boolean selectAll = false;
	private boolean swipeActivated;
	private SwipeDetector swipeDetector;
	private boolean isInEditMode = false;
	public static ListItemObj listEntryItem;
	private ListObj currentList;
	private Vector<ListItemObj> checkedItems = null;
	private ListItemsAdapter listAdapter = null;
	private int topBarLayerMarginEditMode = 95;
	private int topBarLayerMarginEditModeSelectAll = 115;
	private int topBarLayerMarginNonEditMode = 75;
	private boolean isForeground;
	private boolean isManualSort;
	public SwipeRefreshLayout mSwipeRefreshLayout = null;
	private PDNAdView adView = null;
	private boolean showCartCrossedOff = false;
	private long mLastClickTime = 0L;
	private ListItemObj openedListItem = null;


	@Override
    protected void onResume()
	{
		super.onResume();
		isForeground = true;
		// Resetting the last click time means the first tap after returning is never ignored as a
		// repeat.
		mLastClickTime = 0;
		updateStateOrder();
		Logger.log("ListItemsScreen.onResume 1 " + Utility.getTimeInReadableFormat(), 0);
		refreshDataSource();
		Logger.log("ListItemsScreen.onResume 2 " + Utility.getTimeInReadableFormat(), 0);
		setAdapter();
		Logger.log("ListItemsScreen.onResume 3 " + Utility.getTimeInReadableFormat(), 0);

		refreshListAndAdsData();
		Logger.log("ListItemsScreen.onResume 4 " + Utility.getTimeInReadableFormat(), 0);
		updateCartLabel();
		Logger.log("ListItemsScreen.onResume 5 " + Utility.getTimeInReadableFormat(), 0);
		updateRecipeIcon();
		Logger.log("ListItemsScreen.onResume 6 " + Utility.getTimeInReadableFormat(), 0);
		
	    // The saved scroll position is restored only when no item entry is pending.
	    if (listEntryItem == null)
        {
            Parcelable listState = this.getListStatus();
            if (listState != null)
            {
                getListView().onRestoreInstanceState(listState);
                Logger.log("ListItemsScreen.onResume 7 " + Utility.getTimeInReadableFormat(), 0);
            }
        }

		PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
		Logger.log("ListItemsScreen.onResume 8 " + Utility.getTimeInReadableFormat(), 0);

		DefaultAdsType adsType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adStyle);

        if (adsType == DefaultAdsType.AdsTypeSmallBanner || adsType == DefaultAdsType.AdsTypeBigBanner)
        {
            // A new banner is created only when none exists. hideAds sets adView to null, so the
            // next resume builds a fresh one.
            if (adView == null)
            {
                PDNAdGraphicalSizeType adSize = null;
                if (adsType == DefaultAdsType.AdsTypeSmallBanner)
                {
                    adSize = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall;
                }
                else if (adsType == DefaultAdsType.AdsTypeBigBanner)
                {
                    adSize = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge;
                }

                startBannerAds(getAdKeywordsFromItems(true), adSize);
                Logger.log("ListItemsScreen.onResume 9 " + Utility.getTimeInReadableFormat(), 0);
            }
        }
        // Cleared on every resume, so an item opened before leaving the screen is not treated as
        // still open.
        this.openedListItem = null;

        if (adView != null)
        {
            adView.show();
        }
        
        // Paired with stopUpdateTimer in onPause, so the timer runs only while the screen is in
        // the foreground.
        this.startUpdateTimer();
	}

	private void insertNewItems(ArrayList<ListItemObj> listArray)
	{
		// Null entries are skipped for insertion. The list update event still fires once for every
		// element, including null ones.
		for (int i = 0; i < listArray.size(); i++)
		{
			ListItemObj listItem = listArray.get(i);
			if (listItem != null)
			{
				listItem.setListID(currentList.getID());
				try
				{
					DB2Dal.insertListItem(listItem, true);
				}
				catch (NonGoldException e)
				{
					e.printStackTrace();
				}

				// The add action is sent only for users who are not subscribed.
				if (!SettingsDal.getIsSubscribedUser())
				{
					sendUserActionAddInList(ProductCatalogDal.findItemByID(listItem.getProductCatalogID()), listItem, null);
				}
			}
			ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), ListItemsScreen.this);
		}
	}

	private void setCurrentList()
	{
		// Failures are ignored, and the event below fires even if the list was not stored.
		try
		{
			DB2Dal.setCurrentList(currentList);
			SettingsDal.setCurrentListID(currentList.getID());
		}
		catch (Exception e)
		{
		}
		
		ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, ListItemsScreen.this);
	}

	private void setEmptyView()
	{
		getListView().setEmptyView(findViewById(R.id.EmptyBucketLayout));
	}

	public static ListItemsScreen getInstance()
	{
		return instance;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.log("ListItemsScreen.onStart 1 " + Utility.getTimeInReadableFormat(), 0);
		updateTotalPrices();
		Logger.log("ListItemsScreen.onStart 2 " + Utility.getTimeInReadableFormat(), 0);
		updateLayout();
		Logger.log("ListItemsScreen.onStart 3 " + Utility.getTimeInReadableFormat(), 0);
		// Resets all list-entry flags each time the screen starts, so no entry mode carries over.
		updateinListEntryFlags();
		Logger.log("ListItemsScreen.onStart 4 " + Utility.getTimeInReadableFormat(), 0);
		setShowItemsCrossed();
		Logger.log("ListItemsScreen.onStart 5 " + Utility.getTimeInReadableFormat(), 0);
		// This session is ended in onStop, which keeps each start paired with an end.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_CURRENT_LIST");

	}

	@Override
    protected void onPause()
	{
		super.onPause();
		isForeground = false;
		if (adView != null){
			adView.hide();
		}
		stopUpdateTimer();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy()
	{
		// Each group is wrapped separately, so a failure while stopping the timer still lets ad
		// cancellation, receiver cleanup and the update event run.
		try
		{
			stopUpdateTimer();
		}
		catch (Exception e)
		{
			Logger.log("ERROR ListItemsScreen.onDestroy : " + e.getMessage(), 1);
		}

		try
		{
			cancelItemTargetedAdUnitInfoArrayServiceCall();
			destroyReciver();
			sendUpdateListEvent();
		}
		catch (Exception e)
		{
			Logger.log("ERROR ListItemsScreen.onDestroy : " + e.getMessage(), 1);
		}
		Map<String,String> parameters = new HashMap<String,String>();
		// The landscape count gathered in onConfigurationChanged is reported once, when the screen
		// is destroyed.
		parameters.put("Number Of Landscape Orientation", Integer.toString(numOfLandscapeScreen));
		FlurryAgent.onEvent ("LOI_SCREEN", parameters);
		super.onDestroy();
		// Cleared after super.onDestroy, so getInstance returns null from here on.
		instance = null;
		this.hideProgressDialog();
	}

	private void setShowItemsCrossed()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		showCartCrossedOff = settings.getBoolean("showCardsCrossed", true);
	}

	private void updateinListEntryFlags()
	{
		inListEntry = false;
		inListEntryScanner = false;
		inListEntryVoice = false;
	}

	private void sendUpdateListEvent()
	{
		if (currentList != null)
		{
			ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), ListItemsScreen.this);
		}
	}

	private void syncListWithServer()
	{
		// New lists are never synced from here, and existing lists sync only when their sync time
		// has come.
		if (!currentList.isNewList())
		{
			if (currentList.isTimeForSync())
			{
				Synchronize.synchronizeList(currentList, false);
			}
		}
	}

	private void updateCartLabel()
	{
		Button btnCart = (Button) findViewById(R.id.CartButton);
		int itemsInCart = 0;
		if (currentList != null)
		{
			itemsInCart = currentList.getCheckedItemsCount();
		}
		String sCount = Integer.toString(itemsInCart);
		Drawable d;
		// An empty cart shows the empty icon with no count. More than 99 items shows "+" so the
		// label stays short.
		if (itemsInCart == 0)
		{
			d = getResources().getDrawable(R.drawable.cart_empty);
			sCount = "";
		}
		else if (itemsInCart > 99)
		{
			d = getResources().getDrawable(R.drawable.cart_full);
			sCount = "+";
		}
		else
		{
			d = getResources().getDrawable(R.drawable.cart_full);
		}
		btnCart.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		btnCart.setText(getResources().getString(R.string.cartButton));
		((TextView) findViewById(R.id.ItemCount)).setText(" " + sCount);
	}

	private void updateRecipeIcon()
	{
		String lastRecipeUrl = SettingsDal.getLastRecipeUrl();
		if (lastRecipeUrl != null && lastRecipeUrl.length() > 0)
		{
			Button btnRecipe = (Button) findViewById(R.id.RecipesButton);
			Drawable d = getResources().getDrawable(R.drawable.selector_last_recipe);
			btnRecipe.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}
	}

	private void RunAnimation()
	{
		Animation a = AnimationUtils.loadAnimation(this, R.anim.scale);
		a.reset();
		TextView itemCount = (TextView) findViewById(R.id.ItemCount);
		itemCount.clearAnimation();
		itemCount.startAnimation(a);
	}

	private void getSortingDialog()
	{
		String[] listPresentationWord = getResources().getStringArray(R.array.listPresentationWord);
		int initial = 0;
		if (this.currentList != null)
		{
			initial = this.currentList.getLastItemsInListOrder();
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setSingleChoiceItems(listPresentationWord, initial, null).setCancelable(true).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				ListView lv = ((AlertDialog) dialog).getListView();
				// The new order is saved before the refresh steps below run.
				currentList.setItemsSortOrder(lv.getCheckedItemPosition());
				DB2Dal.updateListItemsSortDirect(currentList);
				boolean switchToEditMode = false;
				// Choice position 2 switches the list to manual ordering. That mode needs edit
				// mode, so it is turned on here if it is not already active.
				if (lv.getCheckedItemPosition() == 2)
				{
					if (!isInEditMode)
					{
						FlurryAgent.onEvent("SWITCH_TO_EDIT_MODE_LOI");
						switchToEditMode = true;
						selectAll = false;
						swipeActivated = false;
						setEditMode();
					}
					isManualSort = true;
				}
				// A failed dismiss is only reported to analytics, and the list is still rebuilt
				// below.
				try
				{
					dialog.dismiss();
				} catch (Exception e)
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("Name", "PopupCrash");
					parameters.put("id", "56");
					parameters.put("Error", e.getLocalizedMessage());

					FlurryAgent.onEvent("CRASH_BACK_TRACE", parameters);
				}

				// setEditMode already calls updateLayout, so it is skipped here to avoid laying
				// out twice.
				if (!switchToEditMode)
				{
					updateLayout();
				}
				updateStateOrder();
				refreshDataSource();
				setAdapter();
				listAdapter.notifyDataSetChanged();
				refreshListAndAdsData();
			}

		});
		dlg.show();
	}



	private void setLabelText()
	{
		if (currentList != null)
		{
			Resources resources = getResources();
			TextView tv = (TextView) findViewById(R.id.TopTextInfo);
			// The suffix is empty when no items are left unchecked; otherwise it reads " - N".
			String itemsLeftBought = (currentList.getUncheckedCnt() == 0 ? "" : " - " + String.valueOf(currentList.getUncheckedCnt()));
			// The side margins depend on the mode. They are 75dp outside edit mode, 95dp in edit
			// mode and 115dp with select-all. Values are converted to pixels, so 95dp at density
			// 2.0 gives 190px.
			float margin = 0;
			if (isInEditMode)
			{
				margin = selectAll ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginEditModeSelectAll, resources.getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginEditMode, resources.getDisplayMetrics());
				tv.setText(getResources().getString(R.string.editList) + " " + currentList.getName() + itemsLeftBought);
			}
			else
			{
				margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginNonEditMode, resources.getDisplayMetrics());
				tv.setText(currentList.getName() + itemsLeftBought);
			}

			LinearLayout llListInfo = (LinearLayout) findViewById(R.id.llListInfo);
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			vp.setMargins((int) margin, 0, (int) margin, 0);
			vp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vp.addRule(RelativeLayout.CENTER_VERTICAL);
			llListInfo.setLayoutParams(vp);

			ShopLocalStore store = currentList.getStore();

			if (store != null)
			{
				String storeText = "";
				// The default store shows a prompt to pick a store. Other stores show the retailer
				// name, or the store name when the retailer name is empty.
				if (store.isDefaultStore())
				{
					storeText = getResources().getString(R.string.tapHereToSetStore);
				}
				else
				{
					storeText = store.getRetailerName();
					if (storeText == null || storeText.equals("") || storeText.length() == 0)
					{
						storeText = store.getStoreName();
					}
				}
				TextView tvStoreName = ((TextView) findViewById(R.id.StoreInfo));
				tvStoreName.setText(storeText);
				((TextView) findViewById(R.id.StoreInfo)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.StoreInfo)).setVisibility(View.VISIBLE);
			}

			if (tv != null)
			{
				tv.invalidate();
				tv.requestLayout();
			}
		}
	}

	private int numOfLandscapeScreen = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
        
		// Ads are torn down on every configuration change. They are started again only in
		// portrait, and each switch to landscape is counted.
		setLabelText();
		hideAds();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numOfLandscapeScreen++;
		} else { 
			startTargetedAds();
		}
	}

	private void hideAds() {
        PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
        DefaultAdsType adsType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adStyle);

        // Acts only for banner ad types. cleanup and the null reset let onResume create a new
        // view.
        if (adsType == DefaultAdsType.AdsTypeSmallBanner || adsType == DefaultAdsType.AdsTypeBigBanner){
			if (adView != null) {
				adView.hide();
				adView.cleanup();
				adView = null;
			}
        }
	}

	// Once laid out and ellipsized, cuts the text to maxLine lines and appends expandText
	public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText)
	{

		// The original full text is stored in the tag only on the first call, so later calls
		// cannot overwrite it with already shortened text.
		if (tv.getTag() == null)
		{
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{

				Layout layout = tv.getLayout();
				if (layout != null)
				{
					int lines = layout.getLineCount();
					if (lines > 0)
					{
						// If the last line is not ellipsized, the listener returns and stays
						// registered, so it is checked again on the next layout pass.
						if (layout.getEllipsisCount(lines - 1) <= 0)
						{
							return;
						}
					}
				}

				// The listener is removed before setText, so the new, shorter text does not start
				// another round of this handler.
				tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// A maxLine of zero or less is treated as a one-line limit and cuts at the end of
				// the first line.
				if (maxLine <= 0)
				{
					int lineEndIndex = tv.getLayout().getLineEnd(0);
					String ellipsisText = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					// Keeps the characters before the ellipsis and drops one more to make room for
					// expandText. For example, a line end of 40 with an 8-character ellipsis span
					// keeps the first 31 characters (40 - 8 - 1).
					String text = tv.getText().subSequence(0, lineEndIndex - ellipsisText.length() - 1) + expandText;
					tv.setText(text);
				}
				else if (tv.getLineCount() >= maxLine)
				{
					int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					String ellipsisText = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					String text = tv.getText().subSequence(0, lineEndIndex - ellipsisText.length() - 1) + expandText;
					tv.setText(text);

				}

			}
		});
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Stops any running pull-to-refresh spinner whenever the menu is built.
		mSwipeRefreshLayout.setRefreshing(false);
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		return applyMenuChoice(item) || super.onContextItemSelected(item);
	}

	public boolean applyMenuChoice(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 4:
				FlurryAgent.onEvent("BACK_TO_HOME_SCRREN_FROM_OPTIONS_MENU_LOI");
				showHomeScreen();
				return true;
			case 0:
				FlurryAgent.onEvent("SETTINS_SCREEN_FROM_LOI_SCREEN");
				showSettingsScreen();
				return true;
			case 1:
				FlurryAgent.onEvent("SWITCH_TO_EDIT_MODE_LOI");
				setEditMode();
				return true;
			case 2:
				// Sorting is available only to grandfathered or premium users. Others see the
				// membership prompt instead.
				if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
				{
					FlurryAgent.onEvent("GET_SORT_DIALOG_EDIT_MODE_LOI");
					getSortingDialog();
				}
				else
				{
					String subscribedMsg = getResources().getString(R.string.listLOISortingSelectionPopup);
					openGoldMembershipPopup(subscribedMsg);
				}
				return true;
			case 3:
				FlurryAgent.onEvent("SYNC_LIST_FROM_OPTIONS_MENU_LOI");
				RefreshDialog refreshDlg = new RefreshDialog(this, currentList);
				refreshDlg.show();
				return true;
			case 5:
				FlurryAgent.onEvent("CCS_FROM_LOI_SCREEN");
				Intent ccsIntent = new Intent();
				ccsIntent.setClass(this, ContactSupportMockActivity.class);
				startActivity(ccsIntent);
				return true;
			case 6:
				FlurryAgent.onEvent("INFO_FROM_LOI_SCREEN");
				showInfo(getResources().getString(R.string.info_list_item_screen));
				return true;
		}
		return false;
	}

	private void setEditMode()
	{

		// Move mode is set even when edit mode is already active. The state changes below are
		// applied only once per entry into edit mode.
		swipeDetector.setMoveItemsMode(true);
		if (isInEditMode)
			return;
		isInEditMode = true;
		// Each entry into edit mode starts with an empty selection.
		checkedItems = new Vector<ListItemObj>();
		removeHiddenItems();
		hideAds();
		listAdapter.notifyDataSetChanged();
		updateLayout();
	}


	private void showSettingsScreen()
	{
		try
		{
			Intent i = new Intent();
			i.setClass(this, SettingsScreen.class);
			startActivity(i);
		}
		catch (Exception e)
		{
			Logger.log("ListItemsScreen.showSettingsScreen() error: " + e.getMessage(), 1);
		}
	}

	private void showHomeScreen(){
		try {
			Intent i = new Intent();
			i.setClass(this, HomeScreen.class);
			// CLEAR_TOP brings an existing home screen to the front and finishes the activities
			// above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
