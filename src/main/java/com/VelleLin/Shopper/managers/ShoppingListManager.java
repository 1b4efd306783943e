package com.VelleLin.Shopper.managers;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.pdn.beans.PDNAddToListInfo;

/**
 * Static pass-through. The item goes straight to DB2Dal with no checks here.
 */
public class ShoppingListManager
{
	/**
	 * Add a shopping list item for an object recognized
	 * 
	 * @param shoppingListItem The shopping list record
	 */
	public static void addShoppingListItemForObjectRecognized(PDNAddToListInfo shoppingListItem)
	{
		DB2Dal.addItemToList(shoppingListItem);
	}

}
