/*
 * Manages one SQLite database file for the app: on first run it copies a prebuilt database out of
 * the assets into the app's database directory, then opens that file directly and routes insert,
 * update, delete, query and raw SQL calls through that single handle. Schema changes are applied
 * by upgradeDataBase, keyed on a version string passed in by the caller, while the
 * SQLiteOpenHelper onCreate and onUpgrade hooks stay empty. The expected order is getInstance,
 * then createDataBase, then globalOpenDatabase before any data call, and globalCloseDatabase at
 * the end. Transactions go through the db-prefixed methods and share the same handle.
 */
package com.VelleLin.Shopper.store.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends SQLiteOpenHelper mostly for getReadableDatabase, which creates the empty file and its
 * directory before the asset copy. Data work uses a second handle opened by globalOpenDatabase.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String DB_PATH = "data/data/com.VelleLin.Shopper.light/databases/";
	/**
	 * Used three ways: as the asset file to copy, as the database file name on disk, and as the
	 * name given to SQLiteOpenHelper, so all three must stay the same string.
	 */
	private static String DB_NAME = "ShopperDB";
	/**
	 * Process-wide single instance, created lazily by getInstance and never cleared.
	 */
	private static DataBaseHelper databaseHelperInstance = null;
	/**
	 * Set true only by openDataBase and set false by globalOpenDatabase, globalCloseDatabase and
	 * close.
	 */
	private static boolean isInUse = false;
	/**
	 * Handed to SQLiteOpenHelper only; because onUpgrade is empty, raising it runs no migration,
	 * and schema changes go through upgradeDataBase instead.
	 */
	private static final int DB_VERSION = 2;

	private static int numberOfCallsLock = 0;
	/**
	 * Toggled only by setLocked and setUnLocked under the instance monitor.
	 */
	private boolean isLockedAccess = false;

	/**
	 * The handle every wrapper method uses. It is separate from the handle SQLiteOpenHelper keeps
	 * for getReadableDatabase and is null until globalOpenDatabase runs, so the data methods need
	 * that call first.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		// Rewrites the static path from the live context, so copyDataBase and globalOpenDatabase
		// use the device's real database directory rather than the literal default.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	// access lock flag
	public synchronized void setLocked() {
		isLockedAccess = true;
	}

	public synchronized void setUnLocked() {
		isLockedAccess = false;
	}

	/**
	 * Lazy singleton: the context passed on the first call is the one kept for assets and paths,
	 * and context arguments on later calls are ignored.
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (DataBaseHelper.databaseHelperInstance == null) {
			DataBaseHelper.databaseHelperInstance = new DataBaseHelper(context);
		}
		return DataBaseHelper.databaseHelperInstance;
	}

	/**
	 * Call counters used only for the logAll output; they are never reset, so they run for the
	 * life of the instance.
	 */
	int beginCount = 0;
	int commitCount = 0;
	int endCount = 0;

	/**
	 * Logs all three counters at level 0 after each transaction step, so begin and end totals can
	 * be compared when tracking unbalanced transactions.
	 */
	private void logAll() {
		Logger.log("**** Begincount" + beginCount, 0);
		Logger.log("**** Endcount" + endCount, 0);
		Logger.log("**** CommitCount" + commitCount, 0);
	}

	/**
	 * Starts a transaction on myDataBase. Android commits it at dbEndTransaction only if
	 * dbSetTransactionSuccessful ran in between; otherwise it rolls back. With no handle, the call
	 * only logs and starts nothing.
	 */
	public synchronized void dbBeginTransaction() {
		if (myDataBase != null) {
			myDataBase.beginTransaction();
			beginCount++;
			logAll();
		} else {
			Logger.log("**** dbBeginTransaction database is null", 0);
		}
	}

	/**
	 * Closes the innermost transaction opened by dbBeginTransaction on the same thread, so each
	 * begin needs exactly one end. With no handle, the call only logs.
	 */
	public synchronized void dbEndTransaction() {
		if (myDataBase != null) {
			myDataBase.endTransaction();
			endCount++;
			logAll();
		} else {
			Logger.log("**** dbEndTransaction database is null", 0);
		}
	}

	/**
	 * Marks the current transaction for commit; the commit itself happens at the next
	 * dbEndTransaction. Unlike begin and end, this method is not synchronized.
	 */
	public void dbSetTransactionSuccessful() {
		if (myDataBase != null) {
			myDataBase.setTransactionSuccessful();
			commitCount++;
			logAll();
		} else {
			Logger.log("**** ddbSetTransactionSuccessful database is null", 0);
		}
	}

	/**
	 * Empty: calling it marks nothing, and real transaction marking goes through
	 * dbSetTransactionSuccessful.
	 */
	public void setTransactionSuccessful() {
	}

	/**
	 * Empty: no transaction starts here; dbBeginTransaction is the one that acts.
	 */
	public synchronized void beginTransaction() {
	}

	/**
	 * Empty: no transaction ends here; dbEndTransaction is the one that acts.
	 */
	public synchronized void endTransaction() {
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails to insert the row.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return myDataBase.insert(table, nullColumnHack, values);
	}

	/**
	 * Returns the number of rows changed, widened from the int that SQLiteDatabase.update gives.
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return myDataBase.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows deleted. With a null whereClause every row in the table is
	 * removed.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return myDataBase.delete(table, whereClause, whereArgs);
	}

	/**
	 * Builds a SELECT from the parts; any null part is left out of the statement. The caller owns
	 * the returned Cursor and must close it.
	 */
	public Cursor executeQuery(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return myDataBase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * The int limit becomes the LIMIT text, so a limit of 10 is sent as "10"; this is otherwise
	 * the same as the overload without a limit.
	 */
	public Cursor executeQuery(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, int limit) {
		return myDataBase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, String.valueOf(limit));
	}

	/**
	 * Question marks in query are bound from selectionArgs in order; the caller closes the
	 * returned Cursor.
	 */
	public Cursor executeRawQuery(String query, String[] selectionArgs) {
		return myDataBase.rawQuery(query, selectionArgs);
	}

	/**
	 * For statements that return no rows; an SQL error surfaces as an SQLException from execSQL.
	 */
	public void executeRawQueryString(String query) {
		myDataBase.execSQL(query);
	}

	/**
	 * Reports only whether the file exists at the database path; an empty or damaged file still
	 * counts as present.
	 */
	public boolean validateExists() throws IOException {
		return checkDataBase();
	}

	/**
	 * Returns whether the file existed before the call. When it is absent,
	 * getReadableDatabase().close() creates the empty file and its directory so FileOutputStream
	 * can open the path. The asset copy then overwrites it. If the copy throws, the file is
	 * deleted before the exception goes on, so the next call finds no file and copies again.
	 */
	public boolean createDataBase() throws IOException {
		boolean dbExist = checkDataBase();

		// The file is already there, so this only opens the helper's own handle; the data methods
		// still need globalOpenDatabase.
		if (dbExist) {
			// do nothing - database already exist
			this.getReadableDatabase();
		} else {

			// By calling this method and empty database will be created into the default system path
			// of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase().close();
			try {

				copyDataBase();
			} catch (IOException e) {
				// An empty or half-copied file would count as found at the next start.
				myContext.deleteDatabase(DB_NAME);
				throw e;
			}
		}

		// False means the asset copy has just run, and true means a file was already present.
		return dbExist;
	}

	/**
	 * Migrates an existing file from the schema of version string oldVer. Each block below names
	 * the old versions it applies to; those lists grow block by block, so an old version runs
	 * every later block in order. For example, "2.4" first appears in the listOfSubscribers block
	 * and runs that block and each one after it. Matching is exact string equality, so a value
	 * found in no list changes nothing. oldVer must not be null, and the return value is false
	 * only when a unique index could not be created.
	 */
	public boolean upgradeDataBase(String oldVer, String newVer) throws IOException {
		boolean result = true;

		// Opens the helper's handle; each block then calls globalOpenDatabase, which opens
		// myDataBase only if it is not already open, so the repeated calls are cheap.
		getReadableDatabase();

		// Only from "0.4": adds remoteListID to ShopperList and fills it from listID for positive
		// ids and 0 otherwise. For example, listID 7 gets 7 and listID -3 gets 0. It then clears
		// ItemTransaction and UsageProfile. Each statement has its own try, so one failure does
		// not stop the others.
		if (oldVer.equals("0.4")) {
			try {
				this.globalOpenDatabase();
				try {
					myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN remoteListID NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("UPDATE ShopperList SET remoteListID = listID WHERE listID > 0 AND remoteListID IS NULL;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("UPDATE ShopperList SET remoteListID = 0 WHERE listID <= 0 AND remoteListID IS NULL;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN remoteListID NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("DELETE FROM ItemTransaction;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("DELETE FROM UsageProfile;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}

			} catch (Exception e) {
				Logger.log("DatabaseHelper.onUpgrade " + e.getMessage(), 1);
			}
		}

		// Adds the listURL, UPC and itemPrice columns. An ADD COLUMN that hits an existing column
		// fails and is only logged, which keeps reruns harmless.
		if (oldVer.equals("0.5") || oldVer.equals("0.4")) {
			try {
				this.globalOpenDatabase();
				try {
					myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN listURL TEXT;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN UPC TEXT;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN UPC TEXT;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN itemPrice NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}

			} catch (Exception e) {
				Logger.log("DatabaseHelper.onUpgrade " + e.getMessage(), 1);
			}
		}

		// Creates ProductCatalogOrder with a plain CREATE TABLE, so if the table already exists
		// the statement fails and is logged.
		if (oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {
			try {
				this.globalOpenDatabase();

				try {
					String sql = "CREATE TABLE ProductCatalogOrder (" + " productCatalogOrderID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " catalogItemID INTEGER," + " orderNumber INTEGER," + " storeID INTEGER" + " );";
					myDataBase.execSQL(sql);
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
			} catch (Exception e) {
				Logger.log("DatabaseHelper.onUpgrade " + e.getMessage(), 1);
			}
		}

		// These three statements share one try, so if the ShopperStore CREATE fails, the storeId
		// column and the StoreItemPrice table are skipped too.
		if (oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {
			try {
				this.globalOpenDatabase();

				String sql = "CREATE TABLE ShopperStore (" + " id INTEGER PRIMARY KEY AUTOINCREMENT," + " retailerID INTEGER," + " retailerName TEXT," + " storeID INTEGER,"
						+ " zipCode TEXT," + " storeAddress TEXT," + " city TEXT," + " state TEXT," + " phoneNumber TEXT," + " longitude REAL," + " latitude REAL,"
						+ " haveSpecialsAvailable INTEGER," + " storeName TEXT," + " distance REAL," + " retailPartnerId INTEGER," + " storeSource TEXT,"
						+ " storeSourceId TEXT," + " deletedStore INTEGER," + " defaultStore INTEGER" + " );";
				myDataBase.execSQL(sql);

				sql = "ALTER TABLE ShopperList ADD COLUMN storeId INTEGER;";
				myDataBase.execSQL(sql);

				sql = "CREATE TABLE StoreItemPrice (" + " sip_id INTEGER PRIMARY KEY AUTOINCREMENT," + " storeID INTEGER," + " productCatalogID NUMERIC,"
						+ " price NUMERIC" + ");";
				myDataBase.execSQL(sql);
			} catch (Exception e) {
				try {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				} catch (Exception e1) {
					Logger.log("" + e1.getMessage(), 1);
				}
			}
		}
		// From this block on, the version lists include 0.8 to 1.1, which no earlier block names.
		if (oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6")
				|| oldVer.equals("0.5") || oldVer.equals("0.4")) {

			try {
				this.globalOpenDatabase();
				try {
					myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN lastLocalModified NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN isFavorite NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN isManaged NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN isManaged NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					// Applies to every list row: isManaged becomes 1 and lastModified becomes 0.
					myDataBase.execSQL("UPDATE ShopperList SET isManaged =1, lastModified = 0;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN couponID TEXT;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN couponSourceID NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN couponType NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN couponValue NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				try {
					myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN couponExpiration NUMERIC;");
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}
				// CREATE TABLE StoreAisle
				try {
					// StoreAisle is created here, inside the same outer try as the column
					// additions above.
					String sql = "CREATE TABLE StoreAisle (" + " storeAisleID INTEGER PRIMARY KEY AUTOINCREMENT," + " storeID INTEGER," + " aisleID INTEGER,"
							+ " parentID INTEGER," + " orderNo INTEGER" + ");";
					myDataBase.execSQL(sql);
				} catch (Exception e) {
					Logger.log("Upgrade error" + e.getMessage(), 1);
				}

			} catch (Exception e) {
				Logger.log("DatabaseHelper.onUpgrade " + e.getMessage(), 1);
			}
		}

		// From here on, globalOpenDatabase sits outside any try, so a failure to open leaves
		// upgradeDataBase with the exception instead of being logged.
		if (oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7")
				|| oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN listType NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN listURL TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Adds the coupon columns to ItemTransaction; ShopperListItem got them in the earlier
		// block.
		if (oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8")
				|| oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN couponID TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN couponSourceID NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN couponType TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN couponValue NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN couponExpiration NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Adds sortOrder and sets it to -1 on every existing list.
		if (oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9")
				|| oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN sortOrder INTEGER;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ShopperList SET sortOrder =-1;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}

		}

		// Same version list as the block before; the upc column is added before updateAllBarcodes
		// runs, which depends on that column being there.
		if (oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9")
				|| oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN upc TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// update all barcodes
			DB2Dal.updateAllBarcodes();

		}

		if (oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1")
				|| oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5")
				|| oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN brandName TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ShopperListItem ADD COLUMN brandName TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ItemTransaction ADD COLUMN brandName TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}
		// Adds itemRating and then sets it to -199 on every existing ProductCatalog row.
		if (oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2")
				|| oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6")
				|| oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "itemRating INTEGER"
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN itemRating INTEGER;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ProductCatalog SET itemRating =-199");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		if (oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3")
				|| oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7")
				|| oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN isDefaultCategory NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Relies on isDefaultCategory from the block above; for oldVer "1.9" the column must
		// already exist in the file.
		if (oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4")
				|| oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8")
				|| oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			try {
				myDataBase.execSQL("UPDATE ProductCatalog SET isDefaultCategory = 1 WHERE isSection = 1;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}
		// Adds tax to StoreItemPrice, itemPhotoId and itemNote to ProductCatalog, and isInvisible
		// to ProductCatalogOrder.
		if (oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5")
				|| oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9")
				|| oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "Add tax in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN tax INTEGER;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add itemPhotoId in ProductCatalog table"
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN itemPhotoId TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add isInvisible in ProductCatalogOrder table"
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalogOrder ADD COLUMN isInvisible NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add itemNote in Product Catalog table"
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN itemNote TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Adds the taxRate, goodsTax, provincialTax, tax3 and tax4 columns to StoreItemPrice.
		if (oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6")
				|| oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0")
				|| oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "Add taxRate in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN taxRate NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add goodsTax in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN goodsTax NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add provincialTax in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN provincialTax NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add tax3 in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN tax3 NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add tax4 in Store Item table
			try {
				myDataBase.execSQL("ALTER TABLE StoreItemPrice ADD COLUMN tax4 NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Initialize the tax fields in the Store Item table to 0"
			try {
				// Sets all five new tax columns to 0 in every existing row, so older rows read 0
				// instead of NULL.
				myDataBase
						.execSQL("UPDATE StoreItemPrice SET taxRate =0, goodsTax = 0, provincialTax = 0, tax3 = 0, tax4 = 0;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Adds externalStoreSourceId and isUploaded to ShopperStore.
		if (oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7")
				|| oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1")
				|| oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5")
				|| oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "Add externalStoreSourceId in Store table
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN externalStoreSourceId TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// "Add isUploaded in Store table
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN isUploaded NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Adds listOfSubscribers to ShopperList.
		if (oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8")
				|| oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2")
				|| oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6")
				|| oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "listOfSubscribers" column
			try {
				myDataBase.execSQL("ALTER TABLE ShopperList ADD COLUMN listOfSubscribers TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}
		if (oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9")
				|| oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3")
				|| oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7")
				|| oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {
			this.globalOpenDatabase();
			// add unique list item index
			try {
				// Fails if any list already holds two items with the same name; the failure is
				// logged and the method then returns false.
				myDataBase.execSQL("CREATE UNIQUE INDEX list_items_unique ON ShopperListItem(listID, name)");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
				result = false;
			}
		}

		// Sets customCreated to 0 everywhere and then to 1 where storeAddress is NULL or empty.
		// The order matters: a store with address '' ends at 1 because the second update overrides
		// the first.
		if (oldVer.equals("2.6") || oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0")
				|| oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4")
				|| oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8")
				|| oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "Add customCreated column in Store table
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN customCreated INTEGER;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ShopperStore SET customCreated = 0");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ShopperStore SET customCreated = 1 WHERE (storeAddress IS NULL) OR (storeAddress = '')");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		if (oldVer.equals("3.0") || oldVer.equals("2.9") || oldVer.equals("2.8") || oldVer.equals("2.7") || oldVer.equals("2.6") || oldVer.equals("2.5")
				|| oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8")
				|| oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2")
				|| oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6")
				|| oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// delete duplicate records in ShopperList
			try {
				// Each of these deletes keeps only the highest ROWID in each duplicated group and
				// removes all the others. With rows 5, 9 and 12 sharing one listid, 5 and 9 go and
				// 12 stays. The listid pass runs first, so the RemoteListID pass only sees what it
				// left. Lists not yet on the server (RemoteListID 0 or below, or NULL) are not
				// duplicates of each other, so the RemoteListID pass leaves them all.
				myDataBase.execSQL("DELETE FROM ShopperList WHERE ROWID NOT IN (SELECT MAX(ROWID) as row FROM ShopperList GROUP BY listid);");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				// The ? is bound to 0, so only rows with RemoteListID above 0 can be deleted here.
				myDataBase
						.execSQL("DELETE FROM ShopperList WHERE RemoteListID > ? AND ROWID NOT IN (SELECT MAX(ROWID) as row FROM ShopperList GROUP BY RemoteListID);", new Object[] { 0 });
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}

			try {
				// The index covers only lists on the server (RemoteListID above 0), so the many
				// local lists with RemoteListID 0 or NULL do not block it, neither here nor when
				// a new local list is saved later. If duplicates remain, creation fails and the
				// method reports false.
				myDataBase.execSQL("CREATE UNIQUE INDEX remote_list_unique ON ShopperList(RemoteListID) WHERE RemoteListID > 0;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
				result = false;
			}

		}
		// Adds isMatched to ShopperStore.
		if (oldVer.equals("3.1") || oldVer.equals("3.0") || oldVer.equals("2.9") || oldVer.equals("2.8") || oldVer.equals("2.7") || oldVer.equals("2.6")
				|| oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9")
				|| oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3")
				|| oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7")
				|| oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "isMatched" column
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN isMatched NUMERIC;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}
		// Adds originalLongitude and originalLatitude and sets both to 0 in every existing store
		// row.
		if (oldVer.equals("3.2") || oldVer.equals("3.1") || oldVer.equals("3.0") || oldVer.equals("2.9") || oldVer.equals("2.8") || oldVer.equals("2.7")
				|| oldVer.equals("2.6") || oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0")
				|| oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4")
				|| oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8")
				|| oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// "original longitude" , latitude column
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN originalLongitude REAL;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("ALTER TABLE ShopperStore ADD COLUMN originalLatitude REAL;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ShopperStore SET originalLongitude = 0");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			try {
				myDataBase.execSQL("UPDATE ShopperStore SET originalLatitude = 0");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		if (oldVer.equals("3.3") || oldVer.equals("3.2") || oldVer.equals("3.1") || oldVer.equals("3.0") || oldVer.equals("2.9") || oldVer.equals("2.8")
				|| oldVer.equals("2.7") || oldVer.equals("2.6") || oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1")
				|| oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5")
				|| oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9")
				|| oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			// Within non-deleted stores whose id differs from their storeID, groups rows by a
			// nonzero storeID and maps each group to its smallest id. For example, ids 4 and 9
			// with storeID 300 send order rows with storeID 300 to 4. The WHERE EXISTS limits the
			// update to rows with a match, so the rest keep their storeID rather than becoming
			// NULL.
			this.globalOpenDatabase();
			// point ProductCatalogOrder entries to the lowest non-deleted store id sharing their storeID
			String updateHiddenItemsSql = "UPDATE ProductCatalogOrder SET storeID ="
					+ " (SELECT T.id FROM"
					+ " (SELECT MIN(s.id) AS id, s.storeID FROM ShopperStore AS s WHERE (s.deletedStore = 0) AND (s.id <> s.storeID)"
					+ " GROUP BY s.storeID HAVING (s.storeID <> 0) ORDER BY s.id)" + " AS T WHERE T.storeID = ProductCatalogOrder.storeID)"
					+ " WHERE EXISTS" + " (SELECT T.id FROM"
					+ " (SELECT MIN(s.id) AS id, s.storeID FROM ShopperStore AS s WHERE (s.deletedStore = 0) AND (s.id <> s.storeID)"
					+ " GROUP BY s.storeID HAVING (s.storeID <> 0) ORDER BY s.id)" + " AS T WHERE T.storeID = ProductCatalogOrder.storeID);";
			try {
				myDataBase.execSQL(updateHiddenItemsSql);
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		if (oldVer.equals("3.4") || oldVer.equals("3.3") || oldVer.equals("3.2") || oldVer.equals("3.1") || oldVer.equals("3.0") || oldVer.equals("2.9")
				|| oldVer.equals("2.8") || oldVer.equals("2.7") || oldVer.equals("2.6") || oldVer.equals("2.5") || oldVer.equals("2.4") || oldVer.equals("2.2")
				|| oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7") || oldVer.equals("1.6")
				|| oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1") || oldVer.equals("1.0")
				|| oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5") || oldVer.equals("0.4")) {

			// uomID is an INTEGER PRIMARY KEY, so it aliases the rowid.
			this.globalOpenDatabase();
			// Create table containing information about unit of measure
			String uomSql = "CREATE TABLE UnitOfMeasure (" + "uomID  INTEGER PRIMARY KEY," + " name TEXT," + " pluralName TEXT," + " isDefault NUMERIC"
					+ ");";
			try {
				myDataBase.execSQL(uomSql);
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
			// update ProductCatalog table : adding unitOfMeasure
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN unitOfMeasure TEXT;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		// Uses DEFAULT 0, so existing ProductCatalog rows read 0 without a separate UPDATE.
		if (oldVer.equals("3.5") || oldVer.equals("3.4") || oldVer.equals("3.3") || oldVer.equals("3.2") || oldVer.equals("3.1") || oldVer.equals("3.0")
				|| oldVer.equals("2.9") || oldVer.equals("2.8") || oldVer.equals("2.7") || oldVer.equals("2.6") || oldVer.equals("2.5") || oldVer.equals("2.4")
				|| oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8") || oldVer.equals("1.7")
				|| oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2") || oldVer.equals("1.1")
				|| oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6") || oldVer.equals("0.5")
				|| oldVer.equals("0.4")) {

			this.globalOpenDatabase();
			// update ProductCatalog table : adding isDefaultPCItem
			try {
				myDataBase.execSQL("ALTER TABLE ProductCatalog ADD COLUMN isDefaultPCItem NUMERIC DEFAULT 0;");
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}

		if (oldVer.equals("3.6") || oldVer.equals("3.5") || oldVer.equals("3.4") || oldVer.equals("3.3") || oldVer.equals("3.2") || oldVer.equals("3.1")
				|| oldVer.equals("3.0") || oldVer.equals("2.9") || oldVer.equals("2.8") || oldVer.equals("2.7") || oldVer.equals("2.6") || oldVer.equals("2.5")
				|| oldVer.equals("2.4") || oldVer.equals("2.2") || oldVer.equals("2.1") || oldVer.equals("2.0") || oldVer.equals("1.9") || oldVer.equals("1.8")
				|| oldVer.equals("1.7") || oldVer.equals("1.6") || oldVer.equals("1.5") || oldVer.equals("1.4") || oldVer.equals("1.3") || oldVer.equals("1.2")
				|| oldVer.equals("1.1") || oldVer.equals("1.0") || oldVer.equals("0.9") || oldVer.equals("0.8") || oldVer.equals("0.7") || oldVer.equals("0.6")
				|| oldVer.equals("0.5") || oldVer.equals("0.4")) {

			this.globalOpenDatabase();

			// delete duplicated ShopperListItems, referring to deleted duplicated shopper lists.
			// Lists not yet on the server (remoteListId 0 or below) are not duplicates of each other.
			String deleteDuplicatedListItemsSql = "DELETE FROM ShopperListItem WHERE listId IN"
					+ "(SELECT listId FROM ShopperList SL"
					+ " WHERE SL.remoteListId IN (SELECT SL1.remoteListId FROM ShopperList SL1 WHERE SL1.remoteListId > ?"
					+ " GROUP BY SL1.remoteListId HAVING COUNT (SL1.remoteListId) > 1 )"
					+ "AND listId != (SELECT MAX(listId) FROM ShopperList SL2 WHERE SL2.remoteListId = SL.remoteListId));";
			// Runs before the list delete below because it finds items through the duplicate
			// lists; in the other order those lists would be gone first and their items would
			// stay.
			try {
				myDataBase.execSQL(deleteDuplicatedListItemsSql, new Object[] { 0 });
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}

			// deleting duplicated ShopperLists
			String deleteDuplicatedListsSql = "DELETE FROM ShopperList" + " WHERE ROWID IN" + " (SELECT ROWID FROM ShopperList SL"
					+ " WHERE SL.remoteListId IN (SELECT SL1.remoteListId FROM ShopperList SL1 WHERE SL1.remoteListId > ?"
					+ " GROUP BY SL1.remoteListId HAVING COUNT (SL1.remoteListId) > 1 )"
					+ "AND ROWID != (SELECT MAX(ROWID) FROM ShopperList SL2 WHERE SL2.remoteListId = SL.remoteListId));";
			// Keeps the highest ROWID in each group of lists that share a remoteListId above 0.
			// For example, with ROWIDs 3 and 8 on remoteListId 42, row 3 is removed.
			try {
				myDataBase.execSQL(deleteDuplicatedListsSql, new Object[] { 0 });
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}

			// adding primary key to ShopperList
			String alterShopperListSql = "ALTER TABLE ShopperList ADD CONSTRAINT pk_shopperlist_id PRIMARY KEY (listId)";
			try {
				myDataBase.execSQL(alterShopperListSql);
			} catch (Exception e) {
				Logger.log("Upgrade error" + e.getMessage(), 1);
			}
		}
		// True unless creating list_items_unique or remote_list_unique failed; every other failure
		// is only logged.
		return result;
	}

	/**
	 * Checks only whether the file exists, through the same getDatabasePath lookup the constructor
	 * uses for DB_PATH.
	 */
	private boolean checkDataBase() {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			Logger.log("DataBaseHelper.checkDataBase(), Database Not Found", 0);
			return false;
		} else {
			Logger.log("DataBaseHelper.checkDataBase(), Database Found", 0);
			return true;
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by
	 * transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		// Reached only if the whole copy succeeded; on an IOException, createDataBase deletes the
		// file and rethrows.
		myOutput.close();
		myInput.close();

	}

	/**
	 * Reports only on myDataBase; the helper's handle from getReadableDatabase is not checked.
	 */
	public synchronized boolean isGlobalDatabaseOpened() {
		return ((myDataBase != null) && myDataBase.isOpen());
	}

	/**
	 * Opens the file read-write, since OPEN_READONLY is not among the flags, and
	 * NO_LOCALIZED_COLLATORS leaves the LOCALIZED collator unset. It replaces the handle only when
	 * none is open, so calling it repeatedly is harmless.
	 */
	public synchronized void globalOpenDatabase() {
		if ((myDataBase == null) || (!myDataBase.isOpen())) {
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			DataBaseHelper.isInUse = false;
		}
	}

	/**
	 * Polls every 500 ms until no other thread holds the database lock. The wait releases this
	 * helper's monitor, so the other thread's synchronized dbEndTransaction can run meanwhile. A
	 * transaction still open on the calling thread is not waited for, since it cannot end while
	 * this thread waits. Both myDataBase and the helper's own handle are closed.
	 */
	public synchronized void globalCloseDatabase() {
		if (myDataBase != null && myDataBase.isDbLockedByOtherThreads()) {
			do {
				try {
					Thread.currentThread();
					wait(500);
					Logger.log("dataBaseHelper.beginTransaction() database is in use, waiting", 0);
				} catch (Exception e) {
				}
			} while (myDataBase.isDbLockedByOtherThreads());
		}
		// Closes the handle all wrappers use; after this, data calls need a new
		// globalOpenDatabase.
		if (myDataBase != null) {
			myDataBase.close();
		}
		// Calls the parent close directly, because the close override in this class only clears
		// the flag.
		super.close();
		DataBaseHelper.isInUse = false;
	}

	/**
	 * Opens nothing and only sets the flag; globalOpenDatabase does the real open.
	 */
	public synchronized void openDataBase() throws SQLException {
		DataBaseHelper.isInUse = true;
	}

	/**
	 * Overrides the helper's close to only clear the flag, so a plain close() leaves both handles
	 * open; globalCloseDatabase is what releases them.
	 */
	@Override
	public synchronized void close() {
		DataBaseHelper.isInUse = false;
	}

	/**
	 * Quotes the string and doubles any inner quotes, so O'Brien becomes 'O''Brien', ready to drop
	 * into SQL as a complete literal.
	 */
	public static String nativeSafeSQLString(String str) {
		return DatabaseUtils.sqlEscapeString(str);
	}

	/**
	 * Doubles single quotes but adds no outer quotes, so O'Brien becomes O''Brien and the caller
	 * must wrap it; null comes back as null.
	 */
	public static String safeSQLString(String str) {
		if (str != null) {
			return str.replace("'", "''");
		}
		return str;
	}

	/**
	 * Empty because the schema arrives with the asset copy rather than being built here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty, so a change to DB_VERSION migrates nothing; upgradeDataBase carries the schema
	 * changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
