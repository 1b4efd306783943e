package com.VelleLin.Shopper.store;

import android.content.Context;

import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ShopLocalStore;

import java.io.IOException;
import java.util.Vector;

/**
 * This is VersionStore class with functionalities like creating, validating and upgrading the
 * Database.
 */

public class VersioningStore {

    /**
     * Compared with equals against the stored version and also parsed with Double.parseDouble. It
     * must stay a plain decimal number.
     */
    public static final String dbVersion = "3.7";

    /**
     * Function to create database
     * 
     * @param context
     */

    public static void CreateDatabase(Context context) {

        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        try {
            // The version is recorded and the default shop store created only when createDataBase
            // returns false.
            boolean dbCreate = dbHelper.createDataBase();
            if (!dbCreate) {
                SettingsStore.setDatabaseVersion(dbVersion, context);
                // default local store for shop
                dbHelper.globalOpenDatabase();
                ShopDal.createDefaultStore();
            }

        } catch (IOException e) {

            // IOException is turned into an Error, which the catch (Exception) blocks elsewhere do
            // not catch.
            throw new Error("Unable to create database");
        }
    }

    /**
     * Method to upgrade database from the older database version to the current one
     * 
     * @return result of the upgrade
     */

    public static boolean upgradeDatabase(Context context, String oldDbVersion) {

        DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

        boolean dbCreate = false;

        try {
            dbCreate = dbHelper.upgradeDataBase(oldDbVersion, dbVersion);

            // Old prices are moved only for these four source versions, after the helper's upgrade
            // has run.
            if (oldDbVersion.equals("0.7") || oldDbVersion.equals("0.6")
                    || oldDbVersion.equals("0.5")
                    || oldDbVersion.equals("0.4")) {
                // assign old prices to the default store
                ShopItemPriceStore.assignOldPricesToDefaultStore(dbHelper);

            }
        } catch (IOException e) {

            throw new Error("Unable to create database");
        }

        return dbCreate;
    }

    public static boolean isDatabaseExist(Context context) {
        boolean exist = false;
        try {

            DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
            exist = dbHelper.validateExists();

        } catch (Exception e) {
            exist = false;
        }

        return exist;

    }

    /**
     * Function to validate database
     * 
     * @param context
     */

    public static void validateDatabaseVersion(Context context) {
        String currentDBVersion = SettingsStore.getDatabaseVersion(context);
        // if version is already at the newest version
        if (dbVersion.equals(currentDBVersion)) {
            return;
        }

        // On failure the stored version is left as it was, so the next call tries the upgrade
        // again.
        boolean successful = VersioningStore.upgradeDatabase(context, currentDBVersion);

        if (successful == false) {
            return;
        }

        // Versions compare as decimals, not as strings: "1.3" gives 1.3, which is below 1.4, and
        // "1.10" gives 1.1, which is also below 1.4.
        if (Double.parseDouble(currentDBVersion) < 1.4) {
            Vector<ProductCatalogItemOrder> vProductCatalogOrders = ProductCatalogOrderDal
                    .getProductCatalogOrdersForStore(0);
            // the orders of store 0 are copied to every store
            Vector<ShopLocalStore> vShopStoreRefs = ShopDal.getStoreList();
            for (int i = 0; i < vShopStoreRefs.size(); i++) {
                ShopLocalStore shopLocalStore = vShopStoreRefs.elementAt(i);
                if (shopLocalStore != null)
                    ProductCatalogOrderDal.insertProductCatalogOrderList(vProductCatalogOrders,
                            shopLocalStore.getId());

            }

        }

        // Written last, so the stored version advances only after the upgrade and the order copy
        // have both finished.
        SettingsStore.setDatabaseVersion(dbVersion, context);
    }

}
