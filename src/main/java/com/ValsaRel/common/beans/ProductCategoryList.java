/*
 * Groups shopping-list items (ListItemObj) into per-category buckets and flattens them into one
 * Vector in which each category header is followed by that category's items. Each public grouping
 * method holds the instance lock, resets the shared categoryList, and looks up every item's
 * catalog entry and root aisle through ProductCatalogDal. It then hands each item to addListItem,
 * which finds or creates the category the item belongs to. Finally, a getSortedAisleOrder variant
 * orders the categories using the aisle order from ProductCatalogOrderDal. That same step also
 * sorts the items inside each category and replaces categoryList with the ordered list.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.ValsaRel.common.commonUtils.QuickSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ProductCategoryList {
    
    /**
     * Filter codes for the three-argument getGroupedItems: 0 keeps unchecked items, 1 keeps
     * checked items, and 2 keeps all of them. Any other value adds no items, so that call returns
     * an empty Vector.
     */
    public static final int ONLY_LIST_ITEMS = 0;
    public static final int ONLY_CART_ITEMS = 1;
    public static final int ALL_ITEMS       = 2;

    /**
     * *************************************************************************
     * private inner fields
     * *************************************************************************
     */
    private ArrayList<ProductCategory> categoryList;

    /**
     * *************************************************************************
     * ctor
     * *************************************************************************
     */
    public ProductCategoryList() {
        super();
        // Starts empty; every grouping call replaces this list before filling it again.
        categoryList = new ArrayList<ProductCategory>();
    }

    /**
     * *************************************************************************
     * private inner methods
     * *************************************************************************
     */
    private void clearCollection() {
        // This makes a new list object rather than calling clear(). The grouping methods call
        // this while holding the instance lock.
        categoryList = new ArrayList<ProductCategory>();
    }

    /**
     * True when categoryIndex finds a category with this ID.
     */
    private boolean categoryExists(long _categoryID) {
        return categoryIndex(_categoryID) != -1;
    }

    /**
     * Linear scan that returns the position of the first category whose ID matches, or -1 when
     * none does. Each lookup therefore costs time proportional to the number of categories already
     * built.
     */
    private int categoryIndex(long _categoryID) {
        int result = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getProductCategoryID() == _categoryID) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Appends without a duplicate check, so callers look the ID up with categoryIndex first.
     */
    private void addCategory(ProductCategory item) {
        categoryList.add(item);
    }

    /**
     * *********************************************************************
     * Places a list item into the category of its catalog item's parent,
     * creating that category (or the "Uncategorized" one) when needed.
     * *********************************************************************
     */
    private void addListItem(ListItemObj item, ProductCatalogItem catalogItem, ProductCatalogItem rootAisle) { //A List Item Object Arrives
        // A null item is ignored, so nothing is added and no category is created.
        if (item == null) {
            return;
        }
        ProductCategory pc = null;

        int index = 0;

        // With no catalog entry, the item is steered to the ungrouped category. The catalog row
        // for that category is fetched and, if absent, created and stored through
        // ProductCatalogDal, so later calls find it.
        if (catalogItem == null) { //Catalog Item is not related to a List Item Obj
            /*
             *  Could not find the catalog item
             *  Put the item in the "Uncategorized" category
             *  Create the group if it does not exist
             */
            if (catalogItem == null) { // -199 Product Catalog Item
                catalogItem = ProductCatalogDal.findItemByID(ProductCatalog.ungroupedCategoryID);
                if (catalogItem == null) {
                    catalogItem = new ProductCatalogItem(ProductCatalog.ungroupedCategoryID, true, "Uncategorized", 0L);
                    ProductCatalogDal.addProductCatalogItem(catalogItem);
                }
            }

            //Create Category if not exists
            index = categoryIndex(ProductCatalog.ungroupedCategoryID);
            // When the ungrouped category is created here, pc is set and the item lands in it
            // below. When the category already exists, only index is set, and the later steps
            // decide.
            if (index == -1) { //There is Not -199 Category in the List
                pc = new ProductCategory(ProductCatalog.ungroupedCategoryID, ProductCatalog.ungroupedCategoryID, new Vector(), catalogItem.getItemName(), catalogItem.getItemPhotoId()); //Create -199 Category
                addCategory(pc);
                index = categoryIndex(ProductCatalog.ungroupedCategoryID); //Set the index 
            }
        } else {
            // A found catalog item starts at index 0. If its catalog ID is zero, the next step is
            // skipped and the item joins whatever category is first in the list. If the list is
            // empty, it falls through to the ungrouped category.
            index = 0;
        }

        // catalogItem is non-null at this point, because a missing one was replaced above. The
        // item's category is the one keyed by its catalog parent's ID.
        if (item.getProductCatalogID() != 0L) {
            index = categoryIndex(catalogItem.getParentCatalogItemID());
        }

        // Example: an item whose catalog parent is 7, where no category 7 exists yet. Parent 7 is
        // loaded, and category 7 is created with the root aisle's ID as its root, or the ungrouped
        // ID when there is no root aisle. A second item under parent 7 then finds it by index. If
        // parent 7 is not in the catalog, pc is left as it was.
        if (index == -1) { //if still not exists, create category corresponding from ProductCatalog table
            ProductCatalogItem grandParent = ProductCatalogDal.findItemByID(catalogItem.getParentCatalogItemID());
            long rootCategoryId = rootAisle == null ? ProductCatalog.ungroupedCategoryID : rootAisle.getCatalogItemID();

            if (grandParent != null) {
                pc = new ProductCategory(
                        grandParent.getCatalogItemID(),
                        rootCategoryId,
                        new Vector(), grandParent.getItemName(), grandParent.getItemPhotoId()); //Create parent Category
                addCategory(pc);
            }
        } else if (categoryList.size() > index) {
            // The size check guards the index 0 default when the list is still empty.
            pc = categoryList.get(index);

        }

        if (pc != null) { // Category found or created
            pc.addItemToGroup(item);
        } else {
            // Fallback when no category could be found or built: make sure the ungrouped category
            // exists, then put the item there.
            index = categoryIndex(ProductCatalog.ungroupedCategoryID);
            if (index == -1) {
                pc = new ProductCategory(ProductCatalog.ungroupedCategoryID, ProductCatalog.ungroupedCategoryID, new Vector(), "Uncategorized", ""); //Create -199 Category
                addCategory(pc);
                index = categoryIndex(ProductCatalog.ungroupedCategoryID); //Set the index
            }

            if (catalogItem != null && !catalogItem.getIsUncategorized()) {
                // Re-parents the in-memory catalog item to the ungrouped ID unless it is already
                // flagged as uncategorized.
                catalogItem.setParentCatalogItemID(ProductCatalog.ungroupedCategoryID);
            }

            categoryList.get(index).addItemToGroup(item);

        }
    }

    /**
     * Groups every item with no checked/unchecked filter. The result uses the aisle order from the
     * no-argument getSortedAisleOrder.
     */
    public Vector getGroupedItems(Vector listItems) { //ListItemViewLine Count
        Vector items = new Vector();
        synchronized (this) {
            this.clearCollection();
            for (int i = 0; i < listItems.size(); i++) { //For Every List Item
                ListItemObj item = (ListItemObj) listItems.elementAt(i); //Get the item

                // A unit of measure set on the list item overrides the catalog item's unit. Null
                // or empty units leave the catalog value unchanged.
                ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
                if (catalogItem != null) {
                    if (item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) {
                        catalogItem.setUnitOfMeasure(item.getUnitOfMeasure());
                    }
                }
                // Called even when catalogItem is null; addListItem then routes the item to the
                // ungrouped category.
                ProductCatalogItem rootAisle = ProductCatalogDal.getRootAisleForCatalogID(catalogItem);
                addListItem(item, catalogItem, rootAisle);
            }

            items = getSortedAisleOrder();
        }
        return items;
    }

    /**
     * Same grouping as above, but filtered by the item's checked flag according to
     * listViewFilterType, and ordered by the given store's aisle order.
     */
    public Vector getGroupedItems(Vector listItems, ShopLocalStore store, int listViewFilterType) { //ListItemViewLine Count
        Vector items = new Vector();
        synchronized (this) {
            this.clearCollection();
            for (int i = 0; i < listItems.size(); i++) { //For Every List Item
                ListItemObj item = (ListItemObj) listItems.elementAt(i); //Get the item

                if (listViewFilterType == ONLY_LIST_ITEMS) {
                    if (!item.getChecked()) {
                        ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
                        if (catalogItem != null) {
                            if (item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) {
                                catalogItem.setUnitOfMeasure(item.getUnitOfMeasure());
                            }
                        }
                        ProductCatalogItem rootAisle = ProductCatalogDal.getRootAisleForCatalogID(catalogItem);
                        addListItem(item, catalogItem, rootAisle);
                    }
                } else if (listViewFilterType == ONLY_CART_ITEMS) {
                    if (item.getChecked()) {
                        ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
                        if (catalogItem != null) {
                            if (item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) {
                                catalogItem.setUnitOfMeasure(item.getUnitOfMeasure());
                            }
                        }
                        ProductCatalogItem rootAisle = ProductCatalogDal.getRootAisleForCatalogID(catalogItem);
                        addListItem(item, catalogItem, rootAisle);
                    }
                } else if (listViewFilterType == ALL_ITEMS) {
                    ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
                    if (catalogItem != null) {
                        if (item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) {
                            catalogItem.setUnitOfMeasure(item.getUnitOfMeasure());
                        }
                    }
                    ProductCatalogItem rootAisle = ProductCatalogDal.getRootAisleForCatalogID(catalogItem);
                    addListItem(item, catalogItem, rootAisle);
                }
            }
            /*
             *  Now the collection has been sorted according to the catalog items
             *  Read our items from the collection and place them in a vector...
             */
            items = getSortedAisleOrder(store);
        }
        return items;
    }

    /**
     * *********************************************************************
     * Groups only the unchecked list items according to their aisle.
     * *********************************************************************
     */
    public Vector getGroupedItemsFromList(Vector listItems) { //ListItemViewLine Count
        Vector items = new Vector();
        synchronized (this) {
            this.clearCollection();
            for (int i = 0; i < listItems.size(); i++) { //For Every List Item
                ListItemObj item = (ListItemObj) listItems.elementAt(i); //Get the item

                if (!item.getChecked()) {
                    ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
                    if (catalogItem != null) {
                        if (item.getUnitOfMeasure() != null && !item.getUnitOfMeasure().isEmpty()) {
                            catalogItem.setUnitOfMeasure(item.getUnitOfMeasure());
                        }
                    }
                    ProductCatalogItem rootAisle = ProductCatalogDal.getRootAisleForCatalogID(catalogItem);
                    addListItem(item, catalogItem, rootAisle);
                }
            }
            /*
             *  Now the collection has been sorted according to the catalog items
             *  Read our items from the collection and place them in a vector...
             */
            items = getSortedAisleOrder();
        }
        return items;
    }

    /**
     * Uses the store's aisle order, or store ID 1 when store is null. Categories are first sorted
     * by name in descending order, ignoring case. The backward scans below therefore emit them in
     * ascending name order. Example: names Milk, Bread, Apples come out as Apples, Bread, Milk.
     */
    private Vector getSortedAisleOrder(ShopLocalStore store) {
        Vector list = new Vector();
        Vector<ProductCatalogItemOrder> aisleOrder;

        if (store != null) {
            aisleOrder = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(store.getId());
        } else {
            aisleOrder = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(1);
        }
        ArrayList<ProductCategory> sortedList = new ArrayList<ProductCategory>();

        Collections.sort(this.categoryList, new Comparator<ProductCategory>() {
            @Override
            public int compare(ProductCategory character1, ProductCategory character2) {
                return character2.getCategoryName().compareToIgnoreCase(character1.getCategoryName());
            }
        });

        for (int i = 0; i < aisleOrder.size(); i++) {
            ProductCatalogItemOrder item = aisleOrder.get(i);
            // Scanning from the end keeps the indexes valid while removing. Each category whose
            // root ID matches this aisle moves to sortedList, so a category is placed at most
            // once.
            for (int j = categoryList.size() - 1; j >= 0; j--) {
                ProductCategory category = categoryList.get(j);
                if (item.getCatalogItemID() == category.getRootCategoryID()) {
                    categoryList.remove(category);
                    sortedList.add(category);
                }
            }
        }
        // Categories whose root matched no aisle go after all aisle-ordered ones, still in the
        // reversed scan order.
        for (int j = categoryList.size() - 1; j >= 0; j--) {
            sortedList.add(categoryList.get(j));
        }

        // categoryList is left holding the final order, which matches the returned Vector.
        categoryList = sortedList;
        for (int i = 0; i < categoryList.size(); i++) {
            // The header copy carries ID, root ID, name and image but a null item list. In the
            // flat result, only the copy appears as a header, never the category holding the
            // items.
            ProductCategory tempCategory = new ProductCategory(
                    categoryList.get(i).getProductCategoryID(),
                    categoryList.get(i).getRootCategoryID(),
                    null, categoryList.get(i).getCategoryName(), categoryList.get(i).getProductCategoryImageID());

            // Sorts this category's items in place before they are copied after the header.
            QuickSorter.quicksort(categoryList.get(i).getListOfItems(), true);

            list.addElement(tempCategory);
            for (int ii = 0; ii < categoryList.get(i).getListOfItems().size(); ii++) {
                list.addElement(categoryList.get(i).getListOfItems().elementAt(ii));
            }
        }

        return list;
    }

    /**
     * Like the store variant, but always uses aisle order 1 and skips the name sort. Within one
     * aisle, categories come out in reverse insertion order. Example: categories created as A then
     * B, with the same root, are emitted as B, A.
     */
    private Vector getSortedAisleOrder() {
        Vector list = new Vector();
        Vector<ProductCatalogItemOrder> productCatalogOrdersWithAllItems = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(1);

        ArrayList<ProductCategory> sortedList = new ArrayList<ProductCategory>();

        for (int i = 0; i < productCatalogOrdersWithAllItems.size(); i++) {
            ProductCatalogItemOrder item = productCatalogOrdersWithAllItems.get(i);
            for (int j = categoryList.size() - 1; j >= 0; j--) {
                ProductCategory category = categoryList.get(j);
                if (item.getCatalogItemID() == category.getRootCategoryID()) {
                    categoryList.remove(category);
                    sortedList.add(category);
                }
            }
        }
        for (int j = categoryList.size() - 1; j >= 0; j--) {
            sortedList.add(categoryList.get(j));
        }

        categoryList = sortedList;
        for (int i = 0; i < categoryList.size(); i++) {
            ProductCategory tempCategory = new ProductCategory(
                    categoryList.get(i).getProductCategoryID(),
                    categoryList.get(i).getRootCategoryID(),
                    null, categoryList.get(i).getCategoryName(), categoryList.get(i).getProductCategoryImageID());

            QuickSorter.quicksort(categoryList.get(i).getListOfItems(), true);

            list.addElement(tempCategory);
            for (int ii = 0; ii < categoryList.get(i).getListOfItems().size(); ii++) {
                list.addElement(categoryList.get(i).getListOfItems().elementAt(ii));
            }
        }

        return list;
    }

    // Recursively walks the catalog below targetCatID and adds list items whose names match catalog products
    private void searchInList(long targetCatID, Vector list) {
        // Section entries recurse into their subtree. Each product entry is compared by name
        // against every list item, so a list item matching several products is added once per
        // match.
        Vector<ProductCatalogItem> allCategories = ProductCatalogDal.getSubStructureForCatalogID(targetCatID);
        for (int iCatID = 0; iCatID < allCategories.size(); iCatID++) {
            ProductCatalogItem item = allCategories.elementAt(iCatID);
            if (!item.getIsSection()) {
                //Products catalog found
                for (int iProItem = 0; iProItem < list.size(); iProItem++) {
                    if (item.getIsSameName(((ListItemObj) list.elementAt(iProItem)).getName())) {
                        ProductCatalogItem parentRoot = ProductCatalogDal.getRootAisleForCatalogID(item);
                        addListItem((ListItemObj) list.elementAt(iProItem), item, parentRoot);

                    }
                }
            } else {
                searchInList(item.getCatalogItemID(), list);
            }
        }
    }
}
