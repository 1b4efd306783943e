package com.VelleLin.Shopper;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.DynamicListItemsView;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.utils.SwipeDetector;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.pdn.PDNCameraResultManager;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.flurry.android.FlurryAgent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ListItemsScreen extends DontSleepManagerListActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeDetector swipeDetector;

	private ListObj currentList;

	private boolean isDirty = false;
	private boolean isInEditMode = false;
	private Vector<ListItemObj> checkedItems = null;
	private boolean isManualSort;

	private boolean isFromHomeScreen;
	private boolean swipeActivated;
	private boolean sortFromListInfo;
	private boolean listEditFromListInfo;

	private PDNTextAdUnitInfo textAds[];

	private Vector listItemsDataSource = new Vector();
	private ListItemsAdapter listAdapter = null;

	private boolean inListEntryScanner = false;
	private int editRequest = 0;

	private Vector cartList = new Vector();

	public SwipeRefreshLayout mSwipeRefreshLayout = null;

	private PopupWindow popup = null;
	private PDNCameraResultManager cameraResultManager = null;

	private ListItemObj openedListItem = null;

	private InfoPopupManager checkItemPopup = null;

	/**
	 * Marks each checked item as in the cart and persists it. Items are looked up by name in
	 * currentList, and names not found are skipped. The screen is refreshed once after the loop
	 * rather than per item.
	 */
	private void selectedItemsToCart() {
		for (ListItemObj item : checkedItems) {
			ListItemObj itemForCart = currentList.getItemByName(item.getName());
			if (itemForCart != null) {
				FlurryAgent.onEvent("MOVE_ITEM_TO_CART_EDIT_MODE_LOI");
				itemForCart.setChecked(true);
				isDirty = true;
				DB2Dal.checkListItem(itemForCart, itemForCart.getName());

				// The catalog lookup and user action happen only for users who are not subscribed.
				if (!SettingsDal.getIsSubscribedUser()) {
					final ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(itemForCart.getProductCatalogID());
					sendUserAction(catalogItem, itemForCart);
				}
			}
		}

		showNormalMode();
		refreshDataSource();
		updateCartLabel();
		updateTotalPrices();
		listAdapter.notifyDataSetChanged();
	}

	private void showListDetailsScreen(boolean copyItems) {
		FlurryAgent.onEvent("MAKE_NEW_LIST");

		Intent intent = new Intent();
		intent.setClass(this, ListDetailsScreen.class);
		Bundle extras = new Bundle();
		if (copyItems) {
			extras.putSerializable("checkedItems", checkedItems);
			extras.putBoolean("copyItems", true);
		} else {
			extras.putSerializable("listObj", currentList);
		}
		intent.putExtras(extras);
		startActivity(intent);
	}



	private void openItemDetailsScreen(ListItemObj item) {
		// -199 is sent as the aisle id when no item is given.
		long parentCategoryId = -199;
		if (item != null) {
			parentCategoryId = getParentProductCatalogID(item);
		}

		Intent intent = new Intent();
		intent.setClass(this, ItemDetailsScreen.class);
		Bundle extras = new Bundle();
		extras.putLong("listID", currentList.getID());
		extras.putSerializable("listItemObj", item);
		extras.putLong("selectedAisleID", parentCategoryId);

		intent.putExtras(extras);
		startActivity(intent);
		// Remembered after the details screen starts, so the item can be matched when this screen
		// comes back.
		openedListItem = item;
	}


	/**
	 * Matches ads by product catalog id, compared as text and ignoring case. Returns null when
	 * there are no ads, no current list, or no match.
	 */
	private PDNTextAdUnitInfo getItemAdId(ListItemObj item) {
		if (textAds != null && currentList != null) {
			for (int i = 0; i < textAds.length; i++) {
				PDNTextAdUnitInfo ad = textAds[i];

				if (item != null
						&& Long.toString(item.getProductCatalogID())
								.equalsIgnoreCase(ad.getAdItemId())) {
					return ad;
				}
			}
		}

		return null;
	}

	/**
	 * Stores each row's current index as its user order (row 0 gets 0) and writes it straight to
	 * the database. The order is read from DynamicListItemsView.listOfObjects, so this must run
	 * before the view is rebuilt.
	 */
	private void saveItemsPositionInList() {
		Vector<? extends Object> curr = DynamicListItemsView.listOfObjects;
		for (int i = 0; i < curr.size(); i++) {
			ListItemObj itemObj = (ListItemObj) curr.get(i);
			itemObj.setAbsoluteItemUserOrder(i);
			DB2Dal.updateListItemDirect(itemObj, itemObj.getName());
		}
	}

	private void barcodeScannerRequested() {
		FlurryAgent.onEvent("GO_TO_SCANNER");
		// The pull-to-refresh spinner is stopped before leaving for the scanner. The flag marks
		// that scanning started from within this list.
		mSwipeRefreshLayout.setRefreshing(false);
		inListEntryScanner = true;
		showSearchScreen();
	}


	private void moveFromEditToNormalMode() {
		FlurryAgent.onEvent("BACK_FROM_EDIT_MODE_LOI");

		startTargetedAds();

		// Positions are saved before showNormalMode and addHiddenItems change the displayed rows.
		if (isManualSort) {
			saveItemsPositionInList();
		}

		if (listEditFromListInfo) {
			listEditFromListInfo = false;
		}

		isManualSort = false;
		swipeActivated = false;
		swipeDetector.setMoveItemsMode(false);

		showNormalMode();

		// Cleared only after leaving edit mode. Methods that read checkedItems expect it non-null
		// while in edit mode.
		checkedItems = null;

		addHiddenItems();
		listAdapter.notifyDataSetChanged();
	}

	private void showInfoPopup(String title, String infoText){
		// The popup is not shown while the activity is finishing.
		if (!isFinishing()) {
			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.popupInit(this, 15, title, infoText);
			infoPopup.popupShow();
		}
	}

	private void showTotalPopup(){
		if (!isFinishing()) {
			// Passing true gives the full totals and false the loyal totals. The without-coupon
			// text is the same call for both.
			String totalPriceFull = currentList.getTotalPriceText(true);
			String totalWithoutCouponFull = currentList
					.getTotalWithoutCoupon();
			String totalSavingFull = currentList.getTotalSavings(true);

			String totalPriceLoyal = currentList.getTotalPriceText(false);
			String totalWithoutCouponLoyal = currentList
					.getTotalWithoutCoupon();
			String totalSavingLoyal = currentList.getTotalSavings(false);

			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.totalPopupInit(this, totalWithoutCouponFull,
					totalSavingFull, totalPriceFull, totalWithoutCouponLoyal,
					totalSavingLoyal, totalPriceLoyal);
			infoPopup.popupShow();
		}
	}

	private void showListScreenStraight(){
		try {
			Logger.log("HomeScreen.showListScreenStraight call", 0);
			Intent intent = new Intent();
			intent.setClass(this, ListScreen.class);

			// CLEAR_TOP returns to an existing list screen instead of stacking a new one. This
			// screen then finishes itself.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle extras = new Bundle();
			extras.putBoolean("finishLOI", true);
			intent.putExtras(extras);

			startActivity(intent);
			finish();
		} catch (Exception ex) {
			Logger.log("HomeScreen.showListScreenStraight Exception" + ex.getMessage(), 1);
		}
	}

	private void showListScreen(){
		try {
			Bundle extras = new Bundle();
			extras.putBoolean("isFromEditListItemsScreen", true);
			// Needs checkedItems to be non-null. Request code 204 is handled in onActivityResult,
			// which moves the items.
			extras.putInt("numberOfItems", checkedItems.size());
			extras.putInt("request_mode", editRequest);

			Intent intent = new Intent();
			intent.setClass(this, ListScreen.class);
			intent.putExtras(extras);
			startActivityForResult(intent, 204);
		} catch (Exception ex) {
			Logger.log("HomeScreen.showListScreen Exception" + ex.getMessage(), 1);
		}
	}



	@Override
	public void onBackPressed() {
		// A pending check-item popup only drops its reference here; this back press does nothing
		// else.
		if (checkItemPopup != null){
			checkItemPopup = null;
			return;
		}
		if (sortFromListInfo)
			sortFromListInfo = false;
		if (listEditFromListInfo)
			listEditFromListInfo = false;
		// An open popup is dismissed instead of leaving the screen. A failing dismiss is reported
		// as an event rather than thrown.
		if (popup != null && popup.isShowing()) {
			try {
				popup.dismiss();
			} catch (Exception ex) {
				Map<String, String> errorParams = new HashMap<String, String>();
				errorParams.put("Name", "PopupCrash");
				errorParams.put("id", "57");

				errorParams.put("Error", ex.getLocalizedMessage());
				FlurryAgent.onEvent("CRASH_BACK_TRACE", errorParams);
			}
		} else {
			backListenerProcess();
		}
	}

	private void showShareListPopup() {
		InfoPopupManager infoPopup = new InfoPopupManager();
		infoPopup.initShareListPopup(this, currentList);
		infoPopup.setShareListPopupListener(shareListPopupListener);
		infoPopup.popupShow();
	}

	/**
	 * Sharing is gated in order: temp accounts go to login, and a new list is first placed in the
	 * database and shows dialog 5. Shared state 4 shows dialog 10. Only actions 20, 21 and 22 do
	 * anything.
	 */
	private void prepareForShare(int action) {
		if (UserInfoDal.isTempAccount()) {
			showSelectionLoginScreen();
			return;
		}

		if (currentList.isNewList()) {
			showDialog(5);
			DB2Dal.placeAddListIfNeeded(currentList);
			return;
		}

		if (currentList.getSharedState() == 4) {
			showDialog(10);
			return;
		}

		switch (action) {
		case 20:
			showSharingScreen();
			break;
		case 21:
			showManageListDialog();
			break;
		case 22:
			emailClient();
			break;
		}
	}

	private void showManageListDialog() {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.manage_list_dialog);

		final RadioGroup managedList = (RadioGroup) dialog
				.findViewById(R.id.radioManagedList);

		final RadioButton unManaged = (RadioButton) dialog
				.findViewById(R.id.unmanaged);
		RadioButton managed = (RadioButton) dialog.findViewById(R.id.managed);

		// set selected by default
		if (currentList.getIsManaged()) {
			unManaged.setChecked(false);
			managed.setChecked(true);
		} else {
			unManaged.setChecked(true);
			managed.setChecked(false);
		}

		final Button save = (Button) dialog.findViewById(R.id.right_button);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int radioButtonId = managedList.getCheckedRadioButtonId();
				View radioButton = dialog.findViewById(radioButtonId);
				// The choice is read by child position: index 0 means unmanaged and index 1 means
				// managed. Any other index keeps the current flag, but the list is still written.
				int idx = managedList.indexOfChild(radioButton);

				if (idx == 0) {
					currentList.setManaged(false);
				} else if (idx == 1) {
					currentList.setManaged(true);

				}
				dialog.cancel();

				DB2Dal.updateListManaged(currentList);

			}
		});
		dialog.show();
	}

	public Object getItemForEmail(int position) {
		try {
			return listItemsDataSource.elementAt(position);
		} catch (Exception ex) {
			Logger.log("ListItemsScreen.getItem error " + ex.getMessage(), 1);
			return null;
		}
	}

	public Object getCartItemForEmail(int position) {
		Object object = null;
		try {
			object = cartList.elementAt(position);
		} catch (Exception ex) {
			Logger.log("ListItemsScreen.getCartItemForEmail error " + ex.getMessage(), 1);
		}
		return object;
	}

	/**
	 * Builds an HTML body from the list section, the cart section and the footer, then offers it
	 * through a share chooser. Any failure to start the chooser is swallowed.
	 */
	public void emailClient() {
		String totalAmount = currentList.getTotalPriceText(false);
		String totalAmountCart = currentList.getTotalPriceText(true);
		String textOld = "List Items:";
		for (int i = 0; i < listItemsDataSource.size(); i++) {

			Object obj = getItemForEmail(i);
			if (obj.getClass().equals(ProductCategory.class)) {

				ProductCategory cat = (ProductCategory) obj;
				if (cat != null) {
					textOld += "<br><br>" + cat.getCategoryName();
				}

			} else if (obj.getClass().equals(ListItemObj.class)) {

				ListItemObj item = (ListItemObj) obj;
				float qtyF = item.getQuantity();
				String qty = null;
				if (qtyF == 0) {
					qty = "";
				} else {
					// The quantity prints whole when it has no fraction: 2.0 becomes "2", 1.5
					// stays "1.5", and 0 prints nothing.
					if (qtyF % 1 != 0) {
						// Float has a decimal part
						qty = Float.toString(qtyF);
					} else {
						int qtyI = (int) qtyF;
						qty = Integer.toString(qtyI);
					}
					qty += "&#160&#160";
				}

				String note = "";
				if ((item.getNote() != null) && (item.getNote() != "")
						&& (item.getNote().trim().length() > 0)) {
					note = "- " + item.getNote();
				}

				String textNew = "<br>&#9002 " + qty + "<b>"
						+ item.getName() + "</b> " + note;
				textOld += textNew;

			}
		}

		String totalTextOld = "<br><br>Total amount in list: <b>"
				+ totalAmount + "</b>";
		textOld += totalTextOld;

		String textOldCart = "";

		// Adding cart items
		for (int i = 0; i < cartList.size(); i++) {

			Object objCart = getCartItemForEmail(i);
			if (objCart.getClass().equals(ProductCategory.class)) {
				ProductCategory cat = (ProductCategory) objCart;
				if (cat != null) {
					textOldCart += "<br><br>" + cat.getCategoryName();
				}
			} else if (objCart instanceof String) {
				textOldCart = "<br><br><br>Cart Items:<br>";
			} else if (objCart.getClass().equals(ListItemObj.class)) {
				ListItemObj item = (ListItemObj) objCart;
				float qtyF = item.getQuantity();
				String qty = null;
				if (qtyF == 0) {
					qty = "";
				} else {
					if (qtyF % 1 != 0) {
						// Float has a decimal part
						qty = Float.toString(qtyF);
					} else {
						int qtyI = (int) qtyF;
						qty = Integer.toString(qtyI);
					}
					qty += "&#160&#160";
				}
				String note = "";
				if ((item.getNote() != null) && (item.getNote() != "")
						&& (item.getNote().trim().length() > 0)) {
					note = "- " + item.getNote();
				}
				String textNew = "<br>&#9002 " + qty + "<b>"
						+ item.getName() + "</b> " + note;
				textOldCart += textNew;
			}
		}

		String totalTextOldCart = "<br><br>Total amount in cart: <b>"
				+ totalAmountCart + "</b>";
		textOldCart += totalTextOldCart;

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");

			String sub = currentList.getName();
			intent.putExtra(Intent.EXTRA_SUBJECT, sub);

			// Email text
			Spanned textSpanned = Html
					.fromHtml("<html><body>"
							+ textOld
							+ textOldCart + Utility.getEmailFooter()
							+ "</body></html>");

			intent.putExtra(Intent.EXTRA_TEXT, textSpanned);
			startActivity(Intent.createChooser(intent, ""));

			FlurryAgent.onEvent("ENTER_CCS_EMAIL");
		} catch (Exception e) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 202) {

			if (resultCode == RESULT_OK) {
				// A storeId of 0 means no store was picked. The list is reloaded so its store
				// reflects the change.
				long storeId = data.getLongExtra("storeId", 0);

				if (storeId != 0 && storeId != currentList.getStore().getId()) {
					FlurryAgent.onEvent("SET_STORE_TO_LIST");
					DB2Dal.setStoreToList(currentList.getID(), storeId);

					ListObj list = DB2Dal
							.getListByID(currentList.getID());

					if (list != null) {

						currentList = list;
						setLabelText();
						hRefresh.sendEmptyMessage(99);
					}
				}
			}
		} else if (requestCode == 203) {
			if (resultCode == RESULT_OK) {
				final SharingResult result = (SharingResult) data.getSerializableExtra("sharingResult");
				if (result != null) {
					if(result.getDuplicateShares().hasElements()){
						// Posted to the main layout so the message shows after the returning
						// activity has settled, not inside this callback.
						findViewById(R.id.mainLayout).post(new Runnable() {
							@Override
							public void run() {
								showDuplicateShares();
							}
						});
					} else {
						findViewById(R.id.mainLayout).post(new Runnable() {
							@Override
							public void run() {
								showInfo(result.generateDisplayMessage(ListItemsScreen.this));
							}
						});
					}
				}
			}
		} else if (requestCode == 20001) {
			if (this.cameraResultManager != null) {
				this.cameraResultManager.stop();
			}
		}else if (requestCode == 204) {
			
			if (resultCode == RESULT_OK){
				long listId = data.getLongExtra("listId", 0);
				// A listId of 0 means no list was chosen, so nothing moves.
				if(listId != 0){
					if(listEditFromListInfo){
						listEditFromListInfo = false;
					}
					moveItemsToList(listId);
				}
			}
		} else if (requestCode == 207){
			if (resultCode == RESULT_OK) {
				barcodeScannerRequested();
			}
		}
	}

	private void backListenerProcess() {
		// Edit mode is left first. Only in normal mode does back leave the screen, going to the
		// list screen when opened from home.
		if (this.isInEditMode) {
			moveFromEditToNormalMode();
		} else if (isFromHomeScreen) {
			FlurryAgent.onEvent("BACK_TO_LOL_SCREEN");
			Logger.log("HomeScreen.backListenerProcess() call. Call LOL screen", 0);
			showListScreenStraight();
		} else {
			Logger.log("HomeScreen.backListenerProcess() call. Finish LOI screen", 0);
			ListItemsScreen.this.finish();
		}
	}

	/**
	 * Merges the checked items into the list with id listId. A name match in the target updates
	 * that item; otherwise a copy is inserted. checkedItems must be non-null. With editRequest 205
	 * the current screen is not refreshed first, and the moved items are deleted here afterwards.
	 */
	private void moveItemsToList(long listId) {
		if (editRequest != 205) {
			showNormalMode();
			refreshDataSource();
			updateTotalPrices();
			updateLayout();
			listAdapter.notifyDataSetChanged();
		}

		ListObj anotherList = DB2Dal.getListByID(listId);

		if (anotherList == null) {
			showInfoNoCurrentList();
		} else {
			FlurryAgent.onEvent("MOVE_ITEMS_INTO_LIST");

			for (int i = 0; i < checkedItems.size(); i++) {
				ListItemObj oldItem = (ListItemObj) checkedItems.elementAt(i);
				ListItemObj newItem = anotherList.getItemByName(oldItem
						.getName());
				if (newItem != null) {
					// A zero quantity counts as one unit when merging. Both 0 gives 2; old 0 and
					// new 4 gives 5; old 3 and new 0 gives 4; old 3 and new 2 gives 5.
					float quantity = 0;
					if (oldItem.getQuantity() == 0
							&& newItem.getQuantity() == 0) {
						quantity = 2;
					} else if (oldItem.getQuantity() == 0) {
						quantity = newItem.getQuantity() + 1;
					} else if (newItem.getQuantity() == 0) {
						quantity = oldItem.getQuantity() + 1;
					} else {
						quantity = newItem.getQuantity()
								+ oldItem.getQuantity();
					}

					newItem.setCouponExpiration(oldItem.getCouponExpiration());
					newItem.setCouponID(oldItem.getCouponID());
					newItem.setCouponSourceID(oldItem.getCouponSourceID());
					newItem.setCouponType(oldItem.getCouponType());
					newItem.setCouponValue(oldItem.getCouponValue());

					final ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(oldItem.getProductCatalogID());
					String upc = "";
					String brandName = "";
					String unitOfMeasure = "";
					if (catalogItem != null) {
						upc = catalogItem.getUpc();
						brandName = catalogItem.getBrandName();
						unitOfMeasure = catalogItem.getUnitOfMeasure();
					}

					newItem.setUPC(upc);
					newItem.setBrandName(brandName);

					// Price and taxes come from the target list's store. When both lists use the
					// same store id, the source item's price and taxes are used instead.
					double oldPriceBase = anotherList.getStore().getItemPrice(
							newItem.getProductCatalogID());
					boolean[] oldPriceTaxes = anotherList.getStore()
							.getItemTaxes(newItem.getProductCatalogID());

					if (currentList.getStore().getId() == anotherList
							.getStore().getId()) {
						oldPriceBase = currentList.getStore().getItemPrice(
								oldItem.getProductCatalogID());
						oldPriceTaxes = currentList.getStore().getItemTaxes(
								oldItem.getProductCatalogID());
					}

					DB2Dal.updateListItem(newItem, newItem.getName(),
							getParentProductCatalogID(newItem),
							oldItem.getNote(), quantity, oldPriceBase, upc,
							oldPriceTaxes, brandName, unitOfMeasure);

					if (!SettingsDal.getIsSubscribedUser()) {
						sendUserActionAddInList(catalogItem, newItem, anotherList);
					}
				} else {
					ListItemObj listItemObj = new ListItemObj();
					listItemObj.setName(oldItem.getName());
					listItemObj.setQuantity(oldItem.getQuantity());
					listItemObj.setNote(oldItem.getNote());
					listItemObj.setUPC(oldItem.getUPC());
					listItemObj
							.setCouponExpiration(oldItem.getCouponExpiration());
					listItemObj.setCouponID(oldItem.getCouponID());
					listItemObj.setCouponSourceID(oldItem.getCouponSourceID());
					listItemObj.setCouponType(oldItem.getCouponType());
					listItemObj.setCouponValue(oldItem.getCouponValue());
					listItemObj.setListID(listId);
					listItemObj.setBrandName(oldItem.getBrandName());

					// A NonGoldException only skips the insert. The user action below is still
					// sent.
					try {
						DB2Dal.insertListItem(listItemObj, true);
					} catch (NonGoldException e) {
						e.printStackTrace();
					}

					if (!SettingsDal.getIsSubscribedUser()) {
						final ProductCatalogItem catalogItem1 = ProductCatalogDal.findItemByID(oldItem.getProductCatalogID());
						sendUserActionAddInList(catalogItem1, listItemObj, anotherList);
					}
				}

				// Fired once per moved item, inside the loop.
				ShopperApplicationManager.FireApplicationManager(
						445123066755120223L,
						0, 0, new Long(
								anotherList.getID()), this);
			}
			// Delete only after every item has been copied. Reset editRequest so later moves don't
			// delete.
			if (editRequest == 205) {
				deleteSelected();
				editRequest = 0;
			}
		}
	}

}
