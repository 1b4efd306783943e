/*
 * Resolves a shopping category name to an icon, either as a drawable resource id or as a decoded
 * Bitmap. createMapOfAisleIcons fills a shared static map once from the app's string resources,
 * and getCategoryImageInt reads only that map, so the map must be built first or every lookup
 * falls back to default_cat. getCategoryImage reaches the same name-to-drawable pairs without the
 * map, comparing case-insensitively against strings fetched on each call. getCustomImage instead
 * looks for an image file named after the category in the FileCache directory, and uses
 * default_cat when none can be decoded. Both the resource and file paths depend on
 * ShopperApp.getContext() being available.
 */
package com.ValsaRel.common.collections;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.ValsaRel.common.imageLoader.FileCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so every caller shares the single mapOfAisleIcons.
 */
public class CategoryImages
{
    /**
     * Keys are the category labels as the string resources resolved when createMapOfAisleIcons
     * first ran, and values are R.drawable ids. The field stays null until that method runs, and
     * because it is public and static any code may read or replace it.
     */
    public static Map<String, Integer> mapOfAisleIcons;

    /**
     * Builds the label-to-icon map once. Later calls return immediately, so the keys keep the text
     * the resources had when first resolved and do not follow any later change of those strings.
     */
    public static void createMapOfAisleIcons()
    {
        // Null is the only signal that the map has not been built; a non-null map is left as is,
        // even if other code has emptied it.
        if(mapOfAisleIcons != null)
            return;
        
        mapOfAisleIcons = new HashMap<String, Integer>();
        // Every label below is read through this context, so it must be set before this method is
        // called.
        Context context = ShopperApp.getContext();
        
        // HashMap.put replaces an existing key, so if two of these resources resolve to the same
        // text, the icon from the later line wins; for example, if categoryFish and
        // categorySeaFood shared a label, lookups would give fish_icon.
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryAllItems), R.drawable.all_categories);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryAppliances), R.drawable.appliances);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBaby), R.drawable.baby);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBakery), R.drawable.bakery);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBakingGoods), R.drawable.baking_goods);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBeef), R.drawable.beef);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBeverages), R.drawable.beverages);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryCannedGoods), R.drawable.canned_goods);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryCleaningGoods), R.drawable.cleaning_goods);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryClothing), R.drawable.clothing);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryCondiments), R.drawable.condiments);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryDairy), R.drawable.dairy);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryDeli), R.drawable.deli);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryElectronics), R.drawable.electronics);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryFrozenGoods), R.drawable.frozen_goods);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryFruits), R.drawable.fruits);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryGrains), R.drawable.grains);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryHomeGarden), R.drawable.home_garden);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryMeats), R.drawable.meats);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryMiscellaneous), R.drawable.miscellaneous);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPaperGoods), R.drawable.paper_goods);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPetItems), R.drawable.pet_items);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPharmacy), R.drawable.pharmacy);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPork), R.drawable.pork);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPoultry), R.drawable.poultry);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryProduce), R.drawable.produce);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categorySeaFood), R.drawable.seafood);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categorySnacks), R.drawable.snacks);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categorySoups), R.drawable.soups);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categorySpices), R.drawable.spices);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryToiletries), R.drawable.toiletries);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryVegetables), R.drawable.vegetables);
        
        //Hardware store!
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryElectrical), R.drawable.electrical);
        // These entries share the map with the grocery ones, so a label here that equals a grocery
        // label overwrites that grocery icon.
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPainting), R.drawable.painting_icon);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBuildingMaterials), R.drawable.buildingmaterials);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryDecor), R.drawable.decor);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryGarden), R.drawable.garden);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryHouseWares), R.drawable.housewares);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryLumber), R.drawable.lumber);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryOutdoors), R.drawable.outdoors);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryPlumbing), R.drawable.plumbing);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryFish), R.drawable.fish_icon);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryBeauty), R.drawable.beautywelness);
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryTools), R.drawable.tools);

        //Uncategorized
        mapOfAisleIcons.put(context.getResources().getString(R.string.categoryUncategorized), R.drawable.uncategorized);
        }

    /**
     * Returns the icon id for an exact, case-sensitive label match in the prebuilt map, or
     * default_cat otherwise. A null name also yields default_cat, since the map never stores a
     * null key.
     */
    public static int getCategoryImageInt(String categoryName)
    {
        // Before createMapOfAisleIcons has run, even a known label gets default_cat here rather
        // than its own icon.
        if(mapOfAisleIcons == null)
        {
            return R.drawable.default_cat;
        }

        // Calling containsKey before get avoids unboxing a null Integer for an unknown label. Case
        // matters: if the resource reads "Dairy", an input of "dairy" misses here and returns
        // default_cat, while getCategoryImage would return dairy.
        if (mapOfAisleIcons.containsKey(categoryName))
        {
            return mapOfAisleIcons.get(categoryName);
        }
        else 
        {
            return R.drawable.default_cat;
        }
    }
    
    /**
     * Returns the same icon ids as the map without needing createMapOfAisleIcons. It tests the
     * name against each label in turn and returns the first match, or default_cat if none matches.
     * Each call re-reads the string resources, so it follows the current strings, and a miss costs
     * one resource lookup and two upper-casings per category. A null name throws
     * NullPointerException at the first comparison.
     */
    public static int getCategoryImage(String categoryName)
    {
        Context context = ShopperApp.getContext();
        
        // Both sides are upper-cased with the default locale before equals, so "DAIRY", "dairy"
        // and "Dairy" all match a label reading "Dairy". Where two labels share text, the earlier
        // test wins, which is the opposite of the map, where the later put wins.
        if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryAllItems).toUpperCase()))
            return R.drawable.all_categories;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryAppliances).toUpperCase()))
                return R.drawable.appliances;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBaby).toUpperCase()))
                return R.drawable.baby;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBakery).toUpperCase()))
                return R.drawable.bakery;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBakingGoods).toUpperCase()))
                return R.drawable.baking_goods;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBeef).toUpperCase()))
                return R.drawable.beef;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBeverages).toUpperCase()))
                return R.drawable.beverages;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryCannedGoods).toUpperCase()))
                return R.drawable.canned_goods;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryCleaningGoods).toUpperCase()))
                return R.drawable.cleaning_goods;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryClothing).toUpperCase()))
                return R.drawable.clothing;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryCondiments).toUpperCase()))
                return R.drawable.condiments;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryDairy).toUpperCase()))
                return R.drawable.dairy;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryDeli).toUpperCase()))
                return R.drawable.deli;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryElectronics).toUpperCase()))
                return R.drawable.electronics;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryFrozenGoods).toUpperCase()))
                return R.drawable.frozen_goods;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryFruits).toUpperCase()))
                return R.drawable.fruits;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryGrains).toUpperCase()))
                return R.drawable.grains;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryHomeGarden).toUpperCase()))
                return R.drawable.home_garden;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryMeats).toUpperCase()))
                return R.drawable.meats;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryMiscellaneous).toUpperCase()))
                return R.drawable.miscellaneous;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPaperGoods).toUpperCase()))
                return R.drawable.paper_goods;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPetItems).toUpperCase()))
                return R.drawable.pet_items;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPharmacy).toUpperCase()))
                return R.drawable.pharmacy;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPork).toUpperCase()))
                return R.drawable.pork;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPoultry).toUpperCase()))
                return R.drawable.poultry;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryProduce).toUpperCase()))
                return R.drawable.produce;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categorySeaFood).toUpperCase()))
                return R.drawable.seafood;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categorySnacks).toUpperCase()))
                return R.drawable.snacks;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categorySoups).toUpperCase()))
                return R.drawable.soups;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categorySpices).toUpperCase()))
                return R.drawable.spices;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryToiletries).toUpperCase()))
                return R.drawable.toiletries;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryVegetables).toUpperCase()))
                return R.drawable.vegetables;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryElectrical).toUpperCase()))
                return R.drawable.electrical;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPainting).toUpperCase()))
                return R.drawable.painting_icon;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBuildingMaterials).toUpperCase()))
                return R.drawable.buildingmaterials;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryDecor).toUpperCase()))
                return R.drawable.decor;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryGarden).toUpperCase()))
                return R.drawable.garden;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryHouseWares).toUpperCase()))
                return R.drawable.housewares;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryLumber).toUpperCase()))
                return R.drawable.lumber;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryOutdoors).toUpperCase()))
                return R.drawable.outdoors;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryPlumbing).toUpperCase()))
                return R.drawable.plumbing;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryFish).toUpperCase()))
                return R.drawable.fish_icon;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryBeauty).toUpperCase()))
                return R.drawable.beautywelness;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryTools).toUpperCase()))
                return R.drawable.tools;
        else
            if (categoryName.toUpperCase().equals(context.getResources().getString(R.string.categoryUncategorized).toUpperCase()))
                return R.drawable.uncategorized;
        else
            return R.drawable.default_cat;
    }
    
    /**
     * Returns a user-supplied image stored in the FileCache directory under a file named exactly
     * categoryName, or the default_cat bitmap when that file is absent or cannot be decoded.
     * Unlike the id lookups, it returns a freshly decoded Bitmap that the caller holds.
     */
    public static Bitmap getCustomImage(String categoryName)
    {
        Bitmap toReturn = null;
        // The directory comes from FileCache for the app context, so an image must already have
        // been written there under the raw category name for this lookup to find it.
        File cacheDir = FileCache.getCacheDirectory(ShopperApp.getContext());
        File f = new File(cacheDir, categoryName);
        // Checking for the file first skips a decode attempt for categories that have no custom
        // image.
        if (f.exists())
        {
            // BitmapFactory.decodeFile returns null when the file exists but cannot be decoded,
            // and in that case the code below falls back to default_cat.
            toReturn = BitmapFactory.decodeFile(f.getPath());
            if (toReturn != null)
                return toReturn;
        }
        // Reached when no cached file exists or it cannot be decoded. The default bitmap is
        // decoded again on every such call.
        toReturn = BitmapFactory.decodeResource(ShopperApp.getContext().getResources(), R.drawable.default_cat);;
        // Callers always get the default image as a Bitmap in the fallback case, so they need no
        // separate branch for a missing custom image. decodeResource itself returns null only if
        // the resource cannot be decoded.
        return toReturn;
    }
}
