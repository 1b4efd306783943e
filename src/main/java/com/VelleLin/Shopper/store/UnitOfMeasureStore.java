/*
 * Reads and writes unit-of-measure rows in the UnitOfMeasure table through the shared
 * DataBaseHelper instance obtained from a Context. Rows become UnitOfMeasure objects in
 * uomFromCursor, and objects become rows through contentValuesFromObject or the same mapping
 * repeated in insertList, with the boolean isDefault stored as 1 or 0. Errors are logged at level
 * 1 and swallowed, so callers get an empty or partial list, -1, or no effect rather than an
 * exception.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.UnitOfMeasure;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class UnitOfMeasureStore {

	private static final String uomTableName = "UnitOfMeasure";

	private static final String ut_id = "uomID", ut_name = "name", ut_PluralName = "pluralName",
			ut_isDefault = "isDefault";

	/**
	 * Returns rows ordered by uomID ascending; when the query gives no cursor the vector is empty,
	 * and when a step throws it holds whatever rows were added before the failure.
	 */
	public static Vector<UnitOfMeasure> getAllUOM(Context parentContext) {
		Logger.log("UnitOfMeasureStore.getAllUOM() START ", 0);
		Vector<UnitOfMeasure> uomList = new Vector<UnitOfMeasure>();

		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {
			dbHelper.openDataBase();

			String[] columnNames = getColumnNamesArray();
			Cursor cursor = dbHelper.executeQuery(uomTableName, columnNames, null, null, null,
					null, ut_id + " ASC");

			if (cursor != null) {
				// On an empty cursor isAfterLast is already true after moveToFirst, so the loop
				// adds nothing.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					uomList.add(uomFromCursor(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception e) {
			Logger.log("UnitOfMeasureStore.getAllUOM " + e.getMessage(), 1);
		} finally {
			dbHelper.close();
		}

		Logger.log("UnitOfMeasureStore.getAllUOM() END ", 0);
		return uomList;
	}

	/**
	 * Returns the helper's insert result, or -1 when building the values or the insert throws;
	 * this method does not open or close the helper itself.
	 */
	public static long insertUOM(UnitOfMeasure unitOfMeasure, Context parentContext) {
		Logger.log("UnitOfMeasureStore.insertUOM START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {
			return dbHelper.insert(uomTableName, null, contentValuesFromObject(unitOfMeasure));
		} catch (Exception e) {
			Logger.log("UnitOfMeasureStore.insertUOM " + e.getMessage(), 1);
		}
		Logger.log("UnitOfMeasureStore.insertUOM END ", 0);
		return -1;
	}

	/**
	 * The where clause concatenates the numeric id, e.g. id 3 gives "uomID = 3";
	 * setTransactionSuccessful is reached only when the delete did not throw.
	 */
	public static void delete(UnitOfMeasure uom, Context parentContext) {
		Logger.log("UnitOfMeasureStore.delete START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);
		try {

			dbHelper.openDataBase();
			dbHelper.beginTransaction();
			dbHelper.delete(uomTableName, ut_id + " = " + uom.getUomId(), null);

			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UnitOfMeasureStore.delete " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UnitOfMeasureStore.delete END ", 0);
	}

	/**
	 * All inserts share one transaction; if any step throws, the loop stops and the transaction
	 * ends without being marked successful, while an empty vector ends an empty transaction marked
	 * successful.
	 */
	public static void insertList(Vector<UnitOfMeasure> vUnitsOfMeasure, Context parentContext) {
		Logger.log("UnitOfMeasureStore.insertProductCatalog START ", 0);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(parentContext);

		try {
			dbHelper.openDataBase();
			dbHelper.beginTransaction();

			for (int i = 0; i < vUnitsOfMeasure.size(); i++) {
				UnitOfMeasure unitOfMeasure = vUnitsOfMeasure.elementAt(i);

				ContentValues values = new ContentValues();
				values.put(ut_id, unitOfMeasure.getUomId());
				values.put(ut_name, unitOfMeasure.getName());
				values.put(ut_PluralName, unitOfMeasure.getPluralName());
				values.put(ut_isDefault, unitOfMeasure.isDefault() ? 1 : 0);

				dbHelper.insert(uomTableName, null, values);
			}

			dbHelper.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("UnitOfMeasureStore.insertProductCatalog " + e.getMessage(), 1);
		} finally {
			dbHelper.endTransaction();
			dbHelper.close();
		}
		Logger.log("UnitOfMeasureStore.insertProductCatalog END ", 0);
	}

	protected static String[] getColumnNamesArray() {
		return new String[] { ut_id, ut_name, ut_PluralName, ut_isDefault };
	}

	/**
	 * Reads the cursor's current row by column name, so the order in getColumnNamesArray does not
	 * matter; any nonzero isDefault, e.g. 2, becomes true.
	 */
	protected static UnitOfMeasure uomFromCursor(Cursor cursor) {
		UnitOfMeasure unitOfMeasure = new UnitOfMeasure();

		unitOfMeasure.setUomId(cursor.getInt(cursor.getColumnIndex(ut_id)));
		unitOfMeasure.setName(cursor.getString(cursor.getColumnIndex(ut_name)));
		unitOfMeasure.setPluralName(cursor.getString(cursor.getColumnIndex(ut_PluralName)));
		unitOfMeasure
				.setIsDefault(new Boolean(cursor.getInt(cursor.getColumnIndex(ut_isDefault)) != 0));

		return unitOfMeasure;
	}

	protected static ContentValues contentValuesFromObject(UnitOfMeasure unitOfMeasure) {
		ContentValues values = new ContentValues();
		values.put(ut_id, unitOfMeasure.getUomId());
		values.put(ut_name, unitOfMeasure.getName());
		values.put(ut_PluralName, unitOfMeasure.getPluralName());
		values.put(ut_isDefault, unitOfMeasure.isDefault() ? 1 : 0);
		return values;
	}

}
