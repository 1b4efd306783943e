/*
 * Persists usage-statistics snapshots as rows of the UsageProfile table through the shared
 * DataBaseHelper. Each method opens the helper, runs its query or write, and closes the helper in
 * a finally block. All methods except the existence check wrap their work in a transaction that is
 * ended in finally and marked successful only if nothing threw. Reading maps every column into the
 * positional UsageProfile constructor, while inserting copies the public fields of a UsageProfile
 * into ContentValues, leaving out the ID. Failures are logged at level 1 and not rethrown, so
 * results fall back to false, null or a partial list.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.UsageProfile;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

/**
 * This is UsageProfileStore class, which is responsible for inserting, retrieving and deleting
 * <b> Usage Profiles </b> for usage stats.
 */

public class  UsageProfileStore {

	/**
	 * Table name used by every query, insert and delete in this class.
	 */
	private static final String upTableName = "UsageProfile";

	/**
	 * Column names; each constant serves as the query projection entry, the cursor lookup key and
	 * the ContentValues key, so a column name must match in all three uses.
	 */
	private static final String up_usageProfileID = "UsageProfileID", up_startTime = "startTime",
			up_endTime = "endTime", up_inactivityPeriod = "inactivityPeriod",
			up_appVersion = "appVersion", up_countLists = "countLists",
			up_countMinListItems = "countMinListItems", up_countMaxListItems = "countMaxListItems",
			up_countSumListItems = "countSumListItems", up_countTemplates = "countTemplates",
			up_countMinTemplateItems = "countMinTemplateItems",
			up_countMaxTemplateItems = "countMaxTemplateItems",
			up_countSumTemplateItems = "countSumTemplateItems",
			up_countStores = "countStores",
			up_countStoreCoordinates = "countStoreCoordinates",
			up_countProductCatalogItems = "countProductCatalogItems",
			up_hashID = "hashID",
			up_model = "model",
			up_systemVersion = "systemVersion",
			up_systemName = "systemName",
			up_language = "language",
			up_region = "region",
			up_timeZone = "timeZone",
			up_internetConnection = "internetConnection",
			up_countProductCatalogGroups = "countProductCatalogGroups",
			up_countProductCatalogTopLevelGroups = "countProductCatalogTopLevelGroups";

	/**
	 * Returns true when the table holds at least one row; it stays false when the query returns no
	 * cursor or any step throws.
	 */
	public static boolean getUsageProfileExists(Context parentContext) {
		Logger.log("UsageProfileStore.getUsageProfileExists START ", 0);

		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		boolean exists = false;
		try {
			dbHelper.openDataBase();
			// Every column is projected even though only the row count is read.
			String[] columnNames = new String[] { up_usageProfileID, up_startTime, up_endTime,
					up_inactivityPeriod, up_appVersion, up_countLists, up_countMinListItems,
					up_countMaxListItems, up_countSumListItems, up_countTemplates,
					up_countMinTemplateItems, up_countMaxTemplateItems, up_countSumTemplateItems,
					up_countStores, up_countStoreCoordinates,
					up_countProductCatalogItems,
					up_countProductCatalogGroups,
					up_countProductCatalogTopLevelGroups,
					up_hashID, up_model, up_systemVersion, up_systemName, up_language, up_region,
					up_timeZone,
					up_internetConnection };

			Cursor cursor = dbHelper.executeQuery(upTableName, columnNames, null, null, null,
					null, null);

			if (cursor != null) {

				cursor.moveToFirst();
				// Only the count decides the result, so the moveToFirst before it does not change
				// the value.
				exists = cursor.getCount() > 0;
				cursor.close();
			}
		} catch (Exception e) {
			Logger.log("UsageProfileStore.getUsageProfileExists " + e.getMessage(), 1);
		} finally {
			dbHelper.close();
		}
		Logger.log("UsageProfileStore.getUsageProfileExists END ", 0);
		return exists;
	}

	/**
	 * Returns null when the query gives no cursor or throws before the vector is created; if a row
	 * fails mid-loop, the rows read so far are still returned after the error is logged.
	 */
	public static Vector<UsageProfile> getUsageProfiles(Context parentContext) {
		Logger.log("UsageProfileStore.getUsageProfiles START ", 0);

		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		Vector<UsageProfile> usageProfileList = null;

		try {
			dbHelper.openDataBase();
			dbHelper.beginTransaction();

			String[] columnNames = new String[] { up_usageProfileID, up_startTime, up_endTime,
					up_inactivityPeriod, up_appVersion, up_countLists, up_countMinListItems,
					up_countMaxListItems, up_countSumListItems, up_countTemplates,
					up_countMinTemplateItems, up_countMaxTemplateItems, up_countSumTemplateItems,
					up_countStores, up_countStoreCoordinates,
					up_countProductCatalogItems,
					up_countProductCatalogGroups,
					up_countProductCatalogTopLevelGroups,
					up_hashID, up_model, up_systemVersion, up_systemName, up_language, up_region,
					up_timeZone,
					up_internetConnection };

			Cursor cursor = dbHelper.executeQuery(upTableName, columnNames, null, null, null,
					null, null);

			// The vector is created only here, so a non-null cursor with zero rows yields an empty
			// vector rather than null.
			if (cursor != null) {
				usageProfileList = new Vector<UsageProfile>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Arguments are passed positionally, so their order (id, three times, app
					// version, four list counts, four template counts, store, coordinate, catalog
					// item, group and top-level group counts, then eight strings) has to match the
					// UsageProfile constructor; the time columns are read with getInt.
					usageProfileList.add(
							new UsageProfile(cursor.getInt(cursor.getColumnIndex(up_usageProfileID)),
									cursor.getInt(cursor.getColumnIndex(up_startTime)),
									cursor.getInt(cursor.getColumnIndex(up_endTime)),
									cursor.getInt(cursor.getColumnIndex(up_inactivityPeriod)),
									cursor.getString(cursor.getColumnIndex(up_appVersion)),

									cursor.getInt(cursor.getColumnIndex(up_countLists)),
									cursor.getInt(cursor.getColumnIndex(up_countMinListItems)),
									cursor.getInt(cursor.getColumnIndex(up_countMaxListItems)),
									cursor.getInt(cursor.getColumnIndex(up_countSumListItems)),

									cursor.getInt(cursor.getColumnIndex(up_countTemplates)),
									cursor.getInt(cursor.getColumnIndex(up_countMinTemplateItems)),
									cursor.getInt(cursor.getColumnIndex(up_countMaxTemplateItems)),
									cursor.getInt(cursor.getColumnIndex(up_countSumTemplateItems)),

									cursor.getInt(cursor.getColumnIndex(up_countStores)),
									cursor.getInt(cursor.getColumnIndex(up_countStoreCoordinates)),
									cursor.getInt(cursor.getColumnIndex(up_countProductCatalogItems)),
									cursor.getInt(cursor.getColumnIndex(up_countProductCatalogGroups)),
									cursor.getInt(cursor.getColumnIndex(up_countProductCatalogTopLevelGroups)),

									cursor.getString(cursor.getColumnIndex(up_hashID)),
									cursor.getString(cursor.getColumnIndex(up_model)),
									cursor.getString(cursor.getColumnIndex(up_systemVersion)),
									cursor.getString(cursor.getColumnIndex(up_systemName)),
									cursor.getString(cursor.getColumnIndex(up_language)),
									cursor.getString(cursor.getColumnIndex(up_region)),
									cursor.getString(cursor.getColumnIndex(up_timeZone)),
									cursor.getString(cursor.getColumnIndex(up_internetConnection))
									)
					);

					cursor.moveToNext();
				}
				cursor.close();
			}
			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UsageProfileStore.getUsageProfiles " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UsageProfileStore.getUsageProfiles END ", 0);
		return usageProfileList;
	}

	/**
	 * Deletes the row whose UsageProfileID equals the profile's usageProfileID field, concatenated
	 * into the where clause, e.g. 12 gives "UsageProfileID=12".
	 */
	public static void deleteUsageProfile(UsageProfile usageProfile, Context parentContext) {
		Logger.log("UsageProfileStore.deleteUsageProfile START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {

			dbHelper.openDataBase();
			dbHelper.beginTransaction();

			dbHelper.delete(upTableName, up_usageProfileID + "="
					+ usageProfile.usageProfileID, null);
			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UsageProfileStore.deleteUsageProfile " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UsageProfileStore.deleteUsageProfile END ", 0);
	}

	/**
	 * Writes one row from the profile's public fields inside a transaction; any exception leaves
	 * the transaction unmarked and is only logged.
	 */
	public static void insertUsageProfile(UsageProfile usageProfile, Context parentContext) {
		Logger.log("UsageProfileStore.insertUsageProfile START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {
			dbHelper.openDataBase();
			dbHelper.beginTransaction();

			ContentValues values = new ContentValues();
			// UsageProfileID is never put, so the inserted row receives whatever the table
			// supplies for that column rather than the profile's own id.
			values.put(up_startTime, usageProfile.startTime);
			values.put(up_endTime, usageProfile.endTime);
			values.put(up_inactivityPeriod, usageProfile.inactivityPeriod);
			values.put(up_appVersion, usageProfile.appVersion);

			values.put(up_countLists, usageProfile.countLists);
			values.put(up_countMinListItems, usageProfile.countMinListItems);
			values.put(up_countMaxListItems, usageProfile.countMaxListItems);
			values.put(up_countSumListItems, usageProfile.countSumListItems);

			values.put(up_countTemplates, usageProfile.countTemplates);
			values.put(up_countMinTemplateItems, usageProfile.countMinTemplateItems);
			values.put(up_countMaxTemplateItems, usageProfile.countMaxTemplateItems);
			values.put(up_countSumTemplateItems, usageProfile.countSumTemplateItems);

			values.put(up_countStores, usageProfile.countStores);
			values.put(up_countStoreCoordinates, usageProfile.countStoreCoordinates);
			values.put(up_countProductCatalogItems, usageProfile.countProductCatalogItems);
			values.put(up_countProductCatalogGroups, usageProfile.countProductCatalogGroups);
			values.put(up_countProductCatalogTopLevelGroups, usageProfile.countProductCatalogTopLevelGroups);

			values.put(up_hashID, usageProfile.hashID);
			values.put(up_model, usageProfile.model);
			values.put(up_systemVersion, usageProfile.systemVersion);
			values.put(up_systemName, usageProfile.systemName);
			values.put(up_language, usageProfile.language);
			values.put(up_region, usageProfile.region);
			values.put(up_timeZone, usageProfile.timeZone);
			values.put(up_internetConnection, usageProfile.internetConnection);

			dbHelper.insert(upTableName, null, values);
			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UsageProfileStore.insertUsageProfile " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UsageProfileStore.insertUsageProfile END ", 0);
	}

	/**
	 * Passes a null where clause, so no row filter is applied to the delete on this table.
	 */
	public static void deleteAll(Context parentContext) {
		Logger.log("UsageProfileStore.deleteAll START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {
			dbHelper.openDataBase();
			dbHelper.beginTransaction();

			dbHelper.delete(upTableName, null, null);
			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UsageProfileStore.deleteAll " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UsageProfileStore.deleteAll END ", 0);
	}

}
