/*
 * Keeps ad usage reports in the AdUsageReport table through DataBaseHelper: callers insert one
 * report or many, check whether any exist, and later drain them by reading each row back into an
 * IAdUsage built for its AdSource and clearing the table in the same transaction. Each method is
 * static and fetches the helper from the Context on every call. Each write runs between
 * beginTransaction and endTransaction, and is marked successful only when no exception reached the
 * catch. Errors inside the try blocks are logged rather than thrown, so callers see false, null or
 * no change instead.
 */
package com.VelleLin.pdn.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.interfaces.IAdUsage;
import com.VelleLin.pdn.common.AdUsageFactory;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.store.base.DataBaseHelper;

import java.util.Vector;

public class AdUsageStore {
    
    /**
     * Table that every method reads, fills or clears.
     */
    private static final String auTableName = "AdUsageReport";
    
    /**
     * Columns passed to both queries; setAllFieldsFromCursor reads from cursors built with this
     * list, and the drain loop looks up AdSource by name in it.
     */
    private static final String[] allFieldsAdUsageReportTable = 
    	{ "AdUsageReportID", "ReportURL", "AdSource", "SessionID", "Datetime", 
    	"AdID", "ImpressionID", "EventType", "EventPath", "EventName", "TryCount" };
    
    /**
     * Returns true only when the query gives a non-null cursor with at least one row; a null
     * cursor or any exception leaves the result false, so an error reads the same as an empty
     * table.
     */
    public static boolean getAdUsageExists(Context context) {
    	Logger.log("AdUsageStore.getAdUsageExists() [STARTED] ");
    	boolean adUsageExists = false;
    	DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
    	Cursor cursor = null;
    	try {
    		cursor = dbHelper.executeQuery (auTableName, allFieldsAdUsageReportTable, 
		            null, 
		            null, 
		            null, 
		            null, 
		            null);
		    
		    if (cursor != null) {
		    	cursor.moveToFirst();
		        if (cursor.getCount() > 0) {
		        	adUsageExists = true;
		        }            	
		    	cursor.close();
		    }
	    } catch (Exception ex) {
	        Logger.log("AdUsageStore.getAdUsageExists() error: " + ex.getMessage());
	    }
 	
	    Logger.log("AdUsageStore.getAdUsageExists [END] ");
	    return adUsageExists;
	}
	    
    /**
     * Reads every stored report and empties the table in one transaction. The result is null when
     * the cursor is null or the query throws, and an empty vector when there are no rows; if a
     * later step throws, the rows read so far are still returned while the delete is left
     * unmarked.
     */
    public static Vector<IAdUsage> getAdUsageReportsAndDeleteFromStore(Context context) {
    	Logger.log("AdUsageStore.getAdUsageReports [STARTED] ");
    	Vector<IAdUsage> adUsageVector = null;
    	DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
    	try {
    		Cursor cursor = null;
    		dbHelper.beginTransaction();
            cursor = dbHelper.executeQuery (auTableName, allFieldsAdUsageReportTable, 
                    null, 
                    null, 
                    null, 
                    null, 
                    null);
            if (cursor != null) {
            	adUsageVector = new Vector<IAdUsage>();
            	cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                	// A missing AdSource column is logged and that row skipped, rather than
                	// failing the whole read.
                	int adSourceTypeIndex = cursor.getColumnIndex("AdSource");
                	if (adSourceTypeIndex != -1) {
                	int adSourceTypeInt = cursor.getInt(adSourceTypeIndex);
        			// The stored integer picks the AdSourceType and the factory builds the
        			// matching report; when the factory gives null the row is logged and dropped,
        			// yet it is still deleted below.
        			AdSourceType adSourceType = AdSourceType.getEnum(adSourceTypeInt);
            		IAdUsage adUsageReport = AdUsageFactory.createAdUsage(adSourceType);
	            	if (adUsageReport != null) {
	            		adUsageReport.setAllFieldsFromCursor(cursor);                  		
	                    adUsageVector.add(adUsageReport);
	                }
	            	else {
	            		Logger.log(String.format("AdUsageStore.getAdUsageReports() handled error: AdUsage object is null"));
	            	}
                	}
                	  else {
            			Logger.log(String.format("AdUsageStore.getAdUsageReports() handled error: Column %s does not exist", new Object[]{"AdSource"}));
            	}

	            	// Reached on every branch, so a skipped row cannot stall the loop.
	            	cursor.moveToNext();
                }
                cursor.close();      
            }
            // The stored reports are removed even when the query returned no cursor
            dbHelper.delete(auTableName, null, null); 
            // Reached only if nothing above threw, so a failed read or delete leaves the
            // transaction unmarked when endTransaction runs.
            dbHelper.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("AdUsageStore.getAdUsageReports() error: " + ex.getMessage());
		}
		finally {
       dbHelper.endTransaction();
		}
    	    
	    Logger.log("AdUsageStore.getAdUsageReports [END] ");
	    return adUsageVector;
	}
    
    
    /**
     * Stores one report in its own transaction, and the report fills the ContentValues itself. A
     * null report is logged and no transaction is opened.
     */
    public static void insertAdUsageReport(Context context, IAdUsage adUsageReport) {
		Logger.log("AdUsageStore.insertAdUsageReport [START] ");
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		
		if (adUsageReport != null) {
			try {
				dbHelper.beginTransaction();
				ContentValues values = new ContentValues();
				adUsageReport.generateContentValuesForInsert(values);
				dbHelper.insert(auTableName, null, values);
				dbHelper.setTransactionSuccessful();
			} catch (Exception ex) {
				Logger.log("AdUsageStore.insertAdUsageReport() error: " + ex.getMessage());
			} finally {
				dbHelper.endTransaction();
			}
		}
		else {
			Logger.log("AdUsageStore.insertAdUsageReport handled error: adUsageReport is null ");
		}
		
		Logger.log("AdUsageStore.insertAdUsageReport [END] ");
	}
    
    
	/**
	 * Inserts all reports in a single transaction; null entries are logged and skipped, and an
	 * empty list inserts nothing. An exception from any insert stops the loop before
	 * setTransactionSuccessful.
	 */
	public static void insertAdUsageReports(Context context, Vector<IAdUsage> adUsageReportList) {
		Logger.log("AdUsageStore.insertAdUsageReports() [START] ");
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);

		if (adUsageReportList != null) {
			try {
			  
				dbHelper.beginTransaction();
				for (int i = 0; i < adUsageReportList.size(); i++) {
				   IAdUsage oneAdUsage = adUsageReportList.elementAt(i);
				   if (oneAdUsage != null) {   
					    ContentValues values = new ContentValues();
						oneAdUsage.generateContentValuesForInsert(values);
						dbHelper.insert(auTableName, null, values);
				   }
				   else {
					   Logger.log("AdUsageStore.insertAdUsageReports handled error: oneAdUsage is null ");
				   }
				}
				dbHelper.setTransactionSuccessful();
			} catch (Exception ex) {
				Logger.log("AdUsageStore.insertAdUsageReports() error: " + ex.getMessage());
			} finally {
				dbHelper.endTransaction();
			}
		}
		else {
			Logger.log("AdUsageStore.insertAdUsageReports handled error: adUsageReportList is null ");
		}
		
		Logger.log("AdUsageStore.insertAdUsageReports [END] ");
	}
    
    
    /**
     * Clears the table without reading it, unlike the drain method above.
     */
    public static void deleteAll(Context context) {
    	Logger.log("AdUsageStore.deleteAll [START] ");
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		

		try {
			dbHelper.beginTransaction();
			dbHelper.delete(auTableName, null, null); 
			dbHelper.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("AdUsageStore.deleteAll() error: " + ex.getMessage());
		} finally {
			dbHelper.endTransaction();
		}

		Logger.log("AdUsageStore.deleteAll [END] ");
    }
	
}
