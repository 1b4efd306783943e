package com.VelleLin.Shopper;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.listeners.PDNNativeAdViewListener;
import com.VelleLin.pdn.listeners.PDNTextAdCalloutListener;
import com.VelleLin.pdn.ui.PDNNativeAdView;
import com.VelleLin.pdn.ui.PDNTextAdCalloutView;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.collections.CategoryImages;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListItemsScreen extends DontSleepManagerListActivity 
	implements SwipeRefreshLayout.OnRefreshListener
{
	
	private ListObj currentList;
	
	private boolean isInEditMode = false, isDirty = false;

	/**
	 * Counts shown in the hidden-items rows of the list and of the cart.
	 */
	private int numOfHiddenItems;
	private int numOfHiddenItemsCart;
	
	private long productId;
	
	private ArrayList<PDNAdUnit> targetedAds = new ArrayList<>();
	
	private boolean swipeActivated;
	
	// -99999 means the base paint flags have not been captured yet
	private int basePaintFlags = -99999;
	
	private boolean showCartCrossedOff = false;
	
	private boolean isManualSort;
	
	/**
	 * Holds the views of every row section for one inflated row. It is stored as the row's tag so
	 * recycled rows skip the lookups.
	 */
	static class ViewHolder
	{
		View dummyLine;
		ImageButton editItem;
		Button deleteItem;
		RelativeLayout cartHeader;
		CheckBox checkBox;
		TextView itemName, itemQuantity, itemNote, listItemPrice, headerName, cartHeaderName, tvBrand, hiddenItemsText;
		RelativeLayout listRowLayout, hiddenItemsLayout;
		LinearLayout listHeaderRowLayout;
		PDNTextAdCalloutView textAd;
		PDNNativeAdView nativeAd;
		ImageView categoryImage, couponIcon, guidingStartIcon, dragAndDrop;
		View emptySpaceView, chevronLayout;
		ImageButton goOnTopButton, checkoutButton, uncheckAllButton, helpButton;
		
	}
	
	public class ItemHeaderListener implements OnLongClickListener, OnClickListener
	{
		ProductCatalogItem catalogItem;
		ItemHeaderListener(ProductCatalogItem catalogItem)
		{
			this.catalogItem = catalogItem;
		}
		/**
		 * Returning true consumes the long press so it is not also delivered as a click.
		 */
		@Override
		public boolean onLongClick(View v) {
			
			handleClick(); 
			return true; 
		}
		private void handleClick()
		{
			// Every row action first stops any running pull-to-refresh indicator.
			mSwipeRefreshLayout.setRefreshing(false);
			// A root item opens its own aisle; any other item opens its parent's aisle.
			long itemID =	catalogItem.getIsParrentRoot() ? catalogItem.getCatalogItemID() : catalogItem.getParentCatalogItemID();

			showAisleScreen(false, true, itemID);
		}
		@Override
		public void onClick(View v) {
			handleClick(); 
		}
	}
	
	public class EditItemClickListener implements OnClickListener
	{
		int position = 0;
		EditItemClickListener(int position)
		{
			this.position=  position;
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_ITEM");
			mSwipeRefreshLayout.setRefreshing(false);
			if(listAdapter != null)
			{
				Object o = listAdapter.getItem(position);
				// This is an exact class match, so only ListItemObj rows open the details screen;
				// header and other row objects are ignored.
				if(o != null && o.getClass().equals(ListItemObj.class))
				{
					ListItemObj editListItem = (ListItemObj) o;
					if(editListItem != null)
						openItemDetailsScreen(editListItem);
				}
			}
		}
	}
	
	public class GoOnTopListener implements OnClickListener
	{
		GoOnTopListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("GO_ON_TOP_OF_LIST");
			mSwipeRefreshLayout.setRefreshing(false);

			if (currentList == null){
				return;
			}
			// Scrolls back to the first row, offset from the top by the top field.
			ListItemsScreen.this.getListView().smoothScrollToPositionFromTop(0,top);

		}
		
	}
	
	public class CheckoutClickListener implements OnClickListener
	{
		CheckoutClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("CHECK_OUT_LIST");
			mSwipeRefreshLayout.setRefreshing(false);
			if (currentList == null){
				return;
			}
			
			// Dialog 11 is for owned lists and for shared lists in state 4 that are not managed.
			// Every other list gets dialog 12.
			if(currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged()))
				showDialog(11);
			else
				showDialog(12);

		}
		
	}
	
	public class UncheckAllClickListener implements OnClickListener {
		UncheckAllClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("UNCHECK_ALL_ITEMS");
			mSwipeRefreshLayout.setRefreshing(false);
			showDialog(14);	
		}
		
	}
	
	public class HelpClickListener implements OnClickListener {
		HelpClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("HELP_IN_CARD_SCREEN");
			mSwipeRefreshLayout.setRefreshing(false);
			showDialog(13);	
		}
		
	}
	
	public class ListItemsAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			
			if (convertView == null)
			{ 
				vi = inflater.inflate(R.layout.list_item_row, null); 
				holder = new ViewHolder(); 
				
				holder.listRowLayout = (RelativeLayout)vi.findViewById(R.id.itemRow);
				holder.listHeaderRowLayout = (LinearLayout)vi.findViewById(R.id.itemRowHeader);
				holder.cartHeader = (RelativeLayout)vi.findViewById(R.id.cartHeader);
				holder.hiddenItemsLayout = (RelativeLayout)vi.findViewById(R.id.hiddenItemsRow);
				holder.hiddenItemsText = (TextView)vi.findViewById(R.id.hiddenItemsText);
				holder.hiddenItemsText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.cartHeaderName = (TextView) vi.findViewById(R.id.cartHeaderName);
				holder.cartHeaderName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 2));
				
				holder.categoryImage = (ImageView)vi.findViewById(R.id.categoryImage);
				holder.headerName = (TextView)vi.findViewById(R.id.listHeaderItemName);
				holder.headerName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.checkBox = (CheckBox)vi.findViewById(R.id.listitemchecked);
				
				holder.itemName = (TextView)vi.findViewById(R.id.listitemname); 
				
				holder.textAd = (PDNTextAdCalloutView)vi.findViewById(R.id.textad);
				
				holder.tvBrand = (TextView)vi.findViewById(R.id.tvBrand);
				holder.itemNote = (TextView)vi.findViewById(R.id.listitemnote); 
				holder.itemQuantity = (TextView)vi.findViewById(R.id.listitemquantity);
				holder.listItemPrice = (TextView)vi.findViewById(R.id.listItemPrice);
				
				holder.guidingStartIcon = (ImageView)vi.findViewById(R.id.guidingStarIcon);
				holder.couponIcon = (ImageView)vi.findViewById(R.id.CouponIcon);
				holder.dragAndDrop = (ImageView) vi.findViewById(R.id.dragAndDrop);
				
				holder.itemName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.itemQuantity.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.listItemPrice.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.itemNote.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.tvBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.chevronLayout = vi.findViewById(R.id.chevronLayout);
				holder.editItem = (ImageButton)vi.findViewById(R.id.editButtonListItems);
				holder.deleteItem = (Button)vi.findViewById(R.id.deleteButtonInRow);
				holder.editItem.setOnClickListener(new EditItemClickListener(position));
				
				holder.nativeAd = (PDNNativeAdView)vi.findViewById(R.id.nativeAd);	
				holder.dummyLine = vi.findViewById(R.id.dummyLine);
				
				holder.goOnTopButton = (ImageButton) vi.findViewById(R.id.goOnTopButton);
				holder.checkoutButton = (ImageButton) vi.findViewById(R.id.checkoutButton);
				holder.uncheckAllButton = (ImageButton) vi.findViewById(R.id.uncheckAllButton);
				holder.helpButton = (ImageButton) vi.findViewById(R.id.helpButton);
				
				holder.goOnTopButton.setOnClickListener(new GoOnTopListener());
				holder.checkoutButton.setOnClickListener(new CheckoutClickListener());
				holder.uncheckAllButton.setOnClickListener(new UncheckAllClickListener());
				holder.helpButton.setOnClickListener(new HelpClickListener());
				
				holder.emptySpaceView = vi.findViewById(R.id.emptySpaceView);
				
				vi.setTag(holder); 
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
				holder.editItem.setOnClickListener(null);
				// The listener holds the row position, so it is replaced on every bind. Otherwise
				// a recycled view would edit the row it was first built for.
				holder.editItem.setOnClickListener(new EditItemClickListener(position));

			}
			
			// Every row type shares one inflated layout. Types: 3 is hidden items in the list, 4
			// is hidden items in the cart, 2 is the cart header, 0 is a category header, anything
			// else is an item. Each branch must hide the sections it does not use, or a recycled
			// view shows stale content.
			if (getItemViewType(position) ==3){
				// Singular text for exactly one hidden item, plural text for any other count, zero
				// included.
				if (numOfHiddenItems == 1)
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemListOfItemsText), numOfHiddenItems));
				else
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemsListOfItemsText), numOfHiddenItems));
				
				holder.hiddenItemsLayout.setVisibility(View.VISIBLE);
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
			}
			else if (getItemViewType(position) ==4){
				if (numOfHiddenItemsCart == 1)
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemListOfItemsText), numOfHiddenItemsCart));
				else
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemsListOfItemsText), numOfHiddenItemsCart));
				
				holder.hiddenItemsLayout.setVisibility(View.VISIBLE);
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
			}
			else if (getItemViewType(position) ==2){
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.VISIBLE);
				// The cart header is display-only, so clicks and long clicks are turned off.
				holder.cartHeaderName.setText(getResources().getString(R.string.cartHeader));
				holder.cartHeaderName.setClickable(false);
				holder.cartHeaderName.setLongClickable(false);
			}
			else if (getItemViewType(position) ==0){
				
				ProductCategory pc = (ProductCategory)getItem(position);
				ProductCatalogItem pci;
				holder.listRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.VISIBLE);
				
				// The uncategorized category keeps its upper-cased name and gets an extra suffix
				// label.
				if (pc.getCategoryName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized)))
					holder.headerName.setText(pc.getCategoryName().toUpperCase() + " " + getResources().getString(R.string.uncategorizedLabelSufixText));
				else
					holder.headerName.setText(pc.getCategoryName().toUpperCase());
				
				pci = ProductCatalogDal.findItemByID(pc.getProductCategoryID());
				// Only default categories use a category image: the custom bitmap when an image ID
				// is set, otherwise the image found by name. All other categories get default_cat.
				if(pci != null && pci.getIsDefaultCategory()) {
				
						if (pc.getProductCategoryImageID() != null && !pc.getProductCategoryImageID().equals("")){
							String existingImageID = pc.getProductCategoryImageID();
							holder.categoryImage.setImageBitmap(CategoryImages.getCustomImage(existingImageID));
						} else
							holder.categoryImage.setImageResource(CategoryImages.getCategoryImage(pc.getCategoryName()));
				}
				else {
					holder.categoryImage.setImageResource(R.drawable.default_cat);
				}
				
				holder.listHeaderRowLayout.setOnLongClickListener(new ItemHeaderListener(pci));

				holder.headerName.setOnLongClickListener(new ItemHeaderListener(pci));
				
				View reorder = holder.listHeaderRowLayout.findViewById(R.id.categoryReorder);
				if(reorder != null) {
					// The reorder handle is hidden while in edit mode.
					reorder.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);					
				}
			}
			else
			{
				
				holder.listRowLayout.setVisibility(View.VISIBLE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				
				// The native ad and its divider are hidden first because a recycled row may still
				// show them. They are shown again only in the ad branch below.
				try
				{
					holder.nativeAd.setVisibility(View.GONE);	
				}catch(Exception e){}
				try
				{
					holder.dummyLine.setVisibility(View.GONE);
				}catch(Exception e){}
				
				holder.deleteItem.setOnClickListener(new DeleteItemClickListener(position));
				ListItemObj item = (ListItemObj) getItem(position);
				// productId holds the catalog ID of the swiped row. Only that row shows the delete
				// button, and only while swipe is active.
				if (swipeActivated && item!=null && item.getProductCatalogID()==productId){
					holder.deleteItem.setVisibility(View.VISIBLE);
				}
				else
					holder.deleteItem.setVisibility(View.GONE);
				
				// Edit mode and the swiped row both hide the chevron and show the spacer instead.
				// Only edit mode also swaps the checkbox background.
				if (isInEditMode || (swipeActivated && item!=null && item.getProductCatalogID()==productId)){
					
					holder.chevronLayout.setVisibility(View.GONE);
					holder.emptySpaceView.setVisibility(View.VISIBLE);
					if (isInEditMode)
						holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_edit_checkbox));
					if (swipeActivated && item!=null && item.getProductCatalogID()==productId)
						holder.deleteItem.setVisibility(View.VISIBLE);
					else
						holder.deleteItem.setVisibility(View.GONE);
				}
				else{
					holder.chevronLayout.setVisibility(View.VISIBLE);
					holder.emptySpaceView.setVisibility(View.GONE);
					holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_items_checkbox));
					holder.deleteItem.setVisibility(View.GONE);
				}
				
				if (isManualSort)
					holder.dragAndDrop.setVisibility(View.VISIBLE);
				else
					holder.dragAndDrop.setVisibility(View.GONE);
				
				if(item != null)
				{
					if(item.getChecked())
					{
						// The base flags are captured once, from the first checked row bound, and
						// every later checked row is reset to them first. Without the reset, a
						// recycled row that was struck through would stay struck through after
						// showCartCrossedOff is turned off.
						if(basePaintFlags == -99999)
						{
							basePaintFlags = holder.itemName.getPaintFlags();
						}
						holder.itemName.setPaintFlags(basePaintFlags);
						
						if (showCartCrossedOff)
							holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					else
					{
						// Unchecked rows clear every paint flag, strike-through included, so the
						// anti-alias flag is lost too and is set again just below.
						holder.itemName.setPaintFlags(0);						
					}
					// Needed because setPaintFlags(0) above drops the anti-alias flag.
					holder.itemName.getPaint().setAntiAlias(true);
					
					// Integer grouping is 12 digits wide and there are at most two fraction
					// digits, with no forced zeros: 3.0 gives "3", 2.5 gives "2.5", 1500 gives
					// "1500", and 0.5 gives ".5".
					final DecimalFormat sdf = new DecimalFormat("#,############.##");
					// A quantity of exactly 0.0 becomes an empty string, which hides the quantity
					// view further down.
					String itemQuantity = item.getQuantity()==0.0?"":sdf.format(item.getQuantity());
					// A price is looked up only when the list has a store. Otherwise the price
					// view is hidden.
					String itemPrice = currentList.getStore()!=null?currentList.getStore().getItemTextPrice(item.getProductCatalogID()):null;
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.textAd.setVisibility(View.VISIBLE);
					holder.tvBrand.setVisibility(View.VISIBLE);
					
					// Outside edit mode the box mirrors the item's own checked flag. In edit mode
					// it shows the state returned by isChecked(item).
					if (isInEditMode == false )
					{
						holder.checkBox.setChecked(item.IsChecked);
					}
					else
					{
						boolean isChecked = isChecked(item);
						holder.checkBox.setChecked(isChecked);
					}	
					
					
					// Rebuilt on each bind for the same reason as the edit listener: it captures
					// the position.
					holder.checkBox.setOnClickListener(new CheckedClickListener(position));
					
					holder.itemName.setText(item.getName());
					
					// The coupon icon shows only for currency and percent coupons.
					if(item.getCouponType().equals(CouponType.CURRENCY) || item.getCouponType().equals(CouponType.PERCENT))
						holder.couponIcon.setVisibility(View.VISIBLE);
					else
						holder.couponIcon.setVisibility(View.GONE);
					
					PDNTextAdUnitInfo target = getItemTargetAdForItemID(item); 
					// Shown only when a target exists and the user is either not subscribed or has
					// list-screen ads allowed.
					if(target != null && (!SettingsDal.getIsSubscribedUser() || SettingsDal.getIsAllowedListScreenAds())) {
						holder.textAd.setVisibility(View.VISIBLE);
						holder.textAd.setAdUnit(target);	
						holder.textAd.setTextAdCalloutViewListener(new PDNTextAdCalloutListener() {
							
							@Override
							public void onTextAdCalloutViewAddToList(PDNTextAdCalloutView view,
									PDNAddToListInfo info) {
								ShoppingListManager.addShoppingListItemForObjectRecognized(info);
								updateCartLabel();
								updateTotalPrices();
								updateLayout();
								
								// The list totals and layout are updated before the refresh
								// message is sent.
								isDirty = false;

					    		hRefresh.sendEmptyMessage(99);
								
							}
						});
					}
					else
						holder.textAd.setVisibility(View.GONE);
					
					if (item.getBrandName()==null || item.getBrandName().length()==0)
						holder.tvBrand.setVisibility(View.GONE);
					else
					{
						holder.tvBrand.setVisibility(View.VISIBLE);
						holder.tvBrand.setText(item.getBrandName());
					}
					
					
					if( item.getNote() == null || item.getNote().equalsIgnoreCase(""))
						holder.itemNote.setVisibility(View.GONE);
					else {
						holder.itemNote.setVisibility(View.VISIBLE);
						// Line breaks become spaces so the note stays on one line.
						holder.itemNote.setText(item.getNote().replace("\n", " "));
					}
					
					if(itemQuantity == null || itemQuantity.equalsIgnoreCase(""))
						holder.itemQuantity.setVisibility(View.GONE);
					else {
						holder.itemQuantity.setVisibility(View.VISIBLE);
						// The unit of measure is appended only when it is non-empty.
						if (item.getUnitOfMeasure()==null || item.getUnitOfMeasure().length()==0)
							holder.itemQuantity.setText(itemQuantity);
						else
							holder.itemQuantity.setText(itemQuantity + " " + item.getUnitOfMeasure());
					}
					
					if (itemPrice == null || itemPrice.equalsIgnoreCase("")){
						holder.listItemPrice.setVisibility(View.GONE);
					}
					else{
						holder.listItemPrice.setVisibility(View.VISIBLE);
						if (item.getUnitOfMeasure()==null || item.getUnitOfMeasure().length()==0)
							holder.listItemPrice.setText(itemPrice);
						else
							holder.listItemPrice.setText(String.format(getResources().getString(R.string.quantityTextUOM), itemPrice, item.getUnitOfMeasure()));
					}
					
					ProductCatalogItem itemPCI = ProductCatalogDal.findItemByItemName(item.getName());
					if (itemPCI != null){
					
						boolean showGuidingStars = isShowGuidingStarsEnable();
					
						if (!showGuidingStars){
							holder.guidingStartIcon.setVisibility(View.GONE);
						}
						
						else{
							
							int itemRating = itemPCI.getItemRating();
							
							// Ratings -199 and 0 show no icon. Ratings 1 to 4 map to the no-star
							// through three-star drawables, and any other value hides the icon.
							if (itemRating == -199 || itemRating == 0){
								holder.guidingStartIcon.setVisibility(View.GONE);
							}else {
								
								switch (itemRating) {
					
									case 1:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
										break;
									case 2:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
										break;
									case 3:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
										break;
									case 4:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
										break;
									default:
										holder.guidingStartIcon.setVisibility(View.GONE);
										break;
								}								 
							}
						}
						// Native ads appear only on unchecked items outside edit mode. Otherwise
						// they stay hidden from the reset above.
						if (!isInEditMode && !item.getChecked()){
							
							PDNAdUnit nativeAd = adUnitInfoForItem(itemPCI);
							if (nativeAd != null) {
								if (holder.nativeAd != null){
									holder.nativeAd.setVisibility(View.VISIBLE);
									holder.nativeAd.setAdUnit(nativeAd);
									holder.nativeAd.setNativeAdViewListener(new PDNNativeAdViewListener() {
										
										@Override
										public void onNativeAdViewAddToList(
												PDNNativeAdView view,
												PDNAddToListInfo info) {
											ShoppingListManager.addShoppingListItemForObjectRecognized(info);
											PDNAdUnit target = view.getAdUnit();
								        	
											// The item is added whether or not the ad is still in
											// targetedAds. The ad is removed, and the screen
											// refreshed, only when it is still listed.
											if (target != null && targetedAds != null && targetedAds.contains(target)) {
												
									        	targetedAds.remove(target);
									        	
												updateCartLabel();
									        	updateTotalPrices();
									        	updateLayout();
								        		isDirty = false;
								        		hRefresh.sendEmptyMessage(99);
									        }
											
											
										}
									});
								}
								
								try
								{
									holder.dummyLine.setVisibility(View.VISIBLE);	
								}catch(Exception e){}
							} else {
								try
								{
									holder.nativeAd.setVisibility(View.GONE);	
								}catch(Exception e){}
								try
								{
									holder.dummyLine.setVisibility(View.GONE);	
								}catch(Exception e){}
							}
						
						}
					}
					
					// Requests a redraw after the row's content has been replaced.
					vi.postInvalidate();
				}
				
			}
			
			return vi;
		}

}
	
	
}
