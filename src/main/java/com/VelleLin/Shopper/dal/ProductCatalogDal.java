/*
 * Keeps an in-memory copy of the product catalog: one flat vector in which sections (categories
 * and aisles) and products share a single type and are linked by parent IDs. The vector is loaded
 * lazily from ProductCatalogStore and indexed by two lazily built hash maps, one from ID to vector
 * position and one from lowercased product name to ID. Lookups try the maps first and fall back to
 * a linear scan, and tree results such as paths, nested aisle lists and root aisles come from
 * following parent IDs. Inserts, updates and deletes change the vector, rebuild the indexes and
 * persist through the store, while higher-level edits also touch list data through DB2Dal and
 * per-store ordering through ProductCatalogOrderDal.
 */
package com.VelleLin.Shopper.dal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.managers.ProductCatalogFactory;
import com.VelleLin.Shopper.store.ProductCatalogStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalog;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.imageLoader.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Every member is static, so the cache and its indexes are shared by the whole process. Most
 * readers lock on the cached vector object itself, and the index rebuilds take that same lock.
 */
public class ProductCatalogDal {
	/**
	 * Returned by editCategoryItem and updateProductCatalogItem when another section under the
	 * target parent, or another product, already has the requested name (compared ignoring case).
	 */
	public static final int errorUpdateItemAlreadyExists = -101;
	/**
	 * Returned by the edit methods when a product rename is refused because DB2Dal reports the old
	 * name in lists.
	 */
	public static final int errorUpdateItemExistsInSharedList = -102;
	/**
	 * Parent ID for products that have no group. createOrCheckItem maps an unresolved parent of 0
	 * to this value, and forceGetProductCatalogItem files new products under it.
	 */
	public static final long ungroupedCategoryID = -199;
	public static final long allItemsCategoryID = -99;
	/**
	 * Used as a placeholder ID for newly built items; insertProductCatalogItem overwrites it
	 * before the item is stored.
	 */
	public static final long unsuccessfulCreation = -1;
	public static final int success = 0;
	/**
	 * The cached catalog. It is null until the first getProductCategoryList call and again after
	 * reCacheProductCatalog, which forces a reload.
	 */
	private static Vector<ProductCatalogItem> productCategories;
	/**
	 * Maps catalog ID to position in the cached vector. Positions shift whenever an entry is added
	 * or removed, so every such change is followed by rebuildHashById.
	 */
	private static HashMap<Long, Integer> hashById;
	/**
	 * Maps lowercased product name to catalog ID. Sections are never added, so name lookups
	 * through it only reach products.
	 */
	private static HashMap<String, Long> hashByItemName;
	public static final long avoidSkipListInUpdate = -1;
	public static final String uncategorizedGroup = "Uncategorized";
	public static final int updateAllItemsSuccess = 0;
	/**
	 * Scratch flag for searchForItems. It is shared across calls and is reset to false after each
	 * catalog entry is examined.
	 */
	private static boolean match = false;
	/**
	 * Lazily fetched top-level "Uncategorized" section. Once found, it is returned for every blank
	 * or "Uncategorized" top-level lookup.
	 */
	public static ProductCatalogItem uncategorisedPCItem = null;
	/**
	 * Parent ID of top-level entries. The path walk in getStructurePathForCatalogIDinVector stops
	 * when it reaches this value.
	 */
	public static final long rootParentDirectory = 0;	
	/**
	 * Hierarchy level given to the header rows in getProductCatalogInlineStructure; the aisles are
	 * placed one level deeper.
	 */
	public static final int DEFAULT_ROOT_LEVEL = 1;
	
	/**
	 * Returns a new vector of every section at any depth, in cache order, without nesting.
	 */
	public static Vector<ProductCatalogItem> getAllCategories() {
	        // getProductCategoryList loads the cache if needed and returns the same object that
	        // other methods lock on.
	        synchronized (getProductCategoryList()) {
	                Vector<ProductCatalogItem> categories = new Vector<ProductCatalogItem>();
	                for (int i = 0; i < getProductCategoryList().size(); i++) {
	                        if (getProductCategoryList().elementAt(i).getIsSection())
	                                categories.addElement(getProductCategoryList().elementAt(i));
	                }

	                return categories;			
	        }

	}
	
	public static boolean isProductCategoryEmpty(){
	        // Asks the store rather than the cache, so the answer reflects persisted data even
	        // when the cache is not loaded.
	        return !ProductCatalogStore.hasItems(ShopperApp.getContext());
	}
	
	/**
	 * Loads the catalog on first use. A null result from the store becomes an empty vector, so
	 * callers can always lock on and iterate the result. This method itself takes no lock.
	 */
	public static Vector<ProductCatalogItem> getProductCategoryList(){
		if(productCategories == null){
			productCategories = ProductCatalogStore.getProductCatalog(ShopperApp.getContext());
			if(productCategories == null){
				productCategories = new Vector<ProductCatalogItem>();
			}
		}
		return productCategories;
	}
	
	/**
	 * Creates and fills the map on first request. Afterwards it is kept current only by the
	 * explicit rebuild calls made after each change.
	 */
	private static HashMap<Long, Integer> getHashByID(){
		if(hashById == null){
			hashById = new HashMap<Long, Integer>();
			rebuildHashById();
		}
		return hashById;
	}
	
	/**
	 * Refills the map from scratch and skips null entries. If the map was never created, it does
	 * nothing, because it will be filled when first requested. For example, [A id 5, B id 9] gives
	 * {5→0, 9→1}; after removing A, B sits at index 0, which is why each removal rebuilds the map.
	 */
	private static void rebuildHashById(){
        synchronized (getProductCategoryList()) {
                if(hashById != null){
                        hashById.clear();
                        ProductCatalogItem pci;
                        for (int i = 0; i < getProductCategoryList().size(); i++) {
                                 pci = getProductCategoryList().get(i);
                                 if(pci != null){
                                         hashById.put(pci.getCatalogItemID(), i);
                                 }
                        }			
                        
                }
        }
	}
	
	private static HashMap<String, Long> getHashByItemName(){
		if(hashByItemName == null){
			hashByItemName = new HashMap<String, Long>();
			rebuildHashByItemName();
		}
		return hashByItemName;
	}
	
	/**
	 * Refills the name map with lowercased names of products that have a name. If two products
	 * differ only in case, the one later in the vector wins.
	 */
	private static void rebuildHashByItemName(){
        synchronized (getProductCategoryList()) {
                if(hashByItemName != null){
                        hashByItemName.clear();
                        ProductCatalogItem pci;
                        for (int i = 0; i < getProductCategoryList().size(); i++) {
                                pci = getProductCategoryList().get(i);
                                if(pci != null){
                                        if(pci.getItemName() != null && !pci.getIsSection()){
                                                hashByItemName.put(pci.getItemName().toLowerCase(), pci.getCatalogItemID());
                                        }
                                }
                        }				
                        
                }
        }
	}
	
	
	/**
	 * Clearing the vector first means the two rebuilds call getProductCategoryList, which reloads
	 * from the store, so both indexes are refilled against the fresh data.
	 */
	public static void reCacheProductCatalog(){
		productCategories = null;
		rebuildHashById();
		rebuildHashByItemName();
	}

	/**
	 * Top-level sections are those whose parent ID is 0.
	 */
	public static Vector<ProductCatalogItem> getAllTopLevelCategories() {
        synchronized (getProductCategoryList()) {
                Vector<ProductCatalogItem> categories = new Vector<ProductCatalogItem>();
                for (int i = 0; i < getProductCategoryList().size(); i++) {
                        if (getProductCategoryList().elementAt(i).getIsSection()
                                        && getProductCategoryList().elementAt(i)
                                                        .getParentCatalogItemID() == 0)
                                categories.addElement(getProductCategoryList().elementAt(i));
                }

                return categories;                        
        }
	}

	/**
	 * Returns every non-section entry. Any exception during the scan is swallowed, so the result
	 * then holds only the entries collected before it.
	 */
	public static Vector<ProductCatalogItem> getAllItems() {
	        synchronized (getProductCategoryList()) {
	                Vector<ProductCatalogItem> structure = new Vector<ProductCatalogItem>();
	                try{
	                        for (int i = 0; i < getProductCategoryList().size(); i++) {
	                                if (!getProductCategoryList().elementAt(i).getIsSection())
	                                        structure.addElement(getProductCategoryList().elementAt(i));
	                        }
	                }catch(Exception e){

	                }
	
	                return structure;			
	        }

	}
	
	/**
	 * Returns direct children only, both sections and products, in cache order.
	 */
	public static Vector<ProductCatalogItem> getSubStructureForCatalogID(long catalogItemID) {
	        synchronized (getProductCategoryList()) {
	                Vector<ProductCatalogItem> structure = new Vector<ProductCatalogItem>();

	                for (int i = 0; i < getProductCategoryList().size(); i++) {
	                        if (getProductCategoryList().elementAt(i).getParentCatalogItemID() == catalogItemID)
	                                structure.addElement(getProductCategoryList().elementAt(i));
	                }

	                return structure;			
	        }

	}

	/**
	 * Walks up parents until one reports getIsParentRoot(). If an ancestor ID is missing, the
	 * loop breaks and null is returned.
	 */
	public static ProductCatalogItem getRootAisleForCatalogID(ProductCatalogItem pitem) {
		ProductCatalogItem item;
		if (pitem == null)
			return null;
		// A root item is returned as is, without taking the lock.
		if (pitem.getIsParentRoot())
			return pitem;
        synchronized (getProductCategoryList()) {
                item = findItemByID(pitem.getParentCatalogItemID());	
                if (item != null){
                        // The loop ends when an ancestor reports itself as root or when an
                        // ancestor ID cannot be found.
                        while (!item.getIsParentRoot()) {
                                item = findItemByID(item.getParentCatalogItemID());	
                                if(item == null){
                                        break;
                                }
                        }
                        return item;
				}

        }
		// Reached when the direct parent of pitem cannot be found.
		return null;
	}



	/**
	 * Like getSubStructureForCatalogID, but keeps only child sections.
	 */
	public static Vector<ProductCatalogItem> getCategorySubStructureForCatalogID(
			long catalogItemID) {
        synchronized (getProductCategoryList()) {
                Vector<ProductCatalogItem> structure = new Vector<ProductCatalogItem>();

                for (int i = 0; i < getProductCategoryList().size(); i++) {
                        if (getProductCategoryList().elementAt(i).getParentCatalogItemID() == catalogItemID) {
                                if (getProductCategoryList().elementAt(i).getIsSection())
                                        structure.addElement(getProductCategoryList().elementAt(i));
                        }
                }
                return structure;	
        }

	}

	/**
	 * Matches ignoring case.
	 */
	public static ProductCatalogItem findItemByItemName(String itemName) {
		return findItemByItemName(itemName, false);
	}

	/**
	 * Tries the name map first, then scans the vector. Because map keys are lowercased, a
	 * case-sensitive lookup hits the map only when itemName is already lowercase. For example,
	 * "Milk" with checkCase misses the key "milk" and falls to the scan, which uses equals. A null
	 * itemName returns null.
	 */
	public static ProductCatalogItem findItemByItemName(String itemName,
			boolean checkCase) {
        synchronized (getProductCategoryList()) {
                if (itemName != null) {
                        ProductCatalogItem temp = null;
                        Long tempID = null;
                        if(checkCase){
                                // An exact-case key, which can only be present in the map if
                                // itemName is lowercase.
                                tempID = getHashByItemName().get(itemName);
                        }else{
                                tempID = getHashByItemName().get(itemName.toLowerCase());
                        }
                        if(tempID != null){
                                Integer i = getHashByID().get(tempID);
                                if(i != null){
                                        temp = getProductCategoryList().elementAt(i);
                                        // A map hit can differ in case from itemName, so
                                        // case-sensitive mode rejects it here and lets the scan
                                        // decide.
                                        if(checkCase && temp != null && !itemName.equals(temp.getItemName())){
                                                temp = null;
                                        }
                                }
                        }
                        // The scan covers names missing from the index and case-sensitive misses.
                        // It returns the first non-section match in cache order.
                        if(temp == null){
                                for (int i = 0; i < getProductCategoryList().size(); i++) {
                                        String temp1 = getProductCategoryList().elementAt(i).getItemName();
                                        if(temp1 == null){
                                                // A null name is compared as "", so a search for ""
                                                // can match products that have no name.
                                                temp1 = "";
                                        }
                                        if(checkCase){
                                                if (temp1.equals(itemName)
                                                                && (!getProductCategoryList().elementAt(i)
                                                                                .getIsSection()))
                                                        return getProductCategoryList().elementAt(i);
                                        }else{
                                                if(temp1.equalsIgnoreCase(itemName)
                                                                && (!getProductCategoryList().elementAt(i)
                                                                                .getIsSection()))
                                                        return getProductCategoryList().elementAt(i);
                                        }
                                }

                        }

                        return temp;
                }
                return null;			
        }

	}
	
	/**
	 * Linear scan returning the first product whose barcode matches ignoring case, or null.
	 */
	public static ProductCatalogItem findItemByItemBarcode(String barcode) {
	        synchronized (getProductCategoryList()) {
	                ProductCatalogItem temp = null;
	
	                for (int i = 0; i < getProductCategoryList().size(); i++) {
	                        if (getProductCategoryList().elementAt(i).getUpc().equalsIgnoreCase(barcode)
	                                        && !(getProductCategoryList().elementAt(i).getIsSection())) {
	                                temp = getProductCategoryList().elementAt(i);
	                                break;
	                        }
	                }
	                
	                return temp;
	        }

	}

	/**
	 * Uses the index position when one exists. Otherwise it scans for the first entry with that
	 * ID, returning null if none is found.
	 */
	public static ProductCatalogItem findItemByID(long itemID) {
        synchronized (getProductCategoryList()) {
                ProductCatalogItem temp = null;
				Integer i = getHashByID().get(itemID);
				if(i != null){
					temp = getProductCategoryList().get(i);
				}
                if (temp == null) {
                        for (int j = 0; j < getProductCategoryList().size(); j++) {
                                if (getProductCategoryList().elementAt(j)
                                                .getCatalogItemID() == itemID) {
                                        temp = getProductCategoryList().elementAt(j);
                                        break;
                                }
                        }
                }

                return temp;			
        }

	}

	/**
	 * categoryName must be non-null. At the top level, a blank name or "Uncategorized" (trimmed,
	 * ignoring case) resolves to a store lookup that is cached in uncategorisedPCItem. Any other
	 * name is searched among the direct children of parentID.
	 */
	public static ProductCatalogItem findCategoryByCategoryName(long parentID,
			String categoryName) {

		if((categoryName.trim().equalsIgnoreCase(uncategorizedGroup) && parentID == 0) ||
			(categoryName.trim().equalsIgnoreCase("") && parentID == 0)
		){
			if(uncategorisedPCItem == null){
				uncategorisedPCItem = ProductCatalogStore.findCategoryByCategoryName(parentID , uncategorizedGroup, ShopperApp.getContext());
			}
			return uncategorisedPCItem;
		}
        synchronized (getProductCategoryList()) {
                ProductCatalogItem temp = null;
                // Only direct children are considered, and the name is compared untrimmed,
                // ignoring case. A product with the same name is skipped.
                Vector<ProductCatalogItem> structure = getSubStructureForCatalogID(parentID);

                for (int i = 0; i < structure.size(); i++) {
                        if (structure.elementAt(i).getItemName()
                                        .equalsIgnoreCase(categoryName)
                                        && (structure.elementAt(i).getIsSection())) {
                                temp = structure.elementAt(i);
                                break;
                        }
                }
                return temp;			
        }

	}

	/**
	 * Builds a flat, depth-first list of sections for display. It starts with optional header
	 * rows, then sections from the store-sorted list, each followed by its descendant sections.
	 * With both headers on, the headers are at level 1, those sections at 2 and their children at
	 * 3; with no headers, the sorted sections start at 1. The excluded ID and its whole subtree
	 * are left out, because recursion never descends into it.
	 */
	public static Vector<ProductCatalogItem> getProductCatalogInlineStructure(
			long exceptCatalogItemID, boolean showAislesHeader,boolean showAddNewAisle, int storeID) {
		Vector<ProductCatalogItem> structure = new Vector<ProductCatalogItem>();
		int level = 1;
		// Sections at the outer level follow this store-specific order; deeper levels follow cache
		// order.
		Vector<ProductCatalogItem> list = ProductCatalogOrderDal
				.getProductCatalogSorted(storeID);
		// both header entries stay on the root level, the aisles go one level below them
		if(showAddNewAisle)
		{
			// Header rows are new, uncached entries with ID 0, built only for display.
			ProductCatalogItem pci = new ProductCatalogItem(0, true,"Create aisle", 0); 
			pci.setHierarchyLevel(DEFAULT_ROOT_LEVEL);
			structure.add(pci);
			level = DEFAULT_ROOT_LEVEL + 1;
		}
		if(showAislesHeader)
		{
			ProductCatalogItem pci = new ProductCatalogItem(0, true,"Aisles", 0); 
			pci.setHierarchyLevel(DEFAULT_ROOT_LEVEL);
			structure.add(pci);
			level = DEFAULT_ROOT_LEVEL + 1;
		}
		
		
        synchronized (getProductCategoryList()) {
                for (int i = 0; i < list.size(); i++) {
                        if (list.elementAt(i).getIsSection()
                                        && list.elementAt(i).getCatalogItemID() != exceptCatalogItemID) {
                                // The level is written onto the item object itself, so it persists
                                // there until it is set again.
                                list.elementAt(i).setHierarchyLevel(level);
                                structure.add(list.elementAt(i));
                                fillStructureForCatalogItem(structure, list.elementAt(i),
                                                level + 1, exceptCatalogItemID);
                        }
                }
                
                return structure;			
        }



	}

	/**
	 * Appends the child sections of item recursively, scanning the whole vector once per visited
	 * section. It takes no lock of its own and runs under the caller's lock.
	 */
	private static void fillStructureForCatalogItem(
			Vector<ProductCatalogItem> structure, ProductCatalogItem item,
			int level, long exceptCatalogItemID) {
		for (int i = 0; i < getProductCategoryList().size(); i++) {
			if (getProductCategoryList().elementAt(i).getParentCatalogItemID() == item
					.getCatalogItemID()
					&& getProductCategoryList().elementAt(i).getIsSection()
					&& getProductCategoryList().elementAt(i).getCatalogItemID() != exceptCatalogItemID) {
				getProductCategoryList().elementAt(i).setHierarchyLevel(level);
				structure.addElement(getProductCategoryList().elementAt(i));
				fillStructureForCatalogItem(structure, getProductCategoryList()
						.elementAt(i), level + 1, exceptCatalogItemID);
			}
		}
	}

	/**
	 * Two ID lookups; returns null if either the item or its parent is missing.
	 */
	public static ProductCatalogItem getParentCategoryItem(long itemID) {
        synchronized (getProductCategoryList()) {
                ProductCatalogItem temp = null;
                ProductCatalogItem child = findItemByID(itemID);

                if (child != null) {
                        temp = findItemByID(child.getParentCatalogItemID());
                }

                return temp;
        }
	}
	
	/**
	 * Returns 0, the top-level parent value, when no parent entry is found.
	 */
	public static long getParentProductCatalogID(ListItemObj item) {
		ProductCatalogItem cic = ProductCatalogDal.getParentCategoryItem(item.getProductCatalogID());
		
		return cic != null ? cic.getCatalogItemID() : 0; 
	}
	
	/**
	 * Returns the product with the list item's name (ignoring case). If there is none, it creates
	 * one under the ungrouped parent from the list item's name, barcode, note, brand and unit.
	 */
	public static ProductCatalogItem forceGetProductCatalogItem(ListItemObj item){
		ProductCatalogItem temp = findItemByItemName(item.getName());
		if(temp == null){
		    temp = insertProductCatalogItem(new ProductCatalogItem(false, item.getName(), ungroupedCategoryID, 0, item.getUPC(), item.getNote(), item.getBrandName(), -199, item.getUnitOfMeasure()));
		}
		item.getCategory();
		return temp;
	}

	/**
	 * Only one trailing space is trimmed. Each product is matched in tiers: whole-name prefix,
	 * then word prefix, then substring, and only if none matched, a barcode-word prefix. For
	 * example, keyword "mil" finds "Milk" by prefix, "Soy Milk" by word and "Camomile" by
	 * substring, while "456" finds a product with barcode "0123 456". Results keep cache order
	 * with no duplicates.
	 */
	public static Vector<ProductCatalogItem> searchForItems(String keyword) {
		if (keyword.endsWith(" "))
			keyword = keyword.substring(0, keyword.length() - 1);
		Vector<ProductCatalogItem> searchItems = new Vector<ProductCatalogItem>();
        synchronized (getProductCategoryList()) {
                for (int k = 0; k < getProductCategoryList().size(); k++) {
                        try {
                                ProductCatalogItem item = getProductCategoryList().elementAt(k);
                                if (item.getItemName().toLowerCase()
                                                .startsWith(keyword.toLowerCase())
                                                && !item.getIsSection()) {
                                        if (!searchItems.contains(item)) {
                                                searchItems.add(item);
                                                // Setting match makes the later tiers skip this
                                                // product.
                                                match = true;
                                        }
                                } else {
                                        String[] items = item.getItemName().split(" ");
                                        for (int i = 0; i < items.length; i++) {
                                                if (items[i].toLowerCase().startsWith(
                                                                keyword.toLowerCase())
                                                                && !item.getIsSection()
                                                                && !searchItems.contains(item)) {
                                                        searchItems.add(item);
                                                        match = true;
                                                }
                                        }
                                        if (!match
                                                        && item.getItemName().toLowerCase()
                                                                        .contains(keyword.toLowerCase())
                                                        && !item.getIsSection()
                                                        && !searchItems.contains(item)) {
                                                searchItems.add(item);
                                                match = true;
                                        }
                                }
                                // Barcodes are split on spaces, so a field holding several codes
                                // can match on any of them.
                                if (!match && item.getUpc() != null) {
                                        String[] barcodes = item.getUpc().split(" ");
                                        for (int i = 0; i < barcodes.length; i++) {
                                                if (barcodes[i].toLowerCase().startsWith(
                                                                keyword.toLowerCase())
                                                                && !item.getIsSection()
                                                                && !searchItems.contains(item)) {
                                                        searchItems.add(item);
                                                }
                                        }
                                }
                                // Reset so that the next product starts unmatched.
                                match = false;
                        } catch (Exception e) {
                                Logger.log("ProductCatalogDal.searchForItems() error "
                                                + e.getMessage(), 0);
                        }
                }
                return searchItems;			
        }

	}

	/**
	 * Array form of getStructurePathForCatalogIDinVector: ancestor names from the direct parent
	 * upward, excluding the item's own name.
	 */
	public static String[] getStructurePathForCatalogID(long catalogItemID) {
        synchronized (getProductCategoryList()) {
                Vector<String> structureAsVector = getStructurePathForCatalogIDinVector(catalogItemID);
                String[] path = new String[structureAsVector.size()];
                structureAsVector.copyInto(path);
                structureAsVector.clear();
                return path;
        }
	}

	/**
	 * Counts products that are not flagged as default; sections are never counted.
	 */
	public static int numberOfNonDefaultItems() {
		int count = 0;
        synchronized (getProductCategoryList()) {
                for (int i = 0; i < getProductCategoryList().size(); i++) {
                        ProductCatalogItem item = getProductCategoryList().elementAt(i);
                        if (!item.getIsSection() && !item.getIsDefaultPCItem())
                                count++;
                }
                
                return count;			
        }

	}
	
	/**
	 * Returns the largest ID in the cache; insertProductCatalogItem adds 1 to it to make a new ID.
	 * For IDs {3, 17, -199} it returns 17, so the next ID is 18. An empty catalog returns the
	 * starting value, which gives -999999998 as the first new ID.
	 */
	public static long getMaxCategoryId(){
		long max = -999999999;
        synchronized (getProductCategoryList()) {
                for(int i = 0; i < getProductCategoryList().size(); i++){
                        if(getProductCategoryList().elementAt(i).getCatalogItemID() > max){
                                max = getProductCategoryList().elementAt(i).getCatalogItemID();
                        }
                }
                return max;			
        }

	}
	
	/**
	 * Walks up from the item, adding each ancestor's name until a parent ID of 0 is reached. For
	 * Milk → Dairy → Food, where Food's parent is 0, the result is ["Dairy", "Food"]; a top-level
	 * item gives an empty vector. A missing item or ancestor throws inside the try, so a partial
	 * path is logged and returned.
	 */
	public static Vector<String> getStructurePathForCatalogIDinVector(long catalogID) {
		Vector<String> path = new Vector<String>();
        synchronized (getProductCategoryList()) {
                try {
                        ProductCatalogItem item = ProductCatalogDal.findItemByID(catalogID);
                        long parent = item.getParentCatalogItemID();
                        while (parent != rootParentDirectory) {
                                item = ProductCatalogDal.findItemByID(parent);
                                parent = item.getParentCatalogItemID();
                                
                                path.addElement(item.getItemName());
                        }
                        
                } catch (Exception e) {
                        Logger.log("ProductCatalogDal.getStructurePathForCatalogIDinVector " + e.getMessage(), 1);
                }
                
                return path;			
        }

	}

	/**
	 * Returns the ID of itemName after making sure it sits under the given path. categories runs
	 * from the innermost group at index 0 to the top-level group at the last index. For ["Dairy",
	 * "Food"], it resolves or creates Food under 0, then Dairy under Food, then places Milk under
	 * Dairy. An existing product already under a real group is returned unchanged unless
	 * addToGroupedOnly is set.
	 */
	public static long createOrCheckItem(String[] categories, String itemName, boolean addToGroupedOnly) {
		ProductCatalogItem result = null;
		long parentCategory = 0;
		try {

			result = findItemByItemName(itemName);
			if (result != null && !addToGroupedOnly) {
				ProductCatalogItem ci = getParentCategoryItem(result.getCatalogItemID());
				// A product whose parent cannot be found is returned without moving it.
				if(ci == null){
					return result.getCatalogItemID();
				}else if(ci.getCatalogItemID() != ungroupedCategoryID){
					return result.getCatalogItemID();
				}
				
			} 
			// An empty path (null, zero length or a blank first entry) files a new product as
			// ungrouped and returns an existing one unchanged.
			if (categories == null || categories.length == 0 || "".equals(categories[0])) {
				if (result == null) {
					return addProductCatalogItem(ungroupedCategoryID, itemName, "", 0, "", "", "");
				} else {
					return result.getCatalogItemID();
				}
			}
			
			// walk the category path from the top level down, creating missing groups
			for (int i = categories.length-1; i>=0; i--) {
				ProductCatalogItem category = findCategoryByCategoryName(parentCategory, categories[i]);
				if (category == null) {
					parentCategory = addProductCatalogGroup(parentCategory, categories[i]);
					// -1 means the group could not be created, and it is passed straight to the
					// caller.
					if(parentCategory == -1){
						return -1;
					}
					ProductCatalogItem item = findItemByID(parentCategory);
					
					// Only a newly created top-level group is moved to the front of every store's
					// order.
					if(item!= null && item.getParentCatalogItemID() == 0){
						ProductCatalogDal.moveProductCatalogGroupOnTop(parentCategory);
					}
				} else {
					parentCategory = category.getCatalogItemID();
				}
			}
		} catch (Exception e) {
			Logger.log("ProductCatalogDal.createOrCheckItem Exception"
					+ e.getMessage(), 1);
		}
		// No group resolved, so the product goes to the ungrouped parent.
		if(parentCategory == 0){
			parentCategory = ProductCatalogDal.ungroupedCategoryID;
		}
		if (result == null) {
			 return addProductCatalogItem(parentCategory, itemName, "", 0, "", "", "");
		}else if(result.getParentCatalogItemID() != parentCategory){
			result.setParentCatalogItemID(parentCategory);
			updateProductCatalogItem(result);
			return result.getCatalogItemID();
		}else
			return result.getCatalogItemID();
	}

	/**
	 * Returns the new section's ID, or -1 when findCategoryByCategoryName already finds a section
	 * with that name under the parent.
	 */
	public static long addProductCatalogGroup(long parentCategoryID, String categoryName) {
		Logger.log("ProductCatalog.addProductCatalogGroup called parentCategoryID="+parentCategoryID+";categoryName="+categoryName, 0);
		ProductCatalogItem category = findCategoryByCategoryName(parentCategoryID, categoryName);
		if (category == null) {
			ProductCatalogItem cItem = new ProductCatalogItem(unsuccessfulCreation, true, categoryName, parentCategoryID);
			return insertProductCatalogItem(cItem).getCatalogItemID();
		 } 
		 
		return -1;
	}
	
	
	/**
	 * Rewrites every store's order so that the group comes first. The group gets order 1 and every
	 * other entry moves up by one; for example A=1, B=2, C=3 with C as the target becomes C=1,
	 * A=2, B=3. If the group is not in a store's order, that store's entries are all shifted by
	 * one. All new order rows carry ID -1.
	 */
	public static void moveProductCatalogGroupOnTop(long catalogID){
		// -1 is the failure value of addProductCatalogGroup, so there is nothing to move.
		if(catalogID == -1){
			return;
		}
		for (ShopLocalStore store : ShopDal.getStoreList()) {
			int storeID = store.getId();
			Vector<ProductCatalogItemOrder> items = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeID);
			Vector<ProductCatalogItemOrder> newOrders = new Vector<ProductCatalogItemOrder>();
			ProductCatalogItemOrder temp;
			for(int j = 0; j < items.size(); j++){
				temp = items.get(j);
				if(temp.getCatalogItemID() == catalogID){
					newOrders.add(0, new ProductCatalogItemOrder(-1, temp.getCatalogItemID(), 1, temp.getStoreID(), temp.getIsInvisible()));
				}else{
					newOrders.add(new ProductCatalogItemOrder(-1, temp.getCatalogItemID(), temp.getOrderNumber()+1, temp.getStoreID(), temp.getIsInvisible()));
				}
			}
			ProductCatalogOrderDal.insertProductCatalogOrderList(newOrders, storeID);
		}	
	}

	/**
	 * Inserts the given object if no product has its name (ignoring case);
	 * insertProductCatalogItem assigns its ID. Otherwise it returns the existing product's ID.
	 */
	public static long addProductCatalogItem(ProductCatalogItem item) {
		Logger.log("ProductCatalog.addProductCatalogGroup called parentCategoryID="+item.getParentCatalogItemID()+";itemName="+item.getItemName(), 0);
		ProductCatalogItem temp = findItemByItemName(item.getItemName());
		if (temp == null) {
			insertProductCatalogItem(item);
			return item.getCatalogItemID();
		} 
		
		return temp.getCatalogItemID();
	}

	/**
	 * Unlike the object overload, this returns -1 instead of the existing ID when the name is
	 * taken.
	 */
	public static long addProductCatalogItem(long parentID, String itemName, String barcode, double price, String note, String brand, String unitOfMeasure) {
		Logger.log("ProductCatalog.addProductCatalogGroup called parentCategoryID="+parentID+";itemName="+itemName, 0);
		ProductCatalogItem temp = findItemByItemName(itemName);
		if (temp == null) {
			ProductCatalogItem item = new ProductCatalogItem(unsuccessfulCreation, false, itemName, parentID);
			item.setUpc(barcode);
			item.setBrandName(brand);
			item.setItemPrice(price);
			item.setItemNote(note);
			item.setUnitOfMeasure(unitOfMeasure);
			return insertProductCatalogItem(item).getCatalogItemID();
		} 
		
		return -1;
	}

	/**
	 * Returns false when the ID is not in the cache. A product is deleted and removed from all
	 * lists by name. A section has its subtree removed first, then its order rows in every store,
	 * then itself, and a global event is posted.
	 */
	public static boolean deleteCategoryItem(ProductCatalogItem oldCatalogItem, long listID) {
		Logger.log("ProductCatalog.deleteCategoryItem called oldCatalogItem="+oldCatalogItem.getItemName()+";listID="+listID, 0);
		ProductCatalogItem item = findItemByID(oldCatalogItem.getCatalogItemID());

		if (item == null)
			return false;

		// Branches on the caller's object's section flag; the deletion itself uses the cached
		// instance found by ID.
		if (!oldCatalogItem.getIsSection()) {
			deleteProductCatalogItem(item);
			DB2Dal.deleteItemInAllLists(oldCatalogItem.getItemName());
		} else {
			deleteCompleteStructure(oldCatalogItem.getCatalogItemID(), listID);
			ProductCatalogOrderDal.deleteProductCatalogItemOrderForAllStores(oldCatalogItem);
			deleteProductCatalogItem(item);
			// let all lists know that a category is gone
			ApplicationManager.getApplicationManager().postGlobalEvent(-8561995849010074371L, 0, 0, null, null);
		}
		
		return true;
	}

	/**
	 * Deletes the subtree depth-first, so a section goes only after its contents. Products inside
	 * are removed from the given list only, whereas deleting a product directly removes it from
	 * all lists. The child vector is a snapshot, so the removals do not disturb the loop.
	 */
	private static void deleteCompleteStructure(long catalogItemID, long listID) {
		Vector<ProductCatalogItem> structure = getSubStructureForCatalogID(catalogItemID);

		for (int i = 0; i < structure.size(); i++) {
			ProductCatalogItem item = structure.elementAt(i);

			if (!item.getIsSection()) {
				deleteProductCatalogItem(item);
				DB2Dal.deleteItemInList(item.getItemName(), listID);
			} else {
				deleteCompleteStructure(item.getCatalogItemID(), listID);
				deleteProductCatalogItem(item);
			}

		}
	}

	/**
	 * Returns success without changes when the name (case-sensitive), price, parent, barcode,
	 * brand and unit all match; the note is neither compared nor written here. Sections are
	 * renamed or moved unless another section with that name exists under the target parent.
	 * Products are checked for name clashes, renamed in lists, updated, and refreshed in lists
	 * when their parent changes. The result is then persisted.
	 */
	public static int editCategoryItem(ProductCatalogItem oldCatalogItem, String itemName, long parentCatalogItemID, boolean addToOtherLists, long listID, 
			String barcode,double price, String note, String brandName, String unitOfMeasure) 
	{
		Logger.log("ProductCatalog.editCategoryItem called oldCatalogItem="+oldCatalogItem.getItemName()+";parentCatalogItemID="+parentCatalogItemID, 0);
		if (oldCatalogItem.getItemName().equals(itemName) && (oldCatalogItem.getItemPrice()==price) && (oldCatalogItem.getParentCatalogItemID() == parentCatalogItemID) && 
			oldCatalogItem.getUpc().equalsIgnoreCase(barcode)  && oldCatalogItem.getBrandName().equalsIgnoreCase(brandName) && oldCatalogItem.getUnitOfMeasure().equalsIgnoreCase(unitOfMeasure)
		
		)
			return ProductCatalogDal.updateAllItemsSuccess;

		// Changes are applied to the cached instance, so they appear in lookups before they are
		// persisted.
		ProductCatalogItem item = findItemByID(oldCatalogItem.getCatalogItemID());

		boolean updateCatalogID = false;

		if (oldCatalogItem.getIsSection()){ 
			ProductCatalogItem sameNameCategory = findCategoryByCategoryName(parentCatalogItemID, itemName);
			// Finding the section itself allows renames that change only the case.
			if (sameNameCategory == null || sameNameCategory.getCatalogItemID() == oldCatalogItem.getCatalogItemID()) {
				if(!oldCatalogItem.getItemName().equals(itemName)){
					updateCatalogID = true;
				}
				item.setParentCatalogItemID(parentCatalogItemID);
				item.setItemName(itemName);
				// when the name changed and there is no photo yet, take the bundled category image
				if(updateCatalogID){
					if ((oldCatalogItem.getItemPhotoId() == null || oldCatalogItem.getItemPhotoId().equals(""))) {
			
						 Bitmap bitmap = BitmapFactory.decodeResource(ShopperApp
						 .getContext().getResources(), CategoryImages
						 .getCategoryImage(oldCatalogItem.getItemName()));
							
						 if (bitmap != null) {
							 // there is correct photo
			
							 String id = oldCatalogItem.getItemName();
			
							 FileCache.writeFile(bitmap,
							 new File(FileCache.getCacheDirectory(ShopperApp
							 .getContext()), id));
							 item.setItemPhotoId(id);
						}
					}
				}
			} else {
				return errorUpdateItemAlreadyExists;
			}
		
		} else {
			String alreadyExistsCatalogItem = oldCatalogItem.getItemName();
			// The list check runs only when addToOtherLists is set and the name changes beyond
			// case.
			if (addToOtherLists && !alreadyExistsCatalogItem.equalsIgnoreCase(itemName)) {
				if (DB2Dal.itemExistsInLists(
						4, alreadyExistsCatalogItem,
						true)) {
					return errorUpdateItemExistsInSharedList;
				}
			}
			// Name clash is checked ignoring case, so a rename that changes only the case passes.
			if (findItemByItemName(itemName) != null
					&& !oldCatalogItem.getItemName().equalsIgnoreCase(itemName)) {
				return errorUpdateItemAlreadyExists;
			}
			// List entries are renamed only when the name changes beyond case.
			if (!alreadyExistsCatalogItem.equalsIgnoreCase(itemName))
				DB2Dal.renameAllItemInTheLists(oldCatalogItem.getItemName(), itemName, listID);
			if (item.getParentCatalogItemID() != parentCatalogItemID) {
				updateCatalogID = true;
			}
			item.setParentCatalogItemID(parentCatalogItemID);
			item.setItemName(itemName);
			item.setUpc((barcode));
			item.setBrandName(brandName);
			item.setUnitOfMeasure(unitOfMeasure); 
			item.setItemPrice(price);
			// Runs after the new parent is set on the item, so DB2Dal sees the moved product's ID
			// with its updated parent.
			if (updateCatalogID) {
				DB2Dal.updateAllCategoriesInTheLists(item.getCatalogItemID());
			}
		}
		
		// Persists the item and rebuilds the name index; positions do not change, so the ID index
		// stays valid.
		updateProductCatalogItem(item);


		return ProductCatalogDal.updateAllItemsSuccess;
	}
	
	/**
	 * Same flow as editCategoryItem, with three differences. The no-change test also covers note
	 * and unit, treating a null stored value and a null or empty new value as equal; for example,
	 * note null and "" counts as unchanged. Sections also get price, barcode, brand and unit, with
	 * no image step. Products also get the note.
	 */
	public static int updateProductCatalogItem(ProductCatalogItem oldCatalogItem, String itemName, long parentCatalogItemID, boolean addToOtherLists, long listID, 
		   double itemPrice, String itemBarcode, String itemNote, String itemBrand, String itemUnitOfMeasure) {
		// if nothing has changed now we will do nothing
		if (oldCatalogItem.getItemName().equals(itemName) && 
				(oldCatalogItem.getItemPrice()==itemPrice) && 
				(oldCatalogItem.getParentCatalogItemID() == parentCatalogItemID) && 
				oldCatalogItem.getUpc().equalsIgnoreCase(itemBarcode)  && 
				oldCatalogItem.getBrandName().equalsIgnoreCase(itemBrand)&& 
				((oldCatalogItem.getItemNote() == null && (itemNote == null || itemNote.isEmpty())) || 
						(oldCatalogItem.getItemNote() != null && itemNote != null && oldCatalogItem.getItemNote().equalsIgnoreCase(itemNote))) &&
				((oldCatalogItem.getUnitOfMeasure() == null && (itemUnitOfMeasure == null || itemUnitOfMeasure.isEmpty())) ||
						(oldCatalogItem.getUnitOfMeasure() != null && itemUnitOfMeasure != null && oldCatalogItem.getUnitOfMeasure().equalsIgnoreCase(itemUnitOfMeasure)))
		)
		{
			return ProductCatalogDal.updateAllItemsSuccess;
		}
	
		ProductCatalogItem item = findItemByID(oldCatalogItem.getCatalogItemID());

		boolean updateCatalogID = false;

		if (oldCatalogItem.getIsSection()){  // category editing
			ProductCatalogItem sameNameCategory = findCategoryByCategoryName(parentCatalogItemID, itemName);
			if (sameNameCategory == null || sameNameCategory.getCatalogItemID() == oldCatalogItem.getCatalogItemID()) {
				item.setParentCatalogItemID(parentCatalogItemID);
				item.setItemName(itemName);
				item.setItemPrice(itemPrice);
				item.setUpc(itemBarcode);
				item.setBrandName(itemBrand);
				item.setUnitOfMeasure(itemUnitOfMeasure);
			} else {
				return errorUpdateItemAlreadyExists;
			}
		
		} else {  //item editing
			String alreadyExistsCatalogItem = oldCatalogItem.getItemName();
			if (addToOtherLists && !alreadyExistsCatalogItem.equalsIgnoreCase(itemName)) {
				if (DB2Dal.itemExistsInLists(4, alreadyExistsCatalogItem, true)) {
					return errorUpdateItemExistsInSharedList;
				}
			}
			if (findItemByItemName(itemName) != null && !oldCatalogItem.getItemName().equalsIgnoreCase(itemName)) {
				return errorUpdateItemAlreadyExists;
			}
			
			if (!alreadyExistsCatalogItem.equalsIgnoreCase(itemName)) {
				DB2Dal.renameAllItemInTheLists(oldCatalogItem.getItemName(), itemName, listID);
			}
			if (item.getParentCatalogItemID() != parentCatalogItemID) {
				updateCatalogID = true;
			}
			
			item.setParentCatalogItemID(parentCatalogItemID);
			item.setItemName(itemName);
			item.setItemPrice(itemPrice);
			item.setUpc(itemBarcode);
			item.setItemNote(itemNote);
			item.setBrandName(itemBrand);
			item.setUnitOfMeasure(itemUnitOfMeasure);  
						
			if (updateCatalogID) {
				DB2Dal.updateAllCategoriesInTheLists(item.getCatalogItemID());
			}
		}
		
		updateProductCatalogItem(item);

		return ProductCatalogDal.updateAllItemsSuccess;
	}

        /**
         * Bulk insert goes straight to the store. If the cache is already loaded, it and its
         * indexes are not updated, so reCacheProductCatalog is needed for lookups to see the new
         * data.
         */
        public static void insertProductCatalog(ProductCatalog productCatalog) {
                ProductCatalogStore.insertProductCatalog(productCatalog, ShopperApp.getContext());
        }

        public static void storeProductCatalog(ProductCatalog productCatalog) {
        }

        /**
         * Removes the item from the cache (by equals), rebuilds both indexes under the vector
         * lock, then deletes it from the store.
         */
        public static void deleteProductCatalogItem(ProductCatalogItem item) {
                if(getProductCategoryList() != null){
                        synchronized (getProductCategoryList()) {
                                getProductCategoryList().remove(item);
                                rebuildHashById();
                                rebuildHashByItemName();
                        }
                }
                ProductCatalogStore.deleteProductCatalogItem(item, ShopperApp.getContext());
        }

	/**
	 * Only the name index is rebuilt, because an update does not move entries in the vector.
	 */
	public static void updateProductCatalogItem(ProductCatalogItem productCatalogItem) {
		ProductCatalogStore.updateProductCatalogItem(productCatalogItem, ShopperApp.getContext());
		rebuildHashByItemName();
	}

	/**
	 * Locks on the class, not on the vector. The new ID is the current maximum plus one, then the
	 * item is appended, the indexes are rebuilt and it is stored. Callers take the ID from the
	 * returned item.
	 */
	public static synchronized ProductCatalogItem insertProductCatalogItem(ProductCatalogItem item) {
		item.setCatalogItemID(getMaxCategoryId()+1);
		if(getProductCategoryList() != null){
			getProductCategoryList().add(item);
			rebuildHashById();
			rebuildHashByItemName();
		}
        return ProductCatalogStore.insertProductCatalogItem(item, ShopperApp.getContext());
	}

	/**
	 * Uses the given ID as is; it is not checked against existing IDs.
	 */
	public static synchronized ProductCatalogItem insertProductCatalogItem(ProductCatalogItem item, long productCatalogID) {
		item.setCatalogItemID(productCatalogID);
		if(getProductCategoryList() != null){
			getProductCategoryList().add(item);
			rebuildHashById();
			rebuildHashByItemName();
		}
        return ProductCatalogStore.insertProductCatalogItem(item, ShopperApp.getContext());
	}
	
	/**
	 * Returns favorite products in cache order; sections are excluded even if flagged.
	 */
	public static Vector<ProductCatalogItem> getFavoriteItems(){
		  synchronized (getProductCategoryList()) {
			  Vector<ProductCatalogItem> favoriteItems = new Vector<ProductCatalogItem>();
	                for (int i = 0; i < getProductCategoryList().size(); i++) {
	                        if (!getProductCategoryList().elementAt(i).getIsSection() && getProductCategoryList().elementAt(i).isFavorite())
	                                favoriteItems.addElement(getProductCategoryList().elementAt(i));
	                }
	
            		return favoriteItems;			
	      	}
	}
	
	/*
		Marks every category as default or not, depending on whether it is part of the
		default catalog, and stores the flag.
	*/
	public static void productCatalogImageIdFix() {
		// Works on the cached objects directly, so the flags set below also change the in-memory
		// catalog.
		Vector<ProductCatalogItem> currentProductCatalogList = getProductCategoryList(); 			
		
		if(currentProductCatalogList == null){
			return;
		}
				
		//Trying to create default catalog based on xml file
		ProductCatalog productCatalog = null;
		try {
			// Builds the catalog from the bundled XML file. On a parse or read error the stack
			// trace is printed and nothing is changed.
			productCatalog = ProductCatalogFactory.getInstance().createProductCatalog("ProductCatalog.xml", ShopperApp.getContext());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(productCatalog == null){
			return;
		}

		Vector<ProductCatalogItem> defaultProductCatalogList = productCatalog.getProductCategoryList(); 			

		boolean isDefault = false;
		
		for(ProductCatalogItem currentItem: currentProductCatalogList){
			//Only categories are checked
			if(currentItem.getIsSection()){
				isDefault = false;
				for(ProductCatalogItem defaultItem: defaultProductCatalogList){
					// Default membership is decided by ID alone; names are not compared.
					if(currentItem.getCatalogItemID() == defaultItem.getCatalogItemID()){
						currentItem.setIsDefaultCategory(true);
						isDefault = true;
						break;
					}
				}
				//If we did not find that category in default list we want to revert it to not a default category
				if(!isDefault){
					currentItem.setIsDefaultCategory(false);
				}
				// Every section is persisted, whether or not its flag changed, through the store's
				// variant for an already open database.
				ProductCatalogStore.updateProductCatalogItemGlobalDBOpen(currentItem, ShopperApp.getContext());
			}
		}
	}
        
        /**
         * Delegates entirely to the store; the cache is not reloaded here.
         */
        public static void updateProblematicItems(){
                ProductCatalogStore.updateProblematicItems(ShopperApp.getContext());
        }
}
