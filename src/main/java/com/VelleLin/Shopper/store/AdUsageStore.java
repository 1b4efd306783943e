/*
 * Keeps a queue of ad usage report URLs in the AdUsageReport table through the shared
 * DataBaseHelper. Callers add URLs one at a time or in a batch, check whether any are queued, and
 * drain the queue with getAdUsageReports. That method reads every URL and deletes all rows in one
 * transaction, so the read and the clear commit together. Each method opens the database, does its
 * work and closes it in a finally block, and errors are logged and swallowed rather than thrown to
 * the caller.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class AdUsageStore {
	private static final String auTableName = "AdUsageReport";
	private static final String au_adusagereportid = "AdUsageReportID";
	private static final String au_reporturl = "ReportURL";
	
	public static boolean getAdUsageExists(Context appContext)
	{
		Logger.log("AdUsageStore.getAdUsageExists STARTED ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		
		// Stays false when the query returns no cursor or throws, so a failure reads as nothing
		// stored.
		boolean hasAduses = false;
		String[] selectColumnslist= {au_adusagereportid,au_reporturl};
		try
		{
			dbThreadSafetyObj.openDataBase();
			Cursor resultSetForItems = dbThreadSafetyObj.executeQuery(auTableName, selectColumnslist, null, null, null,null,null);
			if(resultSetForItems != null)
			{
				resultSetForItems.moveToFirst();
				// Only the row count matters here, and no column value is read.
				hasAduses = resultSetForItems.getCount() > 0;
				resultSetForItems.close();
			}
		}
		catch(Exception e)
		{
			Logger.log("AdUsageStore.getAdUsageExists "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.close();
		}
		Logger.log("AdUsageStore.getAdUsageExists END ", 0);
		return hasAduses;
	}

	
	/**
	 * Reads all stored report URLs and clears the table in the same transaction.
	 */
	public static Vector<String> getAdUsageReports(Context appContext)
	{
		Logger.log("AdUsageStore.getAdUsageReports STARTED ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		
		String[] selectColumnslist= {au_adusagereportid,au_reporturl};
		// Null is returned when the query yields no cursor, while an empty table gives an empty
		// vector.
		Vector<String> vecAduses = null; 
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			Cursor resultSetForItems = dbThreadSafetyObj.executeQuery(auTableName, selectColumnslist, null, null, null,null,null);
			if(resultSetForItems != null)
			{
				vecAduses = new Vector<String>();
				resultSetForItems.moveToFirst();
				while(!resultSetForItems.isAfterLast())
				{
					String report = resultSetForItems.getString(resultSetForItems.getColumnIndex(au_reporturl));
					vecAduses.add(report);
					resultSetForItems.moveToNext();
				}
				resultSetForItems.close();
			}
			// Because the delete is in the same transaction, an exception before
			// setTransactionSuccessful rolls it back and keeps the rows, though the caller may
			// then get a partial or null vector.
			dbThreadSafetyObj.delete(auTableName, null, null);
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("AdUsageStore.getAdUsageReports "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("AdUsageStore.getAdUsageReports END ", 0);
		return vecAduses;
	}
	
	public static void insertAdUsageReport(Context appContext, String report)
	{
		Logger.log("AdUsageStore.insertAdUsageReport START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			
			ContentValues newCombinedItem = new ContentValues();
			// Only the URL column is written, and the ID column is not set here.
			newCombinedItem.put(au_reporturl, report);
			dbThreadSafetyObj.insert(auTableName,null,newCombinedItem);
		
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("AdUsageStore.insertAdUsageReport "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("AdUsageStore.insertAdUsageReport END ", 0);
	}
	
	public static void insertAdUsageReports(Context appContext, Vector<String> reportUrls)
	{
		Logger.log("AdUsageStore.insertAdUsageReports START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			
			// All inserts share one transaction, so an exception on any element leaves none of
			// them stored; a null vector throws here and is only logged.
			for(int i =0; i< reportUrls.size(); i++)
			{
				ContentValues newCombinedItem = new ContentValues();
				newCombinedItem.put(au_reporturl, reportUrls.elementAt(i));
				dbThreadSafetyObj.insert(auTableName,null,newCombinedItem);
			}
		
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("AdUsageStore.insertAdUsageReports "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("AdUsageStore.insertAdUsageReports END ", 0);
	}
	
	public static void deleteAll(Context appContext)
	{
		Logger.log("AdUsageStore.deleteAll START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			
			// A null where clause deletes every row in the table.
			dbThreadSafetyObj.delete(auTableName, null, null);
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("AdUsageStore.deleteAll "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("AdUsageStore.deleteAll END ", 0);
	}
}
