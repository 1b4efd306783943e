/*
 * Maps an inventory category name to a drawable resource id, and falls back to a default icon for
 * names it doesn't know. The lookup table is a static map built on the first call and kept for the
 * life of the class, so later calls only do a lookup. Keys are compared without regard to letter
 * case.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.pdn.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Class with utility functions for locating assets associated with certain controls.
 * 
 */
public class PDNImageUtilities 
{
	/**
	 * Null until the first lookup; after that it holds the fixed table from category name to
	 * drawable.
	 */
	private static Map<String, Integer> 		hmInventoryNameToResourceId = null;
	
	/**
	 * Looks for a graphic with the given name and if it can't find one, returns the default.
	 * 
	 * @param 	name	Name of the category for which to get an icon.
	 * @return	An integer representing the image asset.
	 */
	public static int inventoryImageIdWithName(String name)
	{
		// The table is filled only once, on the first call, and every later call reuses it.
		if (hmInventoryNameToResourceId == null)
		{
			// Case-insensitive ordering lets "dairy", "DAIRY" and "Dairy" all find the "Dairy"
			// entry. Spacing and accents must still match, so "Frozen Goods" gets the default icon
			// instead of the "FrozenGoods" one.
			hmInventoryNameToResourceId = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
			
			// Each key is a category name written as one word with capitals, and its value is the
			// icon shown for that category.
			hmInventoryNameToResourceId.put("Appliances", R.drawable.pdn_inv_appliances);
			hmInventoryNameToResourceId.put("Baby", R.drawable.pdn_inv_baby);
			hmInventoryNameToResourceId.put("Bakery", R.drawable.pdn_inv_bakery);
			hmInventoryNameToResourceId.put("BakingGoods", R.drawable.pdn_inv_baking_goods);
			hmInventoryNameToResourceId.put("BeautyAndWellness", R.drawable.pdn_inv_beautywelness);
			hmInventoryNameToResourceId.put("Beef", R.drawable.pdn_inv_beef);
			hmInventoryNameToResourceId.put("Beverages", R.drawable.pdn_inv_beverages);
			// Uses the bakery drawable, so "Breads" and "Bakery" show the same icon.
			hmInventoryNameToResourceId.put("Breads", R.drawable.pdn_inv_bakery);
			hmInventoryNameToResourceId.put("BuildingMaterials", R.drawable.pdn_inv_buildingmaterials);
			hmInventoryNameToResourceId.put("CannedGoods", R.drawable.pdn_inv_canned_goods);
			hmInventoryNameToResourceId.put("CleaningGoods", R.drawable.pdn_inv_cleaning_goods);
			hmInventoryNameToResourceId.put("Clothing", R.drawable.pdn_inv_clothing);
			hmInventoryNameToResourceId.put("Condiments", R.drawable.pdn_inv_condiments);
			hmInventoryNameToResourceId.put("Dairy", R.drawable.pdn_inv_dairy);
			// The key has an accented character, so a plain "Decor" does not match it and gets the
			// default icon.
			hmInventoryNameToResourceId.put("Décor", R.drawable.pdn_inv_decor);
			hmInventoryNameToResourceId.put("Deli", R.drawable.pdn_inv_deli);
			hmInventoryNameToResourceId.put("Electrical", R.drawable.pdn_inv_electrical);
			hmInventoryNameToResourceId.put("Electronics", R.drawable.pdn_inv_electronics);
			hmInventoryNameToResourceId.put("Fish", R.drawable.pdn_inv_fish_icon);
			hmInventoryNameToResourceId.put("FrozenGoods", R.drawable.pdn_inv_frozen_goods);
			hmInventoryNameToResourceId.put("Fruits", R.drawable.pdn_inv_fruits);
			hmInventoryNameToResourceId.put("Garden", R.drawable.pdn_inv_garden);
			hmInventoryNameToResourceId.put("GrainsAndCereals", R.drawable.pdn_inv_grains);
			hmInventoryNameToResourceId.put("HomeAndGarden", R.drawable.pdn_inv_home_garden);
			hmInventoryNameToResourceId.put("Housewares", R.drawable.pdn_inv_housewares);
			hmInventoryNameToResourceId.put("Lumber", R.drawable.pdn_inv_lumber);
			hmInventoryNameToResourceId.put("Meats", R.drawable.pdn_inv_meats);
			hmInventoryNameToResourceId.put("Miscellaneous", R.drawable.pdn_inv_miscellaneous);
			hmInventoryNameToResourceId.put("Outdoor", R.drawable.pdn_inv_outdoors);
			hmInventoryNameToResourceId.put("Painting", R.drawable.pdn_inv_painting_icon);
			hmInventoryNameToResourceId.put("PaperGoods", R.drawable.pdn_inv_paper_goods);
			hmInventoryNameToResourceId.put("PetItems", R.drawable.pdn_inv_pet_items);
			hmInventoryNameToResourceId.put("Pharmacy", R.drawable.pdn_inv_pharmacy);
			hmInventoryNameToResourceId.put("Plumbing", R.drawable.pdn_inv_plumbing);
			hmInventoryNameToResourceId.put("Pork", R.drawable.pdn_inv_pork);
			hmInventoryNameToResourceId.put("Poultry", R.drawable.pdn_inv_poultry);
			hmInventoryNameToResourceId.put("Produce", R.drawable.pdn_inv_produce);
			hmInventoryNameToResourceId.put("Seafood", R.drawable.pdn_inv_seafood);
			hmInventoryNameToResourceId.put("Snacks", R.drawable.pdn_inv_snacks);
			hmInventoryNameToResourceId.put("Soups", R.drawable.pdn_inv_soups);
			hmInventoryNameToResourceId.put("SpicesAndHerbs", R.drawable.pdn_inv_spices);
			hmInventoryNameToResourceId.put("Toiletries", R.drawable.pdn_inv_toiletries);
			hmInventoryNameToResourceId.put("Tools", R.drawable.pdn_inv_tools);
			hmInventoryNameToResourceId.put("Vegetables", R.drawable.pdn_inv_vegetables);
			// Only the exact name "Uncategorized" (in any case) gets this icon. Any name not in
			// the table gets pdn_inv_default_cat instead.
			hmInventoryNameToResourceId.put("Uncategorized", R.drawable.pdn_inv_uncategorized);
		}
		
		// Return the resource id of the given category name.
		return hmInventoryNameToResourceId.containsKey(name) ? hmInventoryNameToResourceId.get(name) : R.drawable.pdn_inv_default_cat;
	}
}
