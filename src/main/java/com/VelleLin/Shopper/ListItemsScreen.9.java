package com.VelleLin.Shopper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;
import java.util.Vector;

public class ListItemsScreen  extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListObj currentList;
	private boolean isManualSort;
	private boolean isInEditMode=false;


	private Vector listItemsDataSource=new Vector();

	private ListItemsAdapter listAdapter=null;
	private Vector cartList=new Vector();
	public SwipeRefreshLayout mSwipeRefreshLayout=null ;
	private int top = 0;

	public class ListItemsAdapter extends BaseAdapter {
		
		public void remove(ListItemObj li){
			try {
				synchronized (listItemsDataSource) {
					// Sentinel meaning no entry matched. The list is left unchanged when it stays.
					int i=-99999999;
					for (int j = 0 ; j < listItemsDataSource.size() ; j++){
						if (getItemViewType(j)==1) {
							ListItemObj curr=(ListItemObj) listItemsDataSource.get(j);
							if (curr.equalsByNameAndList(li) ){
								i=j;
								break;
							}
						}
					}
					if (i==-99999999) return;
					listItemsDataSource.remove(i);
					if (i>0){
						// A header left with no items after it (end of the list or another header
						// next) is dropped too. The size check comes first so getItemViewType(i)
						// never reads past the list into the cart.
						if ((getItemViewType(i-1)==0 )
								/* header item type is 0 */ &&
								(listItemsDataSource.size()==i || (getItemViewType(i)==0))){
							listItemsDataSource.remove(i-1);
						}
					}
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logger.log("ERROR ListItemsScreen.remove : "+e.getMessage(),1);
			}
		}
		
		
		public void remove(int i) {
			if (this.getItem(i)==null) return;
			// Headers are never removed directly. They go only when their last item goes.
			if (getItemViewType(i)==0) return;
			try {
				synchronized (listItemsDataSource) {
					listItemsDataSource.remove(i);
					if (i>0){
						if ((getItemViewType(i-1)==0 )
								/* header item type is 0 */ &&
								(listItemsDataSource.size()==i || (getItemViewType(i)==0))){
							listItemsDataSource.remove(i-1);
						}
					}
				}
			} catch (Exception e) {
				Logger.log("ERROR ListItemsScreen.remove : "+e.getMessage(),1);
			}
			notifyDataSetChanged();
		}
		public boolean isEnabled(int position) {
			if (getItemViewType(position)==0 || (getItemViewType(position)==2)){
				return false;
			}else{
				return true;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}



		@Override
		public int getItemViewType(int position) {
			// Position types: 0 category header, 1 item, 2 the "Cart header" string, 3 a string in
			// the list, 4 any other string in the cart. Positions past the list map into cartList:
			// with 5 list entries, position 7 reads cartList[2].
			if (listItemsDataSource.size()-1 >= position){ 	
				if (listItemsDataSource.elementAt(position).getClass().equals(ProductCategory.class)){
					return 0;
				}else if (listItemsDataSource.elementAt(position) instanceof String) {
					return 3;
				}else{
					return 1;
				}
			}else { // item is from cart
				if ((cartList==null) || (cartList.size()<=0) || (isInEditMode)){
					return 1; // fallback when there is no cart to look into
				}
				if (cartList.elementAt(position - listItemsDataSource.size()) instanceof String) {
					if (((String) cartList.elementAt(position - listItemsDataSource.size())).equals("Cart header")){
						return 2;
					}else{
						return 4;
					}
				}else if (cartList.elementAt(position - listItemsDataSource.size()).getClass().equals(ProductCategory.class)){ // item is a category header
					return 0;
				}else{  // item is a simple item
					return 1;
				}
			}

		}

		@Override
		public int getCount() {
			try {
				// In edit mode the cart is hidden and only list entries are counted.
				return isInEditMode ? listItemsDataSource.size() :
					(listItemsDataSource.size()+cartList.size()); // return total list if not in edit mode
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getCount error "+e.getMessage(),1);
			}
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getItem(int position) {
			try {
				if (isInEditMode) return listItemsDataSource.elementAt(position);
				if (listItemsDataSource.size()-1 >= position){ // item is from list
					return listItemsDataSource.elementAt(position);
				}else {// item is from cart
					return cartList.elementAt(position-listItemsDataSource.size());
				}
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getItem error "+e.getMessage(),1);
			}
			return null;
		}

		//item ids for drag&drop
		@Override
		public long getItemId(int position) {
			
			// While reordering, positions move with each drop, so ids come from the catalog entry
			// for the item name. Out-of-range positions get -1.
			if (isInEditMode && isManualSort){//we need non-changeable ids when we reorder the items
				if (position >=0 && position < listItemsDataSource.size()){//the item ids are changing so we cant set them to be position
					ListItemObj li = (ListItemObj)listItemsDataSource.get(position); 
					return ProductCatalogDal.findItemByItemName(li.getName()).getCatalogItemID();
				}else return -1;
			}else{
				return position;
			}
		}
		
		public boolean moveItem(int srcPosition, int dstPosition){
			Object o=this.getItem(srcPosition);
			ListItemObj li=null;
			if (o==null) return false;
			li=(ListItemObj)o;
			if (dstPosition < 0 || dstPosition >= this.getCount()) return false;
			// dstPosition is applied to the list after the removal, which may also have dropped an
			// emptied header before the item.
			this.remove(li);
			this.insterAtIndex(dstPosition,li);
			this.notifyDataSetChanged();
			return true;
		}
		
		public void insterAtIndex(int i,ListItemObj li){
			listItemsDataSource.add(i, li);
		}
		
		/**
		 * Returns the first item whose name matches ignoring case, skipping headers and strings.
		 * Returns -1 for a null name or no match. Outside edit mode, cart positions are searched
		 * too.
		 */
		public int findItemPosition(String name){
			try {
				if (name==null) return -1;
				int ret=-1;
				for (int i=0 ;i<getCount() && ret==-1; i++){
					if (getItemViewType(i)!=1) continue; //header
					ListItemObj li=	(ListItemObj)getItem(i);
					if (li==null || li.getName()==null) continue;
					if (li.getName().equalsIgnoreCase(name)) ret = i;
				}
				return ret;
			} catch (RuntimeException re) {
				throw re;
			}
		}



		@Override
		public int getViewTypeCount() {
			// Must cover every type 0 to 4 returned by getItemViewType.
			return 5;
		}



	}

	public class UncheckAllClickListener implements android.view.View.OnClickListener{
		UncheckAllClickListener(){
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("UNCHECK_ALL_ITEMS");
			mSwipeRefreshLayout.setRefreshing(false);
			showDialog(14);
		}
	}

	public class HelpClickListener implements android.view.View.OnClickListener{
		HelpClickListener(){
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("HELP_IN_CARD_SCREEN");
			mSwipeRefreshLayout.setRefreshing(false);
			showDialog(13);
		}
	}

	public class CheckoutClickListener implements android.view.View.OnClickListener{
		CheckoutClickListener(){
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("CHECK_OUT_LIST");
			mSwipeRefreshLayout.setRefreshing(false);
			if (currentList == null) return;
			// A list the user does not own gets dialog 12 unless it is in shared state 4 and not
			// managed. All other lists get dialog 11.
			if (!currentList.isOwnedList() && (currentList.getSharedState() != 4
					|| currentList.getIsManaged())){
				showDialog(12);
			}else{
				showDialog(11);
			}
		}
	}

	public class GoOnTopListener implements android.view.View.OnClickListener{
		GoOnTopListener(){
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("GO_ON_TOP_OF_LIST");
			mSwipeRefreshLayout.setRefreshing(false);
			if (currentList == null) return;
			getListView().smoothScrollToPositionFromTop(0, top);
		}
	}

	public class EditItemClickListener implements android.view.View.OnClickListener{
		int position=0;
		EditItemClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_ITEM");
			mSwipeRefreshLayout.setRefreshing(false);
			if (listAdapter==null) return;
			Object o=listAdapter.getItem(position);
			// Exact class match, so headers, strings and subclasses are ignored.
			if (o==null || !o.getClass().equals(ListItemObj.class)) return;
			ListItemObj li=(ListItemObj)o;
			if (li==null) return;
			openItemDetailsScreen(li);
		}
	}

	public class DeleteItemClickListener implements android.view.View.OnClickListener{
		int position=0;
		DeleteItemClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("ITEM_WAS_DELETED_IN_LIST");
			ListItemObj li=(ListItemObj)listAdapter.getItem(position);
			deleteOneItem(position);
		}
	}



	public class ItemHeaderListener implements android.view.View.OnLongClickListener, android.view.View.OnClickListener{
		ProductCatalogItem catalogItem = null;
		ItemHeaderListener (ProductCatalogItem catalogItem){
			this.catalogItem = catalogItem;
		}
		@Override
		public boolean onLongClick(View v) {
			handleClick( );
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
		@Override
		public void onClick(View v) {
			handleClick( );
		}

		private void handleClick(){
			mSwipeRefreshLayout.setRefreshing(false);
			long itemId = -1;
			// A root item opens its own aisle. Any other item opens its parent's aisle.
			if (catalogItem.getIsParrentRoot()) itemId = catalogItem.getCatalogItemID();
			else itemId = catalogItem.getParentCatalogItemID();
			showAisleScreen(false,true,itemId);
		}


	}

}
