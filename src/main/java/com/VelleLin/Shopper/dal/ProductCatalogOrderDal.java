/*
 * Holds the per-store display order and visibility of top-level catalog categories in one static
 * list, loaded once from ProductCatalogOrderStore and shared by all stores. Readers filter it by
 * storeID while synchronized on that list; getProductCatalogOrdersWithAllItems adds unsaved
 * entries for categories that lack one, and getProductCatalogSorted maps saved entries back to
 * category items. Writes change the in-memory list under the same lock and also persist, either
 * replacing one store's entries or removing one category's entries for every store.
 */
package com.VelleLin.Shopper.dal;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.ProductCatalogOrderStore;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;

import java.util.Vector;

public class ProductCatalogOrderDal {

    /**
     * Loaded lazily and, after the first call, never null and never reassigned, so this same
     * object is the lock used by every method below.
     */
    private static Vector<ProductCatalogItemOrder> productCategoryList;

    /**
     * Synchronized on the class so two threads cannot both load the list; a null result from the
     * store becomes an empty vector that is then never reloaded.
     */
    private static synchronized Vector<ProductCatalogItemOrder> getProductCatalogOrders() {
        if (productCategoryList == null) {
            productCategoryList = ProductCatalogOrderStore.getAllProductCatalogOrders(ShopperApp.getContext());
        }

        if (productCategoryList == null) {
            productCategoryList = new Vector<ProductCatalogItemOrder>();
        }
        return productCategoryList;
    }

    /**
     * get product catalog order list
     * 
     * @param storeID
     * @return the orders belonging to the given store
     */
    public static Vector<ProductCatalogItemOrder> getProductCatalogOrdersForStore(int storeID) {

        // A new vector is returned, but its elements are the cached objects themselves, so
        // changing them changes the cache.
        Vector<ProductCatalogItemOrder> productCatalogSorted = new Vector<ProductCatalogItemOrder>();

        synchronized (getProductCatalogOrders()) {
            for (ProductCatalogItemOrder pco : getProductCatalogOrders()){
            	  if (pco.getStoreID()==storeID) {
                      productCatalogSorted.add(pco);
                  }
            }
          
        }

        return productCatalogSorted;
    }
    
    public static Vector<ProductCatalogItemOrder> getProductCatalogOrdersWithAllItems(int storeID) {

        Vector<ProductCatalogItem> items = ProductCatalogDal.getAllTopLevelCategories();
        
        Vector<ProductCatalogItemOrder> productCatalogSorted = new Vector<ProductCatalogItemOrder>();

        // Stays 0 when the store has no entries, so missing categories are numbered 0, 1, 2 and so
        // on.
        int maxOrderIndex = 0;
        synchronized (getProductCatalogOrders()) {
        	 for (ProductCatalogItemOrder pco : getProductCatalogOrders()){
             	  if (pco.getStoreID()==storeID) {
             		productCatalogSorted.add(pco);
                   }
             }
        	
            if (productCatalogSorted.size()>0) {
                // Order numbers continue after the highest matching entry. For example, if that
                // entry has 5, two missing categories get 6 and 7.
                for (ProductCatalogItemOrder pco : productCatalogSorted) {
                    maxOrderIndex = Math.max(maxOrderIndex, pco.getOrderNumber() + 1);
                }
            }
            
            // append top level categories that have no order entry for this store yet
            for (int i = 0; i < items.size(); i++) {
                ProductCatalogItem item = items.elementAt(i);

                boolean find = false;
                // Linear scan of the store's entries for each top-level category.
                for (int j = 0; j < productCatalogSorted.size(); j++) {
                    ProductCatalogItemOrder pcio = productCatalogSorted.elementAt(j);
                    if (item.getCatalogItemID() == pcio.getCatalogItemID()) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    // These added entries are only returned; they are neither put into the cached
                    // list nor persisted.
                    productCatalogSorted.add(new ProductCatalogItemOrder(-1, item.getCatalogItemID(), maxOrderIndex, storeID, false));
                    maxOrderIndex++;
                }
            }
        }

        return productCatalogSorted;
    }

    /**
     * get product catalog items in the order of the store's order list
     * 
     * @param storeID
     * @return the ordered top level categories
     */
    public static Vector<ProductCatalogItem> getProductCatalogSorted(int storeID) {

        Vector<ProductCatalogItem> items = ProductCatalogDal.getAllTopLevelCategories();
        Vector<ProductCatalogItem> itemsSorted = new Vector<ProductCatalogItem>();
        Vector<ProductCatalogItemOrder> productCatalogSorted = new Vector<ProductCatalogItemOrder>();

        getProductCatalogOrders();

        synchronized (getProductCatalogOrders()) {
            for (ProductCatalogItemOrder pco : getProductCatalogOrders()){
                if (pco.getStoreID()==storeID) {
                    productCatalogSorted.add(pco);
                }
            }
          
            // Result order follows the entries' positions in the cached list, not their order
            // numbers; categories without an entry, and entries with no matching top-level
            // category, are left out.
            for (int i = 0; i < productCatalogSorted.size(); i++) {
                ProductCatalogItemOrder category = productCatalogSorted.elementAt(i);
                for (int j = 0; j < items.size(); j++) {
                    ProductCatalogItem it = items.elementAt(j);
                    if (category.getCatalogItemID() == it.getCatalogItemID()) {
                        itemsSorted.add(items.elementAt(j));
                        break;
                    }
                }
            }
        }

        return itemsSorted;
    }

    /**
     * number of items under hidden categories
     * 
     * @param pStoreID
     * @return the item count of all invisible categories
     */
    public static int getNumOfHiddenItems(int pStoreID) {

        int res = 0;
        // Uses the variant with all items, so categories without a saved entry are counted too, as
        // the entries built for them.
        Vector<ProductCatalogItemOrder> productCatalogSorted = getProductCatalogOrdersWithAllItems(pStoreID);
        for (int i = 0; i < productCatalogSorted.size(); i++) {
            ProductCatalogItemOrder pcio = productCatalogSorted.elementAt(i);
            if (pcio.getIsInvisible()) {
                res += ProductCatalogDal.getSubStructureForCatalogID(pcio.getCatalogItemID()).size();

            }
        }
        return res;
    }

    /**
     * replace the order list of a store and persist it
     * 
     * @param items
     * @param storeID
     */
    public static void insertProductCatalogOrderList(Vector<ProductCatalogItemOrder> items, int storeID) {
    	
        synchronized (getProductCatalogOrders()) {

            // Iterates backwards so that removals do not shift entries that are still to be
            // checked.
            for (int i = getProductCatalogOrders().size() - 1; i >= 0; i--) {
                ProductCatalogItemOrder pco = getProductCatalogOrders().elementAt(i);
                if (pco.getStoreID() == storeID) {
                    getProductCatalogOrders().remove(pco);
                }
            }

            for (ProductCatalogItemOrder itemO : items) {
                // The caller's objects are changed to carry storeID and added by reference, so
                // later changes to them also change the cache.
                itemO.setStoreID(storeID);
            }

            getProductCatalogOrders().addAll(items);
        }

        // Persisted after the lock is released, with the same items that were just cached.
        ProductCatalogOrderStore.insertProductCatalogOrderList(items, storeID, ShopperApp.getContext());
    }

    /**
     * delete items of this catalog item
     * 
     * @param item
     */
    public static void deleteProductCatalogItemOrderForAllStores(ProductCatalogItem item) {
        long catalogItemID = item.getCatalogItemID();

        // The persistent delete runs before the in-memory list is cleaned.
        ProductCatalogOrderStore.deleteProductCatalogItemOrderForAllStores(ShopperApp.getContext(), catalogItemID);

        synchronized (getProductCatalogOrders()) {

            if (getProductCatalogOrders() != null) {

                // Backward iteration with removeElementAt keeps the remaining indexes valid.
                for (int i = getProductCatalogOrders().size() - 1; i >= 0; i--) {
                    ProductCatalogItemOrder pcio = getProductCatalogOrders().elementAt(i);

                    if (pcio != null && pcio.getCatalogItemID() == catalogItemID) {
                        getProductCatalogOrders().removeElementAt(i);
                    }
                }

            }

        }

    }

}
