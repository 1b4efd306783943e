package com.VelleLin.Shopper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.DynamicListItemsView;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.FavoriteScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.webservice.GetItemTargetedAdUnitInfoArrayServiceCall;
import com.VelleLin.pdn.PDNCameraResultManager;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.beans.enums.ButtonType;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.listeners.PDNCameraListener;
import com.VelleLin.pdn.ui.PDNCameraActivity;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.ItemTargetedAd;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * List screen that orders a list's items (alphabetical, aisle, manual or last modified) and keeps
 * unchecked items apart from checked (cart) items. Items in invisible aisles are pulled out and
 * stand for a single marker row.
 */
public class ListItemsScreen extends DontSleepManagerListActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private ItemTargetedAd itemTargetedAdList[] = null;
	private GetItemTargetedAdUnitInfoArrayServiceCall getItemTargetedAdUnitInfoArrayServiceCall;

	// 3 = aisle order
	private int currentOrder = 3;
	/**
	 * Set by every check or delete so that other code can tell the list changed on this screen.
	 */
	private boolean isDirty = false;
	private boolean isInEditMode = false;
	private ListObj currentList;
	private Vector listItemsDataSource = new Vector();
	private ListItemsAdapter listAdapter = null;
	private boolean isForeground;
	/**
	 * Set just before the search screen opens from the camera's right button, and cleared again
	 * when the membership popup is cancelled.
	 */
	private boolean inListEntryScanner = false;
	private int numOfHiddenItems;

	private Vector cartList = new Vector();
	private int numOfHiddenItemsCart;
	private int top = 0;
	
	/**
	 * Static so it survives screen changes. setAdapter scrolls to this item once and then clears
	 * it.
	 */
	public static ListItemObj listEntryItem;

	private PDNCameraResultManager cameraResultManager = null;
	private PDNTextAdUnitInfo[] textAds;
	private ArrayList<PDNAdUnit> targetedAds = new ArrayList<PDNAdUnit>();

	// Popup

	private InfoPopupManager checkItemPopup = null;


	@Override
	protected void goldMembershipPopupCancelled() {
		inListEntryScanner = false;
	}

	/**
	 * Removes the animated row only after the slide ends, so the row stays visible while it moves.
	 * The position is fixed when the listener is created, so it must still point at the same row
	 * when the animation ends.
	 */
	private class MyAnimationListener implements Animation.AnimationListener {

		private int position = 0;

		public MyAnimationListener(int position) {
			this.position = position;
		}

		public void onAnimationEnd(Animation animation) {
			// The row is removed before the flag is reset and the adapter is rebuilt, so the
			// rebuild never sees the old row.
			listAdapter.remove(position);
			animationStarted = false;
			hRefresh.sendEmptyMessage(99);
			setAdapter();
			listAdapter.notifyDataSetChanged();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Only grandfathered or premium-care users reach the camera. Everyone else gets the membership
	 * popup.
	 */
	private void showSnap2AddScreen() {

		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			reallyShowSnap2AddScreen();
		} else {
			String text = getResources().getString(
					R.string.automaticallyAddSnap2AddPopup);
			openGoldMembershipPopup(text);
		}
	}

	private void reallyShowSnap2AddScreen() {
		try {
			ListObj lis = DB2Dal.getCurrentList();
			Bundle bundle = new Bundle();

			PDNButton middleCameraBtn = new PDNButton();
			middleCameraBtn.setTextLine1(lis.getName());
			middleCameraBtn.setTextLine1Color(Color.WHITE);
			bundle.putSerializable("middle_camera_button",
					middleCameraBtn);

			PDNButton rightCameraBtn = new PDNButton();
			rightCameraBtn.setImageId(R.drawable.selector_search_scan);
			bundle.putSerializable("right_camera_button",
					rightCameraBtn);

			PDNButton middleTitleBtn = new PDNButton();
			middleTitleBtn.setTextLine1(lis.getName());
			middleTitleBtn.setTextLine1Color(Color.BLACK);
			bundle.putSerializable("middle_title_button",
					middleTitleBtn);

			Intent i = new Intent();
			i.setClass(this, PDNCameraActivity.class);
			i.putExtras(bundle);
			// Request code 20001 must match the finishActivity calls in the button handler, or
			// those calls will not close the camera.
			startActivityForResult(i, 20001);

			PDNCameraListener listener = new PDNCameraListener() {

				@Override
				public void onAddToList(PDNAddToListInfo addToListInfo) {
					if (addToListInfo != null) {
						DB2Dal.addItemToList(addToListInfo);

						// Every successful add by a user who is not subscribed can raise the
						// membership popup again, as long as the settings say it is still needed.
						if((!SettingsDal.getIsSubscribedUser()) && SettingsDal.isGoldMembershipInfoNeed()){
							String text = getResources().getString(
									R.string.goldMemebshipItemPhotoS2AText);
							openGoldMembershipPopup(text);
						}
					}
				}

				@Override
				public void onButtonClicked(ButtonType buttonType) {
					switch (buttonType) {
					case MIDDLE_CAMERA_BUTTON:
						finishActivity(20001);
						break;
					case RIGHT_CAMERA_BUTTON:
						finishActivity(20001);
						// The flag is set before showSearchScreen so that a cancelled membership
						// popup can reset it.
						inListEntryScanner = true;
						showSearchScreen();
						break;
					case MIDDLE_TITLE_BUTTON:
						finishActivity(20001);
						break;
					default:
						break;
					}
				}

			};
			// The listener is attached after the camera activity starts. It gets the add-to-list
			// and button events from that activity.
			cameraResultManager = new PDNCameraResultManager(this, listener);
			cameraResultManager.start();

		} catch (Exception ex) {
			Logger.log("ListItemsScreen.showSnap2AddScreen Exception"
					+ ex.getMessage(), 1);
		}
	}

	private void showFavoritesScreen() {

		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			reallyShowFavoritesScreen();
		} else {
			String text = getResources().getString(R.string.favoriteItemsPopup);
			openGoldMembershipPopup(text);
		}
	}

	private void reallyShowFavoritesScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_FAVORITES_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, FavoriteScreen.class);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromListItemsScreen", true);
			intent.putExtras(bundle);
			
			startActivity(intent);
		} catch (Exception ex) {
			Logger.log("SearchScreen.showRemindersScreen Exception" + ex.getMessage(), 1);
		}
	}

	private void showSelectionLoginScreen() {
		try {
			FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
			Intent intent = new Intent();
			intent.putExtra("GoToLogin", true);
			intent.setClass(this, LoginSelectionScreen.class);

			startActivity(intent);
		} catch (Exception ex) {
			Logger.log("Shopper.showRegisterScreen Exception"
					+ ex.getMessage(), 1);
		}
	} 


	/**
	 * Gives every list item a catalog row before ordering, because the ordering code looks each
	 * item up by its catalog ID. A missing row is rebuilt from the list item with -199
	 * placeholders. It gets a new ID when the item's ID is 0 and otherwise keeps the item's ID, so
	 * the two stay linked.
	 */
	private void refreshDataSource() {

		Vector listItems = currentList.getListItems();

		if (listItems == null) {
			return;
		}

		for (int i = 0; i < listItems.size(); i++) {
			ListItemObj listItem = (ListItemObj) listItems.elementAt(i);
			if (listItem == null) {
				continue;
			}
			ProductCatalogItem p = ProductCatalogDal.findItemByID(listItem
					.getProductCatalogID());

			if (p == null) {

				p = new ProductCatalogItem(
						false,
						listItem.getName(),
						-199L,
						listItem.getPrice(),
						listItem.getUPC(),
						listItem.getNote(),
						listItem.getBrandName(),
						-199,
						listItem.getUnitOfMeasure());

				if (listItem.getProductCatalogID() == 0){
					ProductCatalogDal.insertProductCatalogItem(p);
				}
				else{
					ProductCatalogDal.insertProductCatalogItem(p, listItem.getProductCatalogID());
				}
			}
		}

		refreshItemsOrder();

	}


	private Vector getDataSourceAisleCart(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return new Vector();
		}

		ShopLocalStore str = currentList.getStore();
		return currentList.getAisileOrderFromCart(str, listItemsForStr);

	}

	/**
	 * Rebuilds both the list rows and the cart rows from the visible items. checkForHiddenItems
	 * runs first because it resets the two hidden counts that the later steps read.
	 */
	private void refreshItemsOrder() {

		Vector<ListItemObj> listItemsForStr = checkForHiddenItems();

		// 2 = alphabetical, 3 = aisle, 0 = manual, 4 = last modified
		if (currentOrder == 2) {
			setDataSourceAlpabetical(listItemsForStr);
		} else if (currentOrder == 3) {
			setDataSourceAisle(listItemsForStr);
		} else if (currentOrder == 0) {
			setDataSourceManual(listItemsForStr);
		} else if (currentOrder == 4) {
			setDataLastModified(listItemsForStr);
		}

		// The cart vector returned here is replaced rather than copied. The header string always
		// goes at index 0, and the hidden-items string goes last only when there are hidden
		// checked items. When the cart is empty and nothing is hidden, the cart holds no rows at
		// all, not even the header.
		int addCartItemsInOrder = currentList.getCartItemsOrganisation();

		// 0 = cart in aisle order, 1 = cart alphabetically
		if (addCartItemsInOrder == 0) {

			Vector cartListAisle = getDataSourceAisleCart(listItemsForStr);
			if (cartListAisle.size() == 0 && numOfHiddenItemsCart == 0) {
				cartList.clear();
			} else {

				this.cartList = cartListAisle;
				cartList.add(0, "Cart header");

				if (numOfHiddenItemsCart > 0) {
					cartList.add("Cart hidden items");
				}
			}

		} else if (addCartItemsInOrder == 1) {

			Vector cartListAlpha = currentList
					.getAlphaOrderCart(listItemsForStr);

			if (cartListAlpha.size() == 0 && numOfHiddenItemsCart == 0) {
				cartList.clear();
			} else {
				this.cartList = cartListAlpha;
				cartList.add(0, "Cart header");

				if (numOfHiddenItemsCart > 0) {
					cartList.add("Cart hidden items");
				}
			}
		}

	}

	private void setDataSourceAisle(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		ShopLocalStore str = currentList.getStore();
		this.listItemsDataSource = currentList.getAisileOrderFromList(str,
				listItemsForStr);
		addHiddenItems();
	}

	private void setDataSourceAlpabetical(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList.getAlphaOrderList(listItemsForStr);
		addHiddenItems();
	}

	private void setDataSourceManual(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList.getManualOrder(listItemsForStr);
		addHiddenItems();

	}

	/**
	 * Adds at most one marker row. A String already in the last place means the marker is there.
	 * The marker is never added in edit mode.
	 */
	private void addHiddenItems() {

		// Append the hidden items row unless one is already at the end
		if (numOfHiddenItems > 0 && !isInEditMode) {
			if (this.listItemsDataSource != null) {
				if (this.listItemsDataSource.size() > 0) {
					Object last = this.listItemsDataSource
							.elementAt(this.listItemsDataSource.size() - 1);
					if ((last instanceof String)) {
						return;
					}
				}
			}

			this.listItemsDataSource.add("Hidden items");
		}


	}

	/**
	 * Drops the last row only when it is a String. This relies on marker rows being the only
	 * Strings in the data source.
	 */
	private void removeHiddenItems() {

		if (this.listItemsDataSource.isEmpty() == false) {
			if ((this.listItemsDataSource
					.elementAt(this.listItemsDataSource.size() - 1) instanceof String)) {
				this.listItemsDataSource
						.remove(this.listItemsDataSource.size() - 1);
			}
		}
	}

	private Vector<ProductCatalogItemOrder> getListOfOrder() {

		if (currentList == null || currentList.getStore() == null) {
			return new Vector<ProductCatalogItemOrder>();
		}

		return ProductCatalogOrderDal
				.getProductCatalogOrdersWithAllItems(currentList.getStore().getId());
	}

	/**
	 * Works on a clone so that removing hidden items leaves the list's own vector alone.
	 * Vector.clone copies only the references, so the items themselves are shared. Section rows
	 * and items with no root aisle are always kept. An item is hidden when its root aisle's order
	 * entry is invisible. Checked items count toward the cart, unchecked items toward the list.
	 * For example, 2 checked and 3 unchecked items in an invisible aisle give cart 2 and list 3.
	 */
	private Vector<ListItemObj> checkForHiddenItems() {

		Vector<ListItemObj> cloneItemsFromList = new Vector<ListItemObj>();
		cloneItemsFromList = (Vector<ListItemObj>) currentList.getListItems()
				.clone();

		Vector<ProductCatalogItemOrder> listWithOrder = getListOfOrder();

		Vector<ListItemObj> hiddenItems = new Vector<ListItemObj>();
		numOfHiddenItems = 0;
		numOfHiddenItemsCart = 0;
		int cloneItemsFromListSize = cloneItemsFromList.size();
		for (int j = 0; j < cloneItemsFromListSize; j++) {

			if (!(cloneItemsFromList.elementAt(j) instanceof ListItemObj)) {
				continue;
			}

			ListItemObj item = (ListItemObj) cloneItemsFromList.elementAt(j);

			ProductCatalogItem pc = ProductCatalogDal.findItemByID(item
					.getProductCatalogID());
			if (pc.getIsSection()) {
				// SKIP THIS do not check
				continue;
			}

			ProductCatalogItem fp = ProductCatalogDal
					.getRootAisleForCatalogID(pc);
			if (fp == null)
				continue;

			for (ProductCatalogItemOrder pco : listWithOrder) {
				if (pco == null) {
					continue;
				}
				if (pco.getCatalogItemID() == fp.getCatalogItemID()) {
					if (pco.getIsInvisible()) {
						if (item.IsChecked) {
							numOfHiddenItemsCart++;
						} else {
							numOfHiddenItems++;
						}
						hiddenItems.add(item);
					}

				}
			}

		}


		if (hiddenItems.size() > 0) {
			for (ListItemObj toRemove : hiddenItems) {
				cloneItemsFromList.remove(toRemove);
			}
		}

		return cloneItemsFromList;
	}

	private void setDataLastModified(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList
				.getLastModifiedOfflineOrder(listItemsForStr);
		addHiddenItems();

	}

	/**
	 * The adapter is created and bound only once. Later calls just push the current data to the
	 * view, and only while the screen is in the foreground.
	 */
	private void setAdapter() {

		DynamicListItemsView lv = (DynamicListItemsView) getListView();

		if (listAdapter == null) {

			listAdapter = new ListItemsAdapter(this,
					R.layout.list_item_row);
			lv.setAdapter(listAdapter);

			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		if (this.isForeground) {
			lv.setCheeseList(this.listItemsDataSource);
		}
		registerForContextMenu(getListView());

		// Posted so that it runs after the list has laid out the new data. If the entry item is
		// not found, the list scrolls to row 0. The exact class check skips the String marker
		// rows.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				if (listEntryItem != null) {

					int position = 0;
					for (int i = 0; i < listItemsDataSource.size(); i++) {
						if (listItemsDataSource.elementAt(i).getClass().equals(ListItemObj.class)) {
							if (listItemsDataSource.elementAt(i).equals(listEntryItem)) {
								position = i;
								break;
							}
						}
					}
					listEntryItem = null;

					// Remember the offset of the first visible row
					View v = getListView().getChildAt(0);
					if (v != null) {
						top = v.getTop();
					}

					getListView().setSelection(position);
				}
			}
		});
	}


	private boolean isShowGuidingStarsEnable(){
		boolean enable = SettingsDal.getIsShowGuidingStarsEnable();
		return (enable);
	}

	/**
	 * Matches on the decimal string of the catalog ID. The first matching ad wins.
	 */
	private PDNAdUnit adUnitInfoForItem(ProductCatalogItem catalogItem) {

		for(int i=0; i<targetedAds.size(); i++) {
			PDNAdUnit adUnit = targetedAds.get(i);
			if(adUnit.getTargetedItemID().equals(Long.toString(catalogItem.getCatalogItemID()))) {
				return adUnit;
			}
		}

		return null;
	}

	/**
	 * The name match ignores case, and the first match wins. Any exception is reported as a Flurry
	 * event, and the method returns whatever was found before the exception, which may be null.
	 */
	private AdUnitInfo getItemTargetAdForItemName(String itemName) {
		AdUnitInfo adUnitInfo = null;
		try {
			if(itemTargetedAdList == null) return adUnitInfo;

			for (int i = 0; i < itemTargetedAdList.length; i++) {
				ItemTargetedAd itemTargetedAdTemp = itemTargetedAdList[i];
				if(itemTargetedAdTemp.getItemName().equalsIgnoreCase(itemName)) {
					adUnitInfo = itemTargetedAdTemp.getAdUnitInfo();
					break;
				}
			}
		}
		catch(Exception ex) {
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Name","ListItemsScreen.getItemTargetAdForItemName");
			eventParams.put("id","1");
			eventParams.put("Error", ex.getLocalizedMessage());
			FlurryAgent.onEvent("CRASH_BACK_TRACE", eventParams);
		}
		return adUnitInfo;
	}

	private PDNTextAdUnitInfo getItemTargetAdForItemID(ListItemObj item) {
		// Returns null when there are no text ads or no current list. Otherwise it compares the
		// item's catalog ID, as a string, with each ad's item ID.
		if(textAds == null || currentList == null) return null;
		for (int i = 0; i < textAds.length; i++) {
			PDNTextAdUnitInfo itemTargetedAdTemp = textAds[i];
			if(item != null) {
				if(Long.toString(item.getProductCatalogID()).equalsIgnoreCase(itemTargetedAdTemp.getAdItemId())) {
					return itemTargetedAdTemp;
				}
			}
		}
		return null;
	}
	
	private void showCheckItemPopup() {
		
		checkItemPopup = new InfoPopupManager();
		checkItemPopup.popupInit(ListItemsScreen.this, 16, 
				getResources().getString(R.string.checkItemPopupText));
		checkItemPopup.popupShow();
	}

	/**
	 * A row going to the cart slides down by the parent's height (1f), and any other row slides up
	 * (-1f). Both take 300 ms and speed up as they go.
	 */
	private Animation getAnimation(int position, boolean itemToCart) {
		Animation animation = null;

		if (itemToCart) {
			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1f);
		} else {

			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -1f);
		}

		animation.setDuration(300);
		animation.setFillBefore(true);
		animation.setInterpolator(new AccelerateInterpolator());
		MyAnimationListener mal = new MyAnimationListener(position);
		animation.setAnimationListener(mal);

		return animation;
	}

	private void sendUserAction(ProductCatalogItem catalogItem, ListItemObj listItem) {

		String[] structurePath = new String[0];
		String itemName = null;
		String brandName = null;
		String UPC = null;
		String storeName = null;
		String storeAddress = null;

		if (listItem != null) {
			structurePath = listItem.getStructurePath();

			itemName = listItem.getName();
			brandName = listItem.getBrandName();
		}

		if (catalogItem != null) {
			UPC = catalogItem.getUpc();
		}

		// Empty strings are sent as null. Store name and address are sent only for a store that is
		// not the default one.
		if (UPC != null && UPC.isEmpty()) {
			UPC = null;
		}

		if (currentList != null) {
			ShopLocalStore storeObj = currentList.getStore();
			if (storeObj != null){
				if (!storeObj.isDefaultStore()) {
					storeName = storeObj.getStoreName();
					if (storeName != null && storeName.isEmpty()) {
						storeName = null;
					}
					storeAddress = storeObj.getStoreAddress();
					if (storeAddress != null && storeAddress.isEmpty()) {
						storeAddress = null;
					}
				}
			}
		}

		PDNSignals.addUserAction(PDNSignalName.CheckItem,
				itemName,
				brandName,
				structurePath,
				UPC,
				storeName, 
				storeAddress);

		Logger.log("User Action has been sent!!!!!", 0);
	}


	private void checkItem(int position, boolean isChecked) {

		// Only view type 1 is handled. Other row types, such as headers and markers, are ignored.
		int viewType = listAdapter.getItemViewType(position);
		if (viewType != 1)
			return;

		isDirty = true;

		ListItemObj item = (ListItemObj) listAdapter.getItem(position);

		if (item != null) {
			if (isChecked) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			
			DB2Dal.checkListItem(item, item.getName());

			updateCartLabel();
			updateTotalPrices();

			listAdapter.notifyDataSetChanged();
		}
	}

	private void deleteOneItem(int position) {
		int viewType = listAdapter.getItemViewType(position);
		if (viewType != 1)
			return;

		isDirty = true;

		ListItemObj item = (ListItemObj) listAdapter.getItem(position);
		if (item != null) {
			FlurryAgent.onEvent("ITEM_WAS_DELETED_IN_LIST");
			ProductCatalogItem catalogItem = ProductCatalogDal.findItemByItemName(item.getName());
			// The item's details are captured before the row and the record are removed, while the
			// item is still whole.
			TempItemDetailsStore.getInstance().preserveItemDetails(catalogItem, item, 0, true, false);
			listAdapter.remove(position);
			DB2Dal.removeListItem(item);

			updateTotalPrices();

			updateLayout();
			updateCartLabel();

			// The data source is rebuilt after the delete so that the hidden counts, the cart rows
			// and the marker rows match the list again.
			refreshDataSource();
			setAdapter();

			listAdapter.notifyDataSetChanged();
		}
	}

	private void cancelItemTargetedAdUnitInfoArrayServiceCall(){
		try {
			if(getItemTargetedAdUnitInfoArrayServiceCall != null) {
				// Cancels with interrupt. The field is then cleared, so calling this again does
				// nothing.
				getItemTargetedAdUnitInfoArrayServiceCall.cancel(true);
				getItemTargetedAdUnitInfoArrayServiceCall = null;
			}
		} catch (Exception e) {
			Logger.log("ERROR cancelItemTargetedAdUnitInfoArrayServiceCall : " + e.getMessage(), 1);
		}
	}

}
