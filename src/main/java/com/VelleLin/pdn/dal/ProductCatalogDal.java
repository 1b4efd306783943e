package com.VelleLin.pdn.dal;

import com.VelleLin.pdn.beans.ProductCatalog;
import com.VelleLin.pdn.beans.ProductCatalogItem;

import java.util.Vector;

/**
 * Holds the cached PDN catalog
 */
public class ProductCatalogDal {

	/**
	 * The highest level starts with '1'.
	 */
	public static final int DEFAULT_ROOT_LEVEL = 1;
	
	/**
	 * The long notation for root.
	 */
	public static final long rootParentDirectory = 0;
	
	/**
	 * Null until the first cacheProductCatalog call. Every method except isProductCategoryEmpty
	 * locks or iterates this list, so the cache must be filled before they run.
	 */
	private static Vector<ProductCatalogItem> productCategoryList = null;
	
	/**
	 * Indicates if the categories with items is already loaded or not.
	 * @return true or false.
	 */
	public static boolean isProductCategoryEmpty() {
		// A list that was never cached and an empty one both report true.
		if (productCategoryList == null || productCategoryList.isEmpty())
			return true;
		
		return false;
	}
	
	/**
	 * Caches items into a list of products.
	 * @param productCatalog
	 */
	public static void cacheProductCatalog(ProductCatalog productCatalog) {
		// Only the first call fills the cache; catalogs passed later are ignored while the list
		// exists.
		if (ProductCatalogDal.productCategoryList == null) {
			ProductCatalogDal.productCategoryList = new Vector<ProductCatalogItem>();

			//Prepare for the hierarchical structure
			Vector localProductCategoryList = productCatalog.getProductCategoryList();
			for (int i = 0; i < localProductCategoryList.size(); i++) {
				// Items are added by reference, so hierarchy levels set later change these same
				// objects.
				ProductCatalogDal.productCategoryList.add((ProductCatalogItem)localProductCategoryList.elementAt(i));	
			}
		}
	}
	
	/**
	 * Structures the catalog in an inline structure.
	 * @param excludedCatalogItemID - cannot select its-self as parent or the description vector is bit less than catalog vector (
	 * used when we update a catalog item).
	 * @param addNoneItem 
	 * @return
	 */
	public static Vector<ProductCatalogItem> getProductCatalogInlineStructure(long excludedCatalogItemID, boolean addNoneItem){
		Vector result = new Vector();
		Vector productCategoryListLocal = productCategoryList;
		
		int catalogItemLevel = ProductCatalogDal.DEFAULT_ROOT_LEVEL;
		
		if(addNoneItem){
			ProductCatalogItem noneItem = new ProductCatalogItem(0, true, "None", 0); //To be localized
			noneItem.setHierarchyLevel(ProductCatalogDal.DEFAULT_ROOT_LEVEL);
			result.add(noneItem);
			// With the "None" entry at level 1, real sections start at level 2 and their children
			// at level 3.
			catalogItemLevel ++;
		}
		
		// Locks the shared vector that the local alias also points to.
		synchronized(ProductCatalogDal.productCategoryList){
			for(int i=0; i< productCategoryListLocal.size(); i++){
				if(((ProductCatalogItem)productCategoryListLocal.elementAt(i)).getIsSection() == true && ((ProductCatalogItem)productCategoryListLocal.elementAt(i)).getCatalogItemID() != excludedCatalogItemID
						&& ((ProductCatalogItem)productCategoryListLocal.elementAt(i)).getParentCatalogItemID() == ProductCatalogDal.rootParentDirectory){
					((ProductCatalogItem)productCategoryListLocal.elementAt(i)).setHierarchyLevel(catalogItemLevel);
					// Levels are written onto the shared items, so each call overwrites the levels
					// from the previous call.
					result.add(productCategoryListLocal.elementAt(i));
					
					//Fill the result with the childs 
					fillStructureForCatalogItem(result, (ProductCatalogItem)productCategoryListLocal.elementAt(i), catalogItemLevel + 1, excludedCatalogItemID);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Build structure for categories.
	 * @param resultForFilling Input structure
	 * @param pci Curent PDN catalog item
	 * @param catalogItemLevel Level of item
	 * @param excludedCatalogItemID cannot select its-self as parent or the description vector is bit less than catalog vector
	 */
	private static void fillStructureForCatalogItem(Vector<ProductCatalogItem> resultForFilling, ProductCatalogItem pci,
			int catalogItemLevel, long excludedCatalogItemID) {
		// Depth-first: each child follows its parent directly, one level deeper. Parent links must
		// not form a cycle, or this recursion never ends.
		for(int i=0; i< productCategoryList.size(); i++){
			if(((ProductCatalogItem)productCategoryList.elementAt(i)).getParentCatalogItemID() == pci.getCatalogItemID() && 
					((ProductCatalogItem)productCategoryList.elementAt(i)).getIsSection() == true && 
					((ProductCatalogItem)productCategoryList.elementAt(i)).getCatalogItemID() != excludedCatalogItemID){
				((ProductCatalogItem)productCategoryList.elementAt(i)).setHierarchyLevel(catalogItemLevel);
				resultForFilling.addElement(productCategoryList.elementAt(i));
				
				//Fill the result with the childs for this catalog item
				fillStructureForCatalogItem(resultForFilling, (ProductCatalogItem)productCategoryList.elementAt(i), catalogItemLevel + 1, excludedCatalogItemID);
			}
		}		
	}
	
	/**
	 * Returns the sub structure for a category hierarchy.
	 * @param parentCatalogItemID
	 * @return
	 */
	public static Vector<ProductCatalogItem> getCategorySubStructureForCatalogID(long parentCatalogItemID) {
		// Returns only direct child sections, with levels left as last set; non-section items are
		// skipped.
		synchronized (productCategoryList) {
			Vector<ProductCatalogItem> result = new Vector<ProductCatalogItem>();
			
			for (int i = 0; i < ProductCatalogDal.productCategoryList.size(); i++) {
				if (ProductCatalogDal.productCategoryList.elementAt(i).getParentCatalogItemID() == parentCatalogItemID &&
						ProductCatalogDal.productCategoryList.elementAt(i).getIsSection()) {
					result.addElement(ProductCatalogDal.productCategoryList.elementAt(i));
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Finds an item specified by ID.
	 * @param catalogItemID
	 * @return Item.
	 */
	public static ProductCatalogItem findItemByID(long catalogItemID) {
		ProductCatalogItem result = null;
		synchronized (productCategoryList) {
			for (int i = 0; i < ProductCatalogDal.productCategoryList.size(); i++) {
				if (ProductCatalogDal.productCategoryList.elementAt(i).getCatalogItemID() == catalogItemID) {
					result = ProductCatalogDal.productCategoryList.elementAt(i);
					break;
				}
			}
		}
		// Null when no item has the ID. With duplicate IDs the first one wins, and sections and
		// plain items both match.
		return result;
	}
}
