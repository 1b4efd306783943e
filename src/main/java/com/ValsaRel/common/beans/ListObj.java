package com.ValsaRel.common.beans;

import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.webservice.GetShareListWithUserArrayCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetShareListWithUserArrayRequest;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.QuickSorter;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.InvokeListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shopping list object.
 */
public class ListObj implements EnhancedItem ,Serializable {

    /**
     * Changing this value makes instances serialized with the old one unreadable.
     */
    private static final long serialVersionUID = 4030930096006366521L;

    /**
     * Holds ListItemObj elements. Several methods synchronize on this Vector, and assigning a new
     * Vector means later locks no longer exclude threads still holding the old one.
     */
    public Vector<ListItemObj> listItems;
    protected long listId, locationId, retailerId, userId, lastModified, lastLocalModified, dateCreated, lastSyncDate;
    public long LastItemOrder = 1;
    protected int absoluteListUserOrder = 0;
    protected long associatedChecklistId;    
    protected String name, username;
    protected long remoteListID;
    protected int listUpdateType;
      
    /**
     * Five minutes, 300000 ms, the gap used by timeToGetListOfSubscribers.
     */
    private long timeTresHold = 5 * 60 * 1000; // 5 min

    protected int listType;        
	protected long itemCount;
    protected boolean checked;
	protected long uncheckedItemCount;
	protected ShopLocalStore store;
	protected int sharedState;
	public Vector userOrder;
	public Vector smartOrder;

	protected String nextListName;

    protected boolean isManaged;
    protected boolean isDirty;
    private boolean isCreatedOnBlackberryClient;
    private long timeStamp;
    private double totalPriceWithoutCoupon;
    
    private String listURL="";
    private GetShareListWithUserArrayCall getShareListWithUserArrayCall;
    /**
     * null means not fetched yet. An empty list means the last call failed or found nobody.
     */
    private ArrayList<String> listOfSubscribers=null;
    
    /**
     * Used as the category when no other is found, and compared against catalog parents during
     * merges.
     */
    public static final long ungroupedCategoryID = -199;

    public ListObj() {
        listItems = new Vector();
        isCreatedOnBlackberryClient = false;
    }
    
    public ListObj(JSONObject json, boolean shareListFlat )throws Exception {
        parseFromJSON(json, shareListFlat);
    }

    /**
     * Fills the list object from JSON.
     * @param json the json object representing the list parameters and items.
     * @param shareListFlat true if the list parameters are at the top level and no items are present
     * @throws Exception 
     */
    private void parseFromJSON(JSONObject json, boolean shareListFlat) throws Exception {
        try {
        	listItems = new Vector();
        	
        	JSONObject shopperListInfo;
        	if(shareListFlat)
        	{
        		shopperListInfo=json;
        	}
        	else
        	{
        		shopperListInfo = json.getJSONObject("shopperListInfo");
        	}
            
            // An empty listUuid is skipped, so listId keeps its earlier value.
            if (!shopperListInfo.isNull("listUuid") && !shopperListInfo.getString("listUuid").equalsIgnoreCase("")) listId = shopperListInfo.getLong("listUuid");
            if (!shopperListInfo.isNull("listId")) remoteListID = shopperListInfo.getLong("listId");
            if (!shopperListInfo.isNull("name")) name = (String) shopperListInfo.get("name");
            // Read with getInt, so these long fields only receive values in int range.
            if (!shopperListInfo.isNull("userId")) userId = shopperListInfo.getInt("userId");
            if (!shopperListInfo.isNull("username")) username = (String) shopperListInfo.get("username");
            if (!shopperListInfo.isNull("dateCreated")) dateCreated = shopperListInfo.getLong("dateCreated");
            if (!shopperListInfo.isNull("lastModified")) lastModified = shopperListInfo.getLong("lastModified");
            if (!shopperListInfo.isNull("listType")) listType = shopperListInfo.getInt("listType");
            if (!shopperListInfo.isNull("sharedState")) sharedState = shopperListInfo.getInt("sharedState");
            if (!shopperListInfo.isNull("absoluteListUserOrder")) {
                absoluteListUserOrder = shopperListInfo.getInt("absoluteListUserOrder");
            }
            if (!shopperListInfo.isNull("retailerId")) retailerId = shopperListInfo.getInt("retailerId");
            if (!shopperListInfo.isNull("locationId")) locationId = shopperListInfo.getInt("locationId");
            if (!shopperListInfo.isNull("associatedChecklistId")) associatedChecklistId = shopperListInfo.getInt("associatedChecklistId");
            if (!shopperListInfo.isNull("uncheckedItemCount")) uncheckedItemCount = shopperListInfo.getInt("uncheckedItemCount");

            if (!shopperListInfo.isNull("listURL")) listURL= shopperListInfo.getString("listURL"); 
            
            if (!shopperListInfo.isNull("isManaged")) isManaged =(boolean) shopperListInfo.getBoolean("isManaged");
            if (!shopperListInfo.isNull("isDirty")) isDirty =(boolean) shopperListInfo.getBoolean("isDirty");
            else isDirty = true; // lists without a dirty flag are marked dirty
            
            // Items are read only in the nested form. They take listId parsed above, so listUuid
            // must be read before this point.
            if(!shareListFlat)
            {
            	if(!json.isNull("shopperListItemArray"))
            	{
            		JSONArray itemArray = json.getJSONArray("shopperListItemArray");
            		
            		for (int i=0;i<itemArray.length();i++) {
            			JSONObject itemArrayItem = itemArray.getJSONObject(i);
            			listItems.addElement(new ListItemObj(itemArrayItem, listId));
            		}
            	}
            }
            
            // Every parse restarts the two-minute window of isTimeForSync.
            lastSyncDate = System.currentTimeMillis();

        } catch (JSONException e) {
            throw new RuntimeException("Error in ListObj constructor :" + e.getMessage());
        } catch (Exception e) {
            Logger.log("ERROR in ListItemObj.constructor parsing from JSON : " + e.getMessage(), 1);
            throw e;
        }
    }
    
    public void parseFromA2l(String s) throws Exception {
        try {
            // Replaces all items but keeps listId, so items read here carry whatever listID
            // ListItemObj gives them by default.
            listItems = new Vector();
            JSONObject json = new JSONObject(s);
            
            // name
            if (!json.isNull("listName")) name = (String) json.get("listName");
            // URL
            if (!json.isNull("listURL")) listURL =(String) json.get("listURL");
            // list type
            if (!json.isNull("listType")) listType = json.getInt("listType");
            
            // item list
            if (!json.isNull("itemList")) {
            	JSONArray items = json.getJSONArray("itemList");
            	for (int i=0;i<items.length();i++) {
            		JSONObject item = items.getJSONObject(i);
            		ListItemObj itemObj = new ListItemObj();
            		itemObj.parseFromA2l(item);
            		listItems.addElement(itemObj);
            	}
            }
        } catch (JSONException e) {
            throw new RuntimeException("Error in ListObj constructor :" + e.getMessage());
        } catch (Exception e) {
            Logger.log("ERROR in ListItemObj.constructor parsing from JSON : " + e.getMessage(), 1);
            throw e;
        }
    }
    
    public ListObj(String listName) {
    	this();
        this.name = listName;
    }

    public ListObj(long listId, String listName) {
    	this();
        this.listId = listId;
        this.name = listName;
    }

    public ListObj(long locID, long listID, String listName) {
    	this();
        this.retailerId = locID;
        this.listId = listID;
        this.name = listName;
    }
    
    /**
     * Checks whether item with provided name exists in the list
     * @param itemName
     * @return true if the item is in the list
     */
    public boolean isInList(String itemName){
    	// Exact, case-sensitive match on Name, unlike getItemByName. Any exception while scanning
    	// is logged and reported as not found.
    	try{
    		for(int i=0;i<listItems.size();i++){
    			ListItemObj item=(ListItemObj)listItems.elementAt(i);
    			if(item.Name.equals(itemName))
    				return true;
    		}
    		
    	}
    	catch(Exception ex){
			Logger.log(" Exception in  isInList() : "+ex.toString(), 1);
		}
    	return false;
    }
    
    /**
     * Generates an array of ad keywords from the first ten list items to convey context for Advertisements
     * @return
     */
    public PDNAdKeyword[] getAdKeywordsFromItems(){
    	// At most the first ten items, in storage order. For example, three items give three
    	// keywords and an empty list gives an empty array.
    	ArrayList adKeywordArray=new ArrayList();
        Vector vItems=this.getListItems();
        int topValue=10;
        if (vItems.size()<10) topValue=vItems.size();
        for (int i=0;i<topValue;i++){
        	ListItemObj currentItem=(ListItemObj)vItems.get(i);
        	adKeywordArray.add(new PDNAdKeyword(Long.toString(currentItem.getProductCatalogID()), currentItem.getName()));
        }
        Object[] tempArray=adKeywordArray.toArray();
        int sizeVector=tempArray.length;
        PDNAdKeyword arrayKeywords[]=new PDNAdKeyword[sizeVector];
        for (int i=0;i<sizeVector;i++){
        	arrayKeywords[i]=(PDNAdKeyword)tempArray[i];
        }
        return arrayKeywords;
    }
    
    /*-
     -----------------------------
     MAIN LIST OBJECT METHODS
     -----------------------------
     */

    /**
     * Function to get list items
     *
     * @return ShopItems list user order
     */
    public Vector getListItems() {
    	if(listItems==null)
    	{
    		listItems=new Vector();
    	}
        return listItems;
    }
    
    public Vector getProperOrder(int sortOrder)
    {
    	Vector output=null;
    	
    	// 0, 1 and any unknown value fall back to user order. Only user order returns the live
    	// Vector; the others return new collections.
    	if(sortOrder==0)
    	{
    		output=getUOOrder();
    	}
    	else if(sortOrder==2)
    	{
    		output=getAlphaOrder();
    	}
    	else if(sortOrder==3)
    	{
    		output=getAisileOrder();
    	}
    	else if(sortOrder==4)
    	{
    		output=getLastModifiedOrder();
    	}
    	else
    	{
    		output=getUOOrder();
    	}
    	
    	return output;
    }

    /**
     * Gets a the items sorted by user order
     *
     * @return Vector of ListItems
     */
    public Vector getUOOrder() {
        // Returns the live Vector itself, so changes by the caller change this list.
        return listItems;
    }

    /**
     * Gets the unchecked items sorted by user defined order from an imported array
     *
     * @param listItems array of list items
     * @return Vector of ListItems
     */
    public Vector getManualOrder(Vector<ListItemObj> listItems) {
        Vector output = new Vector();
        ProductCatalogItem product;
        for (int i = 0; i < listItems.size(); i++) {
            // update product unit of measure to the list-specific one
            product = ProductCatalogDal.findItemByID(((ListItemObj) listItems.elementAt(i)).getProductCatalogID());
            if (product!=null && ((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure() != null && !((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure().isEmpty())
            	product.setUnitOfMeasure(((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure());
            if (!((ListItemObj) listItems.elementAt(i)).getChecked()) {
                    output.addElement((ListItemObj) listItems.elementAt(i));
            }
        }
        // Collections.sort is stable, so items with equal order keep their input order.
        Collections.sort(output, new AbsoluteOrderComparator());
        return output;
    }
    
    
    /**
     * Gets the unchecked items sorted by last modified timestamp, newest first
     * @return Vector of ListItems
     */
    public Vector getLastModifiedOrder() {
        ProductCatalogItem product;
        Vector output = new Vector();
        for (int i = 0; i < listItems.size(); i++) {
        	product = ProductCatalogDal.findItemByID(((ListItemObj) listItems.elementAt(i)).getProductCatalogID());
        	if (product!=null && ((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure() != null && !((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure().isEmpty())
            	product.setUnitOfMeasure(((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure());
            if (!((ListItemObj) listItems.elementAt(i)).getChecked()) {
                    output.addElement((ListItemObj) listItems.elementAt(i));
            }
        }
        // Newest first. Items with equal timestamps keep their storage order.
        Collections.sort(output, new LastModifiedComparator());
        return output;
    }    
    public Vector getLastModifiedOfflineOrder(Vector<ListItemObj> listItems) {
    	ProductCatalogItem product;
        Vector output = new Vector();
        for (int i = 0; i < listItems.size(); i++) {
           // update product unit of measure to the list-specific one
        	product = ProductCatalogDal.findItemByID(((ListItemObj) listItems.elementAt(i)).getProductCatalogID());
        	if (product!=null && ((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure() != null && !((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure().isEmpty())
            	product.setUnitOfMeasure(((ListItemObj) listItems.elementAt(i)).getUnitOfMeasure());
            if (!((ListItemObj) listItems.elementAt(i)).getChecked()) {
            	output.addElement((ListItemObj) listItems.elementAt(i));
            }
        }
        Collections.sort(output, new LastModifiedOfflineComparator());
        return output;
    }

    /**
     * Gets the unchecked items sorted by user defined order
     *
     * @return array of list items
     */
    public Vector getManualOrder() {
        Vector output = new Vector();
        for (int i = 0; i < listItems.size(); i++) {
            if (!((ListItemObj) listItems.elementAt(i)).getChecked())
                output.addElement((ListItemObj) listItems.elementAt(i));
        }
        Collections.sort(output, new AbsoluteOrderComparator());
        return output;
    }

    /**
     * Gets a copy of the items
     *
     * @return Vector of ListItems
     */
    public Vector getAlphaOrder() {
		// A shallow, unsorted copy in storage order, checked items included.
		return cloneListItems(); 
    }
    
    public Vector getAlphaOrderList(Vector<ListItemObj> listItems) {
		Vector output = new Vector();
		for (int i = 0; i < listItems.size(); i++) {
			if (!((ListItemObj) listItems.elementAt(i)).getChecked())
				output.addElement((ListItemObj) listItems.elementAt(i));
		}
		// Sorted in place. Only unchecked items are included; the cart variants below keep only
		// checked ones.
		QuickSorter.quicksort(output, true);
		return output;
	}
    
    public Vector getAlphaOrderList() {
		Vector vReturnToSort = new Vector();
		for (int i = 0; i < listItems.size(); i++) {
			if (!((ListItemObj) listItems.elementAt(i)).getChecked())
				vReturnToSort.addElement((ListItemObj) listItems.elementAt(i));
		}
		QuickSorter.quicksort(vReturnToSort, true);
		return vReturnToSort;
	}
    
    public Vector getAlphaOrderCart(Vector<ListItemObj> listItems) {
		Vector output = new Vector();
		for (int i = 0; i < listItems.size(); i++) {
			if (((ListItemObj) listItems.elementAt(i)).getChecked())
				output.addElement((ListItemObj) listItems.elementAt(i));
		}
		QuickSorter.quicksort(output, true);
		return output;
	}
    
    public Vector getAlphaOrderCart() {
		Vector vReturnToSort = new Vector();
		for (int i = 0; i < listItems.size(); i++) {
			if (((ListItemObj) listItems.elementAt(i)).getChecked())
				vReturnToSort.addElement((ListItemObj) listItems.elementAt(i));
		}
		QuickSorter.quicksort(vReturnToSort, true);
		return vReturnToSort;
	}
    
    

    /**
     * Gets the list of items grouped by catalogue
     *
     * @return array
     */
    public Vector getAisileOrder() {
	return new ProductCategoryList().getGroupedItems(this.getAlphaOrder());
    }
    
    public Vector getAisleOrderFromCompleteList(ShopLocalStore store,Vector<ListItemObj> items)
    {
    	// These overloads differ only in the mode argument: 2 for the complete list, 0 for the
    	// list and 1 for the cart.
    	return new ProductCategoryList().getGroupedItems(items,store,2);
    }
    
    public Vector getAisleOrderFromList(ShopLocalStore store,Vector<ListItemObj> items)
    {
    	return new ProductCategoryList().getGroupedItems(items,store,0);
    }
    
    public Vector getAisleOrderFromList(ShopLocalStore store)
    {
    	return new ProductCategoryList().getGroupedItems(this.getAlphaOrder(),store,0);
    }
    
    public Vector getAisleOrderFromList()
    {
    	return new ProductCategoryList().getGroupedItemsFromList(this.getAlphaOrder());
    }
    
    public Vector getAisleOrderFromCart(ShopLocalStore store,Vector<ListItemObj> items)
    {
    	return new ProductCategoryList().getGroupedItems(items,store,1);
    }
    
    /*-
     -----------------------------
     SHOP ITEM METHODS
     -----------------------------
     */

    /**
     * Gets the name of the item which comes after item specified by provided name
     */
    public String getNextItemName(String itemName){
    	// Case-sensitive and first match only. Returns an empty string when the name is missing or
    	// belongs to the last item.
    	Vector itemList=getUOOrder(); // get items in the list
    	for(int i=0;i<itemList.size();i++){
    		ListItemObj item=(ListItemObj)itemList.elementAt(i);
    		if(item.Name.equals(itemName))
    		{
    			i++; // go to next iteration 
    			if(i<itemList.size()) // if item is found and is not last in the list
    				return ((ListItemObj)itemList.elementAt(i)).getName();
    			else // if item is found but is last in the list,exit function with empty string
    				break;
    		}
    	}
    	return "";
    }

    /**
     * Adds one to order of items coming after the added one
     *
     * @param items        List of items
     * @param order        The order of the added item (unused)
     * @param currentIndex The index from which the items are bumped
     */
    private void bumpOrder(Vector items, int order, int currentIndex) {
    	
    	// The order argument is not read. Each name in items must resolve through getItemByName,
    	// otherwise incrementing throws a NullPointerException.
    	for (int i = currentIndex; i < items.size(); i++) {
    		ListItemObj indexedItemObj=getItemByName(((ListItemObj)items.elementAt(i)).getName());
    		indexedItemObj.AbsoluteUserOrder++;
        }
    }

    /**
     * Gets the number of unchecked items in list
     *
     * @return count of unchecked items in list
     */
    public int getUncheckedCnt() {
        if (listItems == null) {
            return 0;
        } else {
            int unchecked = 0;

            for (int i = 0; i < listItems.size(); i++) {
                if (!((ListItemObj)listItems.elementAt(i)).getChecked())
                    unchecked++;
            }
            return unchecked;
        }
    }

    /**
     * Checks whether the item is checked
     *
     * @param index    of the item to check
     * @param orderSrc order source, only "User" is supported
     * @return 0 - item not checked, 1 - item checked, -1 if request is invalid
     */
    public int CheckCheckedItem(int index, String orderSrc) {
        int retval = -1;

        // Only "User" is handled; any other source returns -1.
        if (listItems == null || index >= listItems.size()) {
            return -1;
        } else if (orderSrc.equals("User")) {
        	retval = ((ListItemObj)getUOOrder().elementAt(index)).getChecked() ? 1 : 0;
        }
        return retval;
    }

    /**
     * Deletes a product from the list
     *
     * @param itemName name of the item to delete
     */
    public void removeListItem(String itemName) {
    	
        // Removes only the first exact match. The database and the orders of the other items are
        // not touched.
        for (int i=0;i<listItems.size();i++) {
            if (((ListItemObj) listItems.elementAt(i)).getName().equals(itemName)) {
                listItems.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Adds new item to the list
     *
     * @param newItem
     * @param itemName name of the item at whose position the new item is inserted
     * @param order    passed on to bumpOrder
     */
    public void insertListItem(ListItemObj newItem, String itemName, int order) {
        // When the anchor name is found (exact, case-sensitive), the new item takes the anchor's
        // order. The anchor and every item after it are bumped first, and the new item is inserted
        // after the bump, so it is not bumped itself.
        newItem.setDirty(true);
        newItem.listID = this.listId;

        int index = -1;
        Vector xItems = getUOOrder();

        if ((index = getItemIndex(xItems, itemName)) != -1) {
            // For example, an anchor at index 2 with order 5 gives the new item order 5 and moves
            // the anchor to 6.
            newItem.AbsoluteUserOrder = ((ListItemObj)xItems.elementAt(index)).AbsoluteUserOrder;
                bumpOrder(xItems, order, index);
        } else {
            // With no anchor, the order is one past the highest stored order, or 0 on an empty list.
            // The item is still inserted at index 0.
            ListItemObj lastItem = null;
            for (int i = 0; i < xItems.size(); i++)
                if (lastItem == null || ((ListItemObj)xItems.elementAt(i)).AbsoluteUserOrder > lastItem.AbsoluteUserOrder)
                    lastItem = (ListItemObj)xItems.elementAt(i);
            if (lastItem == null)
                newItem.AbsoluteUserOrder = 0;
            else
                newItem.AbsoluteUserOrder = lastItem.AbsoluteUserOrder +
                                            1;
            index = 0;
        }
        // The store order is the item count before the insert. For example, three existing items
        // give 3.
        newItem.AbsoluteStoreOrder = listItems.size();
        listItems.insertElementAt(newItem, index);
        
        LastItemOrder++; // incremented as we add an item
    }

    /**
     * Check whether a call to Get List details is pending on the internet
     *
     * @return true if list is in the queue
     */
    public boolean isQueued() {
        // Keyed on the list ID as a string. The meaning of the last argument is up to WS.isQueued.
        Hashtable ht = new Hashtable();
        ht.put("listID", Long.toString(this.listId));
        return WS.isQueued("GetListDetails", ht, 5);
    }

    /**
     * Unchecks all items
     *
     * @return true is changes are made
     */
    public boolean reset() {
        // Returns true whenever the list has items, even if none were checked.
        boolean changed = false;
        Enumeration e = listItems.elements();
        while (e.hasMoreElements()) {
            ((ListItemObj)e.nextElement()).uncheck();
            changed = true;
        }
        return changed;
    }

    /**
     * Deletes all products from list
     */
    public void removeAllItems() {
        // Earlier references to the old Vector, such as from getUOOrder, still see the old items.
        listItems = new Vector();
    }

    public long getID() {
        return listId;
    }

    public void setListID(long newID) {
        // The new ID is pushed to every item so they stay consistent with the list.
        listId = newID;
        updateItemListID(newID);
    }

    public long getLocID() {
        return locationId;
    }

    public void setLocID(long locId) {
        locationId = locId;
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public long getBrandID() {
        return retailerId;
    }

    public long getOwnerID() {
        return userId;
    }

    /**
     * @return the lastSyncDate
     */
    public long getLastSyncDate() {
        return lastSyncDate;
    }

    /**
     * @return the remoteListID
     */
    public long getRemoteListID() {
        return remoteListID;
    }

    /**
     * @param lastSyncDate the lastSyncDate to set
     */
    public void setLastSyncDate(long lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
    
    public boolean isTimeForSync() {
        long now = System.currentTimeMillis();
        // 120 * 1000 ms is two minutes. A lastSyncDate of 0 always counts as due.
        return (lastSyncDate + (120 * 1000)) < now; // 2 min
    }
    
    public void setBrandID(long brdID) {
        retailerId = brdID;
    }
    
    public void setChecked(boolean checked){
    	this.checked=checked;
    }

	public int getListUpdateType() {
	    return listUpdateType;
	}

	public void setListUpdateType(int listUpdateType) {
	    this.listUpdateType = listUpdateType;
	}

	public void setNextListName(String nextListName){
		this.nextListName=nextListName;
	}
	
	public String getNextListName(){
		return this.nextListName;
	}

	public int getAbsoluteListUserOrder() {
		return absoluteListUserOrder;
	}

	public void setAbsoluteListUserOrder(int absoluteListUserOrder) {
		this.absoluteListUserOrder = absoluteListUserOrder;
	}    

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public long getAssociatedChecklistId() {
		return associatedChecklistId;
	}

	public void setAssociatedChecklistId(long associatedChecklistId) {
		this.associatedChecklistId = associatedChecklistId;
	}   
	
	public long getItemCount() {
		return itemCount;
	}

	public void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}
	
	public long getUncheckedItemCount() {
		return uncheckedItemCount;
	}

	public void setUncheckedItemCount(long uncheckedItemCount) {
		this.uncheckedItemCount = uncheckedItemCount;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}	
	
	public int getSharedState() {
		return sharedState;
	}

	public void setSharedState(int sharedState) {
		this.sharedState = sharedState;
	}
	
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public long getLastLocalModified() {
		return lastLocalModified;
	}

	public void setLastLocalModified(long lastLocalModified) {
		this.lastLocalModified = lastLocalModified;
	}
	
	public long getAdaptiveLastModified(){
		long lastMod = getLastModified();
		// Zero means the server time was never set, so the local one is used.
		if (lastMod == 0)
			lastMod = getLastLocalModified();
		return lastMod;
	}
	public void setRemoteListID(long remoteListID) {
		this.remoteListID = remoteListID;
	}

	public ShopLocalStore getStore() {
		// Loaded once and cached. It stays null if there is no default shop.
		if(store==null)
			store=ShopDal.getDefaultShop();
		return store;
	}

	public void setStore(ShopLocalStore store) {
		this.store = store;
	}	
	
    public boolean getIsManaged(){
    	return isManaged;
    }
    
    public void setManaged(boolean isManaged){
    	this.isManaged=isManaged;
    }

    public boolean getIsDirty(){
    	return isDirty;
    }
    
    public void setIsDirty(boolean isDirty){
    	this.isDirty=isDirty;
    }
    
	public String getListURL() {
		return listURL;
	}

	public void setListURL(String listURL) {
		this.listURL = listURL;
	}

    /**
     * @param toCopy the remote list to refresh from
     */
    public void refreshFromOtherObject(ListObj toCopy) {
        // listId, isManaged and isDirty are not copied, so this object keeps its own identity and
        // flags.
        this.name = toCopy.name;
        this.userId = toCopy.userId;
        this.username = toCopy.username;
        this.dateCreated = toCopy.dateCreated;
        this.lastModified = toCopy.lastModified;
        this.listType = toCopy.listType;
        this.sharedState = toCopy.sharedState;
        this.absoluteListUserOrder = toCopy.absoluteListUserOrder;
        this.retailerId = toCopy.retailerId;
        this.locationId = toCopy.locationId;
        this.remoteListID = toCopy.remoteListID;
        this.associatedChecklistId = toCopy.associatedChecklistId;
        this.uncheckedItemCount = toCopy.getUncheckedItemCount();
        // After this both objects hold the same Vector. updateItemListID below then rewrites the
        // items of toCopy to this list's ID too.
        this.listItems = toCopy.listItems;
        this.lastSyncDate = toCopy.getLastSyncDate();
        this.sortItemsOrder=toCopy.getItemsSortOrder();
        this.listURL=toCopy.getListURL();
        this.listOfSubscribers=toCopy.getListOfSubscribers();
        this.updateItemListID(this.listId);
    }

    public void reloadWithRemoteShopperList(ListObj obj,boolean localFirst) {
        // copy the list fields from the remote list
        this.name = obj.name;
        this.userId = obj.userId;
        this.username = obj.username;
        this.dateCreated = obj.dateCreated;
        this.lastModified = obj.lastModified;
        // The local modification time is aligned with the remote one, so getAdaptiveLastModified
        // reports the server value afterwards.
        this.lastLocalModified = obj.lastModified;
        this.listType = obj.listType;
        this.sharedState = obj.sharedState;
        this.retailerId = obj.retailerId;
        this.locationId = obj.locationId;
        this.remoteListID = obj.remoteListID;
        this.associatedChecklistId = obj.associatedChecklistId;
        this.uncheckedItemCount = obj.getUncheckedItemCount();
        this.lastSyncDate = obj.getLastSyncDate();
        this.isManaged = obj.getIsManaged();
        this.listURL = obj.getListURL();
        if(!localFirst) // merge the remote items into the local ones
        {
	        DB2Dal.updateListDetailsDirect(this);
	        updateItemsSavingState(obj);
        }
        else // take the remote items, keeping the local manual order
        {
        	// The order copy must run before listItems is replaced, because it reads the current
        	// local items. The catalog sync runs before the database write so the write sees the
        	// updated catalog IDs.
        	transferManualListOrderFromCurrentList(obj);
        	this.listItems=obj.listItems;
        	syncAllWithProductCatalog();
        	DB2Dal.updateListDirect(this);
        }
        
    }

    /**
     * Merges the items of the remote list into this list and saves the changes in the database.
     * @param remoteShopperList
     */
    // Note: last sync date of the items is not updated in this method
    private void updateItemsSavingState(ListObj remoteShopperList) {

        Vector newInserts = new Vector();
        Vector updates = new Vector();
        Vector deletes = new Vector();

        // Deletions are only collected while the index loop runs and are applied after it, because
        // removing inside the loop would shift indexes and skip items. The database is written
        // after the lock is released, in the order updates, deletes, inserts.
        synchronized (this.listItems) {
            // check which local items need to be updated or deleted
            for (int i = 0; i < this.listItems.size(); i++) {
                ListItemObj localItem = (ListItemObj) this.listItems.elementAt(i);
                boolean exist = false;
                for (int j = 0; j < remoteShopperList.listItems.size(); j++) {
                    ListItemObj remoteitem = (ListItemObj) remoteShopperList.listItems.elementAt(j);
                    // Items are matched by name, ignoring case. A matched item is rewritten from
                    // the remote copy only when the lastModified values differ, so equal
                    // timestamps leave local edits untouched.
                    if (localItem.getName().equalsIgnoreCase(remoteitem.getName())) {
                        // item identified
                        exist = true;
                        if (localItem.getLastModified() != remoteitem.getLastModified()) {
                        	Logger.log("Updating item add : " + localItem.getName(), 0);
                        	Logger.log("Old date : " + localItem.getLastModified(), 0);
                        	Logger.log("New date : " + remoteitem.getLastModified(), 0);
                        	// copy details from remote to local
                        	localItem.setID(remoteitem.getID());
                        	localItem.setListID(remoteitem.getListID());
                        	localItem.setName(remoteitem.getName());
                        	localItem.setQuantity(remoteitem.getQuantity());
                        	localItem.setChecked(remoteitem.getChecked());
                        	localItem.setLastModified(remoteitem.getLastModified());
                        	localItem.setDateCreated(remoteitem.getDateCreated());
                        	localItem.setProductCatalogID(remoteitem.getProductCatalogID());
                        	localItem.setUnitOfMeasure(remoteitem.getUnitOfMeasure());
                        	localItem.setNote(remoteitem.getNote());
                        	localItem.setCouponExpiration(remoteitem.getCouponExpiration());
                        	localItem.setCouponID(remoteitem.getCouponID());
                        	localItem.setCouponSourceID(remoteitem.getCouponSourceID());
                        	localItem.setCouponType(remoteitem.getCouponType());
                        	localItem.setCouponValue(remoteitem.getCouponValue());
                        	localItem.setUPC(remoteitem.getUPC());
                        	localItem.setBrandName(remoteitem.getBrandName());
                        	
                        	// For sharedState 4 or 2, the local category is kept unless its
                        	// catalog parent is ungroupedCategoryID. For any other state, the
                        	// local category list is never replaced here.
                        	if(remoteShopperList.getSharedState()==4 || remoteShopperList.getSharedState()==2){
                        		// for shared lists keep the local category unless it is ungrouped,
                        		// otherwise use the category from the server
                        		ProductCatalogItem product=ProductCatalogDal.findItemByItemName(localItem.getName());
                        		if(product!=null){
                        			ProductCatalogItem parent=ProductCatalogDal.getParentCategoryItem(product.getCatalogItemID());
                        			if(parent.getCatalogItemID()==ListObj.ungroupedCategoryID)
                                		localItem.setCategoryList( remoteitem.getCategoryList() ); // copy remote category for sync consistency
                        		}
                        		else{
                        			localItem.setCategoryList( remoteitem.getCategoryList() );
                        		}
                        	}
                        	
                        	try {
                				localItem.setProductCatalogID(ProductCatalogDal.createOrCheckItem( localItem.getCategoryList(), localItem.getName(), true));
                				// update information
                				ProductCatalogItem product=ProductCatalogDal.findItemByItemName(localItem.getName());
                				if (product!=null) product.setUpc(localItem.getUPC());
                				ProductCatalogDal.updateProductCatalogItem(product);
                			} catch (Exception e) {
                				Logger.log("ERROR in ListItemObj.constructor check for product catalog ID: " + e.getMessage(), 1);
                			}
                        	updates.add(localItem);
                        }
                        break;
                    }
                }
                if (!exist) {
                    deletes.add(localItem);
                }
            }
            // check which items locally doesn't exist, need to be add
            for (int i = 0; i < remoteShopperList.listItems.size(); i++) {
                ListItemObj remoteItem = (ListItemObj) remoteShopperList.listItems.elementAt(i);
                boolean exist = false;
                for (int j = 0; j < this.listItems.size(); j++) {
                    ListItemObj localItem = (ListItemObj) listItems.elementAt(j);
                    if (localItem.getName().equalsIgnoreCase(remoteItem.getName())) {
                        // item identified
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                	try {
        				remoteItem.setProductCatalogID(ProductCatalogDal.createOrCheckItem(remoteItem.getCategoryList(), remoteItem.getName(), false));
        				// update information
        				ProductCatalogItem product=ProductCatalogDal.findItemByItemName(remoteItem.getName());
        				if (product!=null) product.setUpc(remoteItem.getUPC());
        				ProductCatalogDal.updateProductCatalogItem(product);
        			} catch (Exception e) {
        				Logger.log("ERROR in ListItemObj.constructor check for product catalog ID: " + e.getMessage(), 1);
        			}
                    newInserts.add(remoteItem);
                    this.listItems.add(remoteItem);
                }
            }

            // delete local items that are not present on server
            for (int i = 0; i < deletes.size(); i++) {
                ListItemObj item = (ListItemObj) deletes.elementAt(i);
                this.listItems.remove(item);
            }
        } // end synchronised block

        // update db
        // 1. updates 
        for (int i =0; i < updates.size(); i++){
        	ListItemObj tmp_li = (ListItemObj) updates.elementAt(i);
        	DB2Dal.updateListItemDirect(tmp_li, tmp_li.getName());
        } 
        // 2. deletes
        for (int i = 0; i < deletes.size(); i++){
        	ListItemObj tmp_li = (ListItemObj) deletes.elementAt(i);
        	DB2Dal.deleteListItemDirect(tmp_li, true);
        }
        // 3. inserts
        for (int i = 0; i < newInserts.size(); i++){
        	ListItemObj tmp_li = (ListItemObj) newInserts.elementAt(i);
        	DB2Dal.insertListItemDirect(tmp_li, true);
        }
    }

    /**
     * Update list details and items timestamps.
     * @param remoteShopperList
     */
    public void updateItemsTimestamps(ListObj remoteShopperList) {
        this.name = remoteShopperList.name;
        this.userId = remoteShopperList.userId;
        this.username = remoteShopperList.username;
        this.dateCreated = remoteShopperList.dateCreated;
        this.lastModified = remoteShopperList.lastModified;
        this.lastLocalModified = remoteShopperList.lastModified;
        this.listType = remoteShopperList.listType;
        this.sharedState = remoteShopperList.sharedState;
        this.retailerId = remoteShopperList.retailerId;
        this.locationId = remoteShopperList.locationId;
        this.remoteListID = remoteShopperList.remoteListID;
        this.associatedChecklistId = remoteShopperList.associatedChecklistId;
        this.uncheckedItemCount = remoteShopperList.getUncheckedItemCount();
        this.lastSyncDate = remoteShopperList.getLastSyncDate();
        this.isManaged = remoteShopperList.getIsManaged();
        this.listURL = remoteShopperList.getListURL();
        DB2Dal.updateListDetailsDirect(this);
        synchronized (this.listItems) {
        		// Only lastModified of items matched by name, ignoring case, is updated. Unmatched
        		// items on either side are left as they are.
        		for(int i = 0; i < remoteShopperList.listItems.size(); i++){
        			ListItemObj remoteItem = (ListItemObj) remoteShopperList.listItems.elementAt(i);
       			
        			for(int j = 0; j < this.listItems.size(); j++){
        				ListItemObj localItem = (ListItemObj) listItems.elementAt(j);
        				if (localItem.getName().equalsIgnoreCase(remoteItem.getName())) {
        					localItem.setLastModified(remoteItem.getLastModified());
        					DB2Dal.updateListItemDirect(localItem, localItem.getName());
        					break; // break from inner loop
        				}
        			}
        		}
        	}
    }

    
    public boolean isCouponInList(boolean forChecked) 
    {
    	// Only currency coupons count, and expiration is ignored. Returns false when the values
    	// sum to zero or less.
    	double couponTotal = 0.0;
        synchronized (this.listItems)
        {
            for (int i = 0; i < this.listItems.size(); i++) 
            {
            	float discountForItem=0.0f;
                try 
                {
                    ListItemObj item = (ListItemObj) this.listItems.elementAt(i);

                    if (item != null) 
                    {
                        if (item.getChecked() == forChecked) 
                        {
                            if(item.getCouponType().equals(CouponType.CURRENCY))
                            {
                            	discountForItem=item.getCouponValue();
                            	couponTotal += discountForItem;
                            }
                        }

                    }
                } 
                catch (Exception e) 
                {
                    // Failing items, such as ones without a coupon type, are skipped.
                    Logger.log("ERROR in ListItemObj.isCouponInList : " + e.getMessage(), 1);
                    continue;
                }
            }
        }
        return (couponTotal>0);
    }
    
    /**
     * Note: Tax is calculated only when Calculate Taxes option is enabled
     * @param forChecked
     * @return price
     */
    public double getTotalPrice(boolean forChecked) {
        // Resets the coupon-free total that getTotalSavings and getTotalWithoutCoupon read. Those
        // methods only reflect the latest call of this method.
        double total = 0.0;
        totalPriceWithoutCoupon = 0;
        synchronized (this.listItems) {
            double totalWithoutCoupon = 0.0;
            for (int i = 0; i < this.listItems.size(); i++) {
                try {
                    ListItemObj item = (ListItemObj) this.listItems.elementAt(i);

                    if (item != null) {
                        if (item.getChecked() == forChecked) {
                            float quantity = item.getQuantity();
                            // A quantity of zero is priced as one unit.
                            if (quantity == 0)
                            quantity=1.0f;
                            
                            double taxPercent = 0;
                            if (SettingsDal.getCalculateTaxesFlag()){
                            	
                                // find store associated with the list
                                ShopLocalStore store = this.getStore();
                    			boolean[] itemTaxes = store.getItemTaxes(item.getProductCatalogID());
                                // if single tax option set
                                if(!SettingsDal.getMultipleTaxesFlag()){
    					            if(itemTaxes[0]){
    					            	// if it is taxable then use the tax field
    							        taxPercent = (Double.parseDouble(SettingsDal.getTaxRate())); //default tax
    							    }
    							}
                    			// if multiple taxes is set
                    			else{
                    				if(itemTaxes[1] || itemTaxes[2] || itemTaxes[3] || itemTaxes[4]){
                        				// tax 1 is set
                        				if(itemTaxes[1]){
                        					taxPercent+=(Double.parseDouble(SettingsDal.getTaxRate()));
                        				}
                        				if(itemTaxes[2]){
                        					taxPercent+=(Double.parseDouble(SettingsDal.getProvincialTax()));
                        				}
                        				if(itemTaxes[3]){
                        					taxPercent+=(Double.parseDouble(SettingsDal.getTax3()));
                        				}
                        				if(itemTaxes[4]){
                        					taxPercent+=(Double.parseDouble(SettingsDal.getTax4()));
                        				}
                        			}
                    			}
                            }
                                
                            DecimalFormat decimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                            new DecimalFormat("#.##");
                            
                            double ourPrice = 0 ;
                            if(taxPercent==0)
                            {
                            	ourPrice = quantity * (this.getStore().getItemPrice(item.getProductCatalogID()));   
                            }
                            else
                            {
                            	// Tax is added per unit before multiplying by the quantity. For
                            	// example, price 2.00, quantity 3 and rates 5 and 8 give 3 * (2.00
                            	// + 0.26) = 6.78.
                            	ourPrice = quantity * (this.getStore().getItemPrice(item.getProductCatalogID()) + (this.getStore().getItemPrice(item.getProductCatalogID())*taxPercent/100));
                            }
                            
                            // The US number format keeps at most three fraction digits and groups
                            // thousands with commas, which are stripped before parsing. For
                            // example, 1234.5678 becomes "1,234.568" and then 1234.568.
                            double price = Double.parseDouble(decimal.format(ourPrice).replace(",", ""));

                            totalWithoutCoupon += price;
                            // Rounded to cents after every item, so the field holds the
                            // coupon-free total of the items priced so far.
                            totalPriceWithoutCoupon = ((double) Math.round(totalWithoutCoupon * 100)) / 100;

                            // An expiration time of zero is cleared to null on the item itself,
                            // and the next check treats null as never expiring.
                            if (item.getCouponExpiration() != null && item.getCouponExpiration().getTime() == 0) item.setCouponExpiration(null);
                            if ((item.getCouponType().equals(CouponType.CURRENCY)
                                || item.getCouponType().equals(CouponType.PERCENT))
                                && (item.getCouponExpiration() == null
                                    || item.getCouponExpiration().after(new Date()))) {
                            	
                            	float discountForItem=0.0f;
                            	if(item.getCouponType().equals(CouponType.CURRENCY))
                            	{
                            		// A currency coupon is subtracted once per line, whatever the
                            		// quantity.
                            		discountForItem=item.getCouponValue()*(float)((1));
                            		price = price - discountForItem;
                            	}
                            	else if(item.getCouponType().equals(CouponType.PERCENT))
                            	{
                            		double priceTemp=this.getStore().getItemPrice(item.getProductCatalogID());
                                	
                                	// A percent coupon works on the untaxed unit price. For
                                	// example, price 4.00, quantity 2 and a value of 25 give a
                                	// discount of 2.00.
                                	price = price - (priceTemp  * item.getCouponValue() * quantity) / (100);
                            	}
                            }

                            // Apply item level manufacturer coupon discount to total
                            total += price;
                        }

                    }
                } catch (Exception e) {
                    // Any exception skips the rest of this item. If it is thrown after the
                    // coupon-free sum was updated, the item counts there but not in total.
                    Logger.log("ERROR in ListItemObj.getTotalPrice : " + e.getMessage(), 1);
                    continue;
                }
            }
            // Only the final total is rounded to cents. For example, 12.3456 gives
            // Math.round(1234.56) = 1235, so 12.35.
            total = ((double) Math.round(total * 100)) / 100;

        }

        return total;
    }

    /**
     * Currency format of the default locale, US format for the "CS" country
     */
    private NumberFormat getCurrencyFormat() {
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        // The "CS" country code gets the US currency format; every other country uses the default
        // locale.
        if (country.equals("CS"))
            return NumberFormat.getCurrencyInstance(Locale.US);
        else
            return NumberFormat.getCurrencyInstance(Locale.getDefault());
    }
    
    public String getTotalPriceText(boolean forChecked) {
    	double amount = getTotalPrice(forChecked);
    	int x = (int) amount;
    	NumberFormat formatter = getCurrencyFormat();
    		
    	if(x==amount)
    		return formatter.format(x);
    	
    	return formatter.format(amount);
    		
    }

    
    public String getTotalSavings(boolean forChecked) {
    	double amount = getTotalPrice(forChecked);

        NumberFormat currencyFormat = getCurrencyFormat();
        // getTotalPrice must run first because it refreshes totalPriceWithoutCoupon. For example,
        // 10.00 without coupons and 8.50 after them give 1.50 formatted as currency.
        String totalSavings = currencyFormat.format(totalPriceWithoutCoupon - amount);
        return totalSavings;
    }

    public String getTotalWithoutCoupon() {
        // Does not recompute anything. It returns the value from the last getTotalPrice call, or
        // zero before any call.
        NumberFormat currencyFormat = getCurrencyFormat();
        String totalSavings = currencyFormat.format(totalPriceWithoutCoupon);
        return totalSavings;
    }
    
    public void syncAllWithProductCatalog(){
    	// Each field is compared only where both the item and the catalog value are non-empty.
    	// Once any one differs, all three item values are copied, including null or empty ones.
    	ListItemObj item = null;
    	for (int i = 0; i < this.listItems.size(); i++){
			try {
				item = (ListItemObj) this.listItems.elementAt(i);
				item.setProductCatalogID(ProductCatalogDal.createOrCheckItem( item.getCategoryList(), item.getName(), false));
				// update information
				ProductCatalogItem product=ProductCatalogDal.findItemByItemName(item.getName());
				if(product!=null)
				{
					// update only when a known value differs
					if((((item.getUPC() != null && !item.getUPC().isEmpty()) && (product.getUpc()!=null) && (!product.getUpc().equalsIgnoreCase(item.getUPC())))
							||((item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) && (product.getUnitOfMeasure()!=null) && (!product.getUnitOfMeasure().equalsIgnoreCase(item.getUnitOfMeasure())))
							||((item.getNote() != null && !item.getNote().isEmpty()) && (product.getItemNote()!=null) && (!product.getItemNote().equalsIgnoreCase(item.getNote()))))){
							product.setUpc(item.getUPC());
							product.setItemNote(item.getNote());
							product.setUnitOfMeasure(item.getUnitOfMeasure());
							ProductCatalogDal.updateProductCatalogItem(product);
					}
				}
				
			} catch (Exception e) {
				// A failing item is logged and the loop continues with the next one.
				Logger.log("ERROR in ListItemObj.constructor check for product catalog ID: " + e.getMessage(), 1);
			}
    	}
    }
    /*-
      -----------------------------
      END SHOP ITEM METHODS
      -----------------------------
    */

    public void updateItemListID(long newListID){
    	// A zero ID is logged but still applied.
    	if(newListID==0)
    		Logger.log("SETTING TO 0", 0);
    	
    	for(int i=0;i<listItems.size();i++)
    	{
    		((ListItemObj)listItems.elementAt(i)).setListID(newListID);
    	}
    }
    
    /**
     * A function to return a listItem by providing the name of the item.
     *
     * @param itemName  name of list item to fetch
     * @return ListItemObj the list item
     */
    public ListItemObj getItemByName(String itemName) {
    	Logger.log("getItemByName started", 0);
        for (int i = 0; i < this.listItems.size(); i++) {
            ListItemObj item = (ListItemObj) this.listItems.elementAt(i);
            if (item.getName().equalsIgnoreCase(itemName)) {
            	// A null brand is replaced by an empty string on the stored item. Matching ignores
            	// case and returns the first hit, or null.
            	if(item.getBrandName()==null)
            	{
            		((ListItemObj) this.listItems.elementAt(i)).setBrandName("");
            		item.setBrandName("");
            	}
                return item;
            }
        }
        return null;
    }
    
    /**
     * Gets a list of the items with the same ProductCatalogID
     * @param catalogID  catalog ID of the items to fetch
     * @return Vector the list of items matching ProductCatalogID
     */
    public Vector getItemsByProductCatalogID(long catalogID) {
    	Vector vectorItems = new Vector();
        for (int i = 0; i < this.listItems.size(); i++) {
            ListItemObj item = (ListItemObj) this.listItems.elementAt(i);
            if (item.getProductCatalogID() == catalogID) {
                vectorItems.addElement(item);
            }
        }
        return vectorItems;
    }

    /**
     * A function to return a index number of listItem by providing the name of the item.
     *
     * @param itemName  name of list item to fetch
     * @return the index of the item, -1 if not found
     */
    public int getIndexByName(String itemName) {
        // Case-insensitive, position in storage order.
        int i = 0;
        Enumeration e = this.listItems.elements();
        while (e.hasMoreElements()) {
            if (((ListItemObj)e.nextElement()).getName().equalsIgnoreCase(itemName))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * A function to return a listItem by providing the catalog ID of the item.
     *
     * @param productCatalogID catalog ID of list item to fetch
     * @return ListItemObj the list item
     */
    public ListItemObj getItemByCatalogID(long productCatalogID) {
        for (int i = 0; i < this.listItems.size(); i++) {
            ListItemObj item = (ListItemObj) this.listItems.elementAt(i);
            if (item.getProductCatalogID() == productCatalogID) {
            	
                return item;
            }
        }
        return null;
    }

    /**
     * Try to fetch the index of the item in the list by its name, if the item
     * is not found in the listItemObj container list return -1
     *
     * @param listItems
     * @param itemName
     * @return
     */
    public static int getItemIndex(Vector listItems, String itemName) {
        for (int i = 0; i < listItems.size(); i++) {
            // The exact class check leaves out subclasses. The name match is case-sensitive.
            if (((ListItemObj)listItems.elementAt(i)).getClass().equals(ListItemObj.class)) {
                if (((ListItemObj)listItems.elementAt(i)).getName().equals(itemName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean itemExists(String itemName) {
        ListItemObj originalItem = getItemByName(itemName);
        // An item flagged as deleted counts as absent.
        if (originalItem != null && !originalItem.getIsDeleted()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String displayValue() {
        return name;
    }

    public int compare(Object o1, Object o2) {
        ListObj list1 = (ListObj) o1;
        ListObj list2 = (ListObj) o2;
        return list1.name.compareTo(list2.name);
    }

    public int getCheckedItemsCount() {
        int count = 0;
        if (listItems != null) {
            Enumeration items = listItems.elements();
            while (items.hasMoreElements()) {
                Object next = items.nextElement();
                // Only exact ListItemObj elements count, unlike getUncheckedCnt, which casts every
                // element.
                if (next != null && next.getClass().equals(ListItemObj.class)) {
                    if (((ListItemObj)next).getChecked()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public int getUnCheckedItemsCount() {
        int count = 0;
        if (listItems != null) {
            Enumeration items = listItems.elements();
            while (items.hasMoreElements()) {
                Object next = items.nextElement();
                if (next != null && next.getClass().equals(ListItemObj.class)) {
                    if (!((ListItemObj)next).getChecked()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    // Clone for simple storage
    @Override
    public ListObj clone() {
        // Copies only the fields set below. Items are copied one by one through their own clone,
        // so edits to the copy do not reach this list's items.
        ListObj newCart = new ListObj(this.getBrandID(), this.getID(), this.getName());

        // Clone all basic information
        newCart.setBrandID(this.retailerId);
        newCart.setChecked(this.checked);        
        newCart.setLocID(this.locationId);
        newCart.setListUpdateType(this.listUpdateType);
        newCart.setLastModified(this.lastModified);
        newCart.setRemoteListID(this.remoteListID);
        
        newCart.LastItemOrder = this.LastItemOrder;
        // Clone ListItemObjs
        Vector tempItems = new Vector();
        for (int i = 0; i < listItems.size(); i++) {
            tempItems.addElement(((ListItemObj)listItems.elementAt(i)).clone());
        }
        newCart.listItems = tempItems;
        newCart.lastSyncDate = this.lastSyncDate;
        return newCart;
    }
    
    public ListUpdate ToListUpdate() {
        String nextListName = DB2Dal.getNextListName(this);
        Vector itemTransactions = new Vector();
        // Type 0 carries no item transactions. IDs of retailer and location are cast to int.
        ListUpdate ld = new ListUpdate(0, this.remoteListID, this.listId, this.name, (int) this.retailerId, isManaged, (int) this.locationId, nextListName, itemTransactions, this.lastModified);
        ld.setListType(this.listType);
        ld.setListURL(listURL);
        return ld;
    }
    
    public ListUpdate ToListInsert() {
        String nextListName = DB2Dal.getNextListName(this);
        Vector itemTransactions = new Vector();
        synchronized (this.listItems) {
            for (int i = 0; i < this.listItems.size(); i++) {
                ListItemObj item = (ListItemObj) listItems.elementAt(i);
                ItemTransaction trans = item.ToItemTransaction();
                // Type 1 sends every current item as an add.
                trans.setTransactionTypeAdd();
                itemTransactions.add(trans);
            }
        }
        ListUpdate ld = new ListUpdate(1, this.remoteListID, this.listId, this.name, (int) this.retailerId, isManaged, (int) this.locationId, nextListName, itemTransactions, this.lastModified);
        ld.setListType(this.listType);
        ld.setListURL(listURL);
        return ld;
    }
    
    
    public CategorizedItem[] getAllCategorizedItems()
    {
    	// A shallow copy fixes the size, so the array matches the items read.
    	Vector itemsVector = (Vector)listItems.clone();
    	CategorizedItem categorizedItems[] = new CategorizedItem[itemsVector.size()];
    	
    	for (int i =0; i<itemsVector.size(); i++){
    		String itemName = ((ListItemObj)itemsVector.elementAt(i)).getName();
    		String[] categoryPath = ((ListItemObj)itemsVector.elementAt(i)).getStructurePathCached();
    		CategorizedItem categorizedItem = new CategorizedItem(itemName, categoryPath);
    		categorizedItems[i] = categorizedItem;
    	}
    	
    	return categorizedItems;
    }


    public JSONArray getAllCategorizedItemsJSON()
    {
    	CategorizedItem retailerCategorizedItem[] = getAllCategorizedItems();
		JSONArray categorizedItemJSON = new JSONArray();

		try {
    		for (int i =0; i<retailerCategorizedItem.length; i++){
    			CategorizedItem categorizedItem = retailerCategorizedItem[i];
    			JSONObject tempCatItemJSON = new JSONObject(categorizedItem.toJSON());
    			categorizedItemJSON.put(tempCatItemJSON);
    		}
		} catch (JSONException e) {
		    // A JSON error stops the loop, and the items converted so far are returned.
		    e.printStackTrace();
		}
		return categorizedItemJSON;
    }

    /**
     * This overloads equals(Object) rather than overriding it, so collections still compare by
     * identity. Only listId is compared.
     */
    public boolean equals(ListObj obj){
    	boolean result;
    	if(this.listId==obj.listId)
    	{
    		result=true;
    	}
    	else
    	{
    		result=false;
    	}
    	return result;
    }
    
    
    public boolean isNewList()
    {
    	// A remote ID of 0 means the list has never been stored on the server.
    	if( this.remoteListID==0)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    
    public void setOwnerID(long userID)
    {
    	this.userId=userID;
    }
    public String getOwnerName()
    {
    	return this.username;
    }
    public void setOwnerName(String username)
    {
    	this.username = username;
    }
    
    
    public boolean isOwnedList()
    {
    	boolean isOwned = false;
    	// sharedState 4 is the only value treated as not owned.
    	if(sharedState!=4)
    	{
    		isOwned = true;
    	}
    	
    	return isOwned;
    }
    
    public void setCreatedOnBlackberryClient(boolean isCreatedOnBlackberryClient){
    	this.isCreatedOnBlackberryClient=isCreatedOnBlackberryClient;
    }
    
    public Vector cloneListItems()
    {
    	Vector cart=new Vector();
    	if(listItems!=null)
    	{
    		// A shallow copy made under the list lock, so the items themselves are shared.
    		synchronized (this.listItems) {
    			for(int i=0;i<listItems.size();i++)
    			{
    				cart.addElement( listItems.elementAt(i) );
    			}
    		}
    	}
    	return cart;
    }
    
    
    @Override
    public String toString() {
        return "ListObj [listId=" + listId + ", name=" + name + ", locationId=" + locationId + ", retailerId=" +
            retailerId + ", userId=" + userId + ", username=" + username + ", lastModified=" + lastModified +
            ", dateCreated=" + dateCreated + ", absoluteListUserOrder=" + absoluteListUserOrder + ", associatedChecklistId=" +
            associatedChecklistId + ", itemCount=" + itemCount + ", remoteListID=" + remoteListID +
            ", uncheckedItemCount=" + uncheckedItemCount + ", listType=" + listType + ", sharedState=" +
            sharedState + ", listUpdateType=" + listUpdateType + ", lastSyncDate=" + lastSyncDate + ", store=" +
            (store != null ? store.getStoreName() : "") + ", nextListName=" + nextListName + ", checked=" + checked + ", LastItemOrder=" + 
            LastItemOrder + ", listItems=" + listItems + ", userOrder=" + userOrder + ", smartOrder=" + smartOrder +
            ", isCreatedOnBlackberryClient=" + isCreatedOnBlackberryClient + "]";
    }
    
    public int getItemsSortOrder()
    {
    	return sortItemsOrder;
    }
    
    public void setItemsSortOrder(int order)
    {
    	Logger.log( "setItemsSortOrder: "+Integer.toString(order), 4 );
    	sortItemsOrder=order;
    }
    
    private int sortItemsOrder;
    
    public int getLastItemsInListOrder()
    {

    	int order=sortItemsOrder;
    	
    	// -1 defers to the aisle setting; the field starts at 0 otherwise.
    	if(order==-1)
    	{
    		order=SettingsDal.getShowAislesInList().getValue();
    	}
    	
    	return order;
    }
    
    public int getCartItemsOrganisation()
    {
    	int order=SettingsDal.getCartItemsOrganisationInList().getValue();
    	
    	return order;
    }
    
    
    
    public void setListOfSubscribers(ArrayList<String> listOfSubscribers)
    {
    	this.listOfSubscribers=listOfSubscribers;
    }
    public ArrayList<String> getListOfSubscribers()
    {
    	return listOfSubscribers;
    }
    
    
    /**
     * returns true if time treshold (time between previous and current call) has passed
     * @return
     */
    public boolean timeToGetListOfSubscribers(){
    	// True only when strictly more than five minutes have passed since timeStamp, and always
    	// true while timeStamp is 0. The timestamp is not updated here; callers set it with
    	// setTimeStamp.
    	boolean canCallWs=false;
    	long currentTime=System.currentTimeMillis();
    	long difference = currentTime - this.timeStamp;
    	
    	if (difference > timeTresHold){
    		canCallWs=true;
    	}
    	
    	
    	return canCallWs; 
    }
    
    /**
     * Sets time which will be compare with current time
     * @param time
     */
    public void setTimeStamp(long time){
    	this.timeStamp = time;
    }
    public void updateListOfSubscribers()
    {
    	try
    	{
    		// Runs only when no call is in flight, nothing has been fetched yet and the list has a
    		// remote ID. Once listOfSubscribers is non-null, this method never fetches again.
    		if(getShareListWithUserArrayCall==null && listOfSubscribers==null && this.getRemoteListID()!=0)
			{
	    		GetShareListWithUserArrayRequest getShareListWithUserArrayRequest
            	= new GetShareListWithUserArrayRequest(UserInfoDal.getUserInfo().getToken(), String.valueOf( this.getRemoteListID() ));
	    		getShareListWithUserArrayCall= new GetShareListWithUserArrayCall(new InvokeListener() {
					
					@Override
					public void onCallSuccess(long requestID, Object result) {
						Vector usernamesVector=((Vector)result);
						
						listOfSubscribers=new ArrayList<String>();
						
						for(int i=0;i<usernamesVector.size();i++)
						{
							try
							{
								// Entries without a "Username" string are logged and skipped, and
								// the rest are still collected.
								String username = ((JSONObject)usernamesVector.get(i)).getString("Username");
								listOfSubscribers.add(username);
							}
							catch (JSONException e)
							{
						        Logger.log(".constructor error "
						                + e.getMessage(), 1);
							}
						}
						
						getShareListWithUserArrayCall=null;
						
						ShopperApplicationManager.FireApplicationManager(-3794866204621567133L, 0, 0, null, null);
					}
					
					@Override
					public void onCallNotSuccess(long requestID, String message) {
						getShareListWithUserArrayCall=null;
						// A failed call stores an empty list, and by the guard above that stops
						// further attempts.
						listOfSubscribers=new ArrayList<String>();
					}
					
					@Override
					public void onCancel() {
						getShareListWithUserArrayCall=null;
					}
				});
	    		
	    		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread
	    		// pool executor lets this call run alongside other tasks.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    			getShareListWithUserArrayCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{getShareListWithUserArrayRequest});
	    		}
	    		else
	    		{
	    			getShareListWithUserArrayCall.execute(new BaseRequest[]{getShareListWithUserArrayRequest});
	    		}
			}
    	}
    	catch (Exception e) {
            Logger.log("ERROR getShareListWithUserArrayCall : " + e.getMessage(), 1);
        }
    }

    /**
     * Copies the absolute user order of matching local items to the items of the remote list
     */
    private void transferManualListOrderFromCurrentList(ListObj remoteShopperList) {

    	// Matching is by name, ignoring case. If several local items match, the last one's order
    	// wins. Remote items with no match keep their own order.
    	if (this.listItems != null && remoteShopperList != null && remoteShopperList.listItems != null){
    		for (int i = 0; i < remoteShopperList.listItems.size(); i++){
    			Object remoteObject = remoteShopperList.listItems.get(i);
    			if (remoteObject instanceof ListItemObj){
    				ListItemObj remoteItem = (ListItemObj) remoteObject;
    				
    				if(remoteItem.getName() != null){
    					for (int j = 0; j < this.listItems.size(); j++){
    						Object localObject = this.listItems.get(j);
    						if (localObject instanceof ListItemObj) {
    							ListItemObj localItem = (ListItemObj) localObject;
    							if (localItem.getName() != null && localItem.getName().equalsIgnoreCase(remoteItem.getName())){
    								remoteItem.setAbsoluteItemUserOrder(localItem.getAbsoluteItemUserOrder());
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    
    private class LastModifiedComparator implements Comparator<ListItemObj>  {
    	@Override
    	public int compare(ListItemObj obj1, ListItemObj obj2) {

    		long prop1 = 0;
    		long prop2 = 0;

    		if(obj1!=null && obj2!=null)
    		{
    			prop1 = obj1.getLastModified();
    			prop2 = obj2.getLastModified();


    			// Descending, newest first. If either item is null, the two compare as equal.
    			if(prop2<prop1){
    				return -1;
    			}else if(prop2>prop1){
    				return 1;
    			}
    		}

    		return 0;
    	}
    }
    
    private class LastModifiedOfflineComparator implements Comparator<ListItemObj>  {
    	@Override
    	public int compare(ListItemObj obj1, ListItemObj obj2) {

    		long prop1 = 0;
    		long prop2 = 0;

    		if(obj1!=null && obj2!=null)
    		{
    			prop1 = obj1.getLastModifiedOffline();
    			prop2 = obj2.getLastModifiedOffline();


    			if(prop2<prop1){
    				return -1;
    			}else if(prop2>prop1){
    				return 1;
    			}
    		}

    		return 0;
    	}
    }  
    
    private class AbsoluteOrderComparator implements Comparator<ListItemObj>  {
    	@Override
    	public int compare(ListItemObj obj1, ListItemObj obj2) {

    		Integer prop1 = 0;
    		Integer prop2 = 0;

    		// Ascending by user order. Null items compare as equal.
    		if(obj1!=null && obj2!=null)
    		{
    			prop1 = new Integer(obj1.getAbsoluteItemUserOrder());
    			prop2 = new Integer(obj2.getAbsoluteItemUserOrder());

    			return prop1.compareTo(prop2);
    		}

    		return 0;
    	}
    }
    
    public void addPDNItemToList(PDNAddToListInfo info) {
    	
    	// A null info is ignored. Neither path writes the new list item to the database here.
    	if(info==null)
    	{
    		return;
    	}
    	
    	String itemName = info.getName();
    	ProductCatalogItem prod = ProductCatalogDal.findItemByItemName(itemName);
    	
    	// The brand comes from the catalog first, then from info, and falls back to an empty
    	// string.
    	if(prod != null){
    		String brand = prod.getBrandName();
    		if(brand == null || brand.length() == 0){
    			brand = info.getBrand();
    		}
    		if(brand == null) brand = "";
    		
    		ListItemObj newItem = new ListItemObj();
    		
    		// restore the stored item details from the catalog item
    		TempItemDetailsStore temp=TempItemDetailsStore.getInstance();
    		temp.restoreItemDetails(prod,newItem,true);
    		
    		newItem.setProductCatalogID(prod.getCatalogItemID());
    		newItem.setName(prod.getItemName());
    		newItem.setUPC(prod.getUpc());
    		newItem.setBrandName(brand);
    		newItem.setListID(this.getID());
    		this.listItems.add(newItem);
    	}
    	else {
    		String categoryList[] = null;
    		ArrayList<PDNCategory> categoryArray = info.getCategoryArray();
    		if (categoryArray != null) {
    			categoryList = new String[categoryArray.size()];
    			for (int i = 0; i < categoryArray.size(); i++) {
    				categoryList[i] = categoryArray.get(i).getCategoryName();
    			}
    		}
    		
    		// find or create the categories, top most category first and child later
    		long categoryID = 0;
    		// Categories are walked from the top down. Each name is looked up by exact name among
    		// all categories, regardless of parent. A missing one is created under the previous
    		// category ID.
    		if(categoryArray!=null && categoryArray.size()>0)
        	{
    			Vector categories = ProductCatalogDal.getProductCategoryList();
    			// For example, for ["Dairy", "Milk"] with Dairy existing as ID 7 and Milk missing,
    			// Milk is created with parent 7.
    			for (String category : categoryList) {
					boolean found = false;
					for(Object obj2 : categories)
					{
						ProductCatalogItem catalogItem = (ProductCatalogItem) obj2;
						if(catalogItem.getItemName().equals(category))
						{
							found = true;
							categoryID = catalogItem.getCatalogItemID();
							break;
						}
					}
					
					if(!found)
					{
						ProductCatalogItem catalogItem = new ProductCatalogItem(true, category);
						catalogItem.setParentCatalogItemID(categoryID);
						catalogItem = ProductCatalogDal.insertProductCatalogItem(catalogItem);
						// Only a category created at the top level, with parent 0, is moved to the
						// top of the groups.
						if(categoryID == 0)
						{
							ProductCatalogDal.moveProductCatalogGroupOnTop(catalogItem.getCatalogItemID());
						}
						categoryID = catalogItem.getCatalogItemID();
					}	
				}
        	}
    		
    		if(categoryID==0)
    		{
    			categoryID=ListObj.ungroupedCategoryID;
    		}
    		
    		String brand = info.getBrand();
    		ListItemObj obj = new ListItemObj();
    		obj.setName(itemName);
    		obj.setQuantity(0);
    		obj.setListID(this.getID());
    		obj.setBrandName(brand);
    		if (categoryList != null) {
				obj.setCategoryList(categoryList);
			}
    		
    		ProductCatalogItem pci = new ProductCatalogItem(false, itemName, categoryID, 0.0, "", "", brand, -199, "");
    		pci = ProductCatalogDal.insertProductCatalogItem(pci);

    		obj.setProductCatalogID(pci.getCatalogItemID());
    		listItems.add(obj);
    		
    		// The add signal is sent only when a new catalog item is created.
    		PDNSignals.addUserAction(PDNSignalName.AddToList, itemName, brand, categoryList, "", "", "");
    		
    	}
	}
    
    @Override
    public boolean matchCriteria(Object o) {
        // Every list matches, whatever the criteria.
        return true;
    }
    
}
