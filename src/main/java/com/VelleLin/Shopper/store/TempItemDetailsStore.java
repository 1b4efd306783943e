/*
 * Keeps one saved record per product catalog ID (quantity, notes, favorite flag and coupon fields)
 * so a list item's details can be stashed and later put back. The store is a lazily created
 * singleton that reads its file from app-private storage when first constructed.
 * preserveItemDetails copies a list item's values into a record and restoreItemDetails copies them
 * back onto a list item. Every change ends in saveList, which rewrites the whole list to the file
 * with Java serialization.
 */
package com.VelleLin.Shopper.store;

import android.content.Context;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.managers.TempItemDetails;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class TempItemDetailsStore
{
	private static final String TAG = "TempItemDetailsStore";

	/**
	 * Name of the app-private file; the whole list is serialized into it as a single ArrayList
	 * object.
	 */
	private static final String TempItemDetailsStoreFile = "TempItemDetailsStore.dat";

	private static TempItemDetailsStore instance;

	/**
	 * Holds at most one entry per product catalog ID when entries are added through
	 * addTempItemDetails; it is filled from the file in the constructor.
	 */
	private ArrayList<TempItemDetails> tempItemDetails;

	private Context context;

	private TempItemDetailsStore()
	{
		context = ShopperApp.getContext();
		// Runs once per process; a missing or unreadable file leaves an empty or unset list rather
		// than throwing.
		loadList();
	}

	public static TempItemDetailsStore getInstance()
	{
		if (instance == null)
		{
			instance = new TempItemDetailsStore();
		}
		return instance;
	}

	/**
	 * Upserts by product catalog ID and then persists, so the list keeps its order: with IDs
	 * [3,7,9], adding a new 7 replaces index 1 giving [3,7',9], while adding 4 appends giving
	 * [3,7,9,4]. A null argument changes nothing but still rewrites the file.
	 */
	public void addTempItemDetails(TempItemDetails itemDetails)
	{
		synchronized (tempItemDetails)
		{
			if (tempItemDetails == null)
			{
				tempItemDetails = new ArrayList<>();
			}

			if (itemDetails != null)
			{
				int exists = -1;
				int x = tempItemDetails.size() - 1;
				// Scans from the end and stops at the first match, so exists ends as that index or
				// stays -1.
				while (x >= 0 && exists == -1)
				{
					if (tempItemDetails.get(x).getProductCatalogID() == itemDetails.getProductCatalogID())
					{
						exists = x;
					}
					x--;
				}

				if (exists == -1)
				{
					tempItemDetails.add(itemDetails);
				}
				else
				{
					tempItemDetails.remove(exists);
					tempItemDetails.add(exists, itemDetails);
				}
			}
			saveList();
		}
	}

	/**
	 * Linear scan returning the first entry with the given ID, or null when none or the list is
	 * unset; the returned object is the stored element itself, so setters on it change the stored
	 * record.
	 */
	public TempItemDetails getTempItemDetails(long productCatalogId)
	{
		if (tempItemDetails != null)
		{
			for (TempItemDetails tempItemDetails1 : tempItemDetails)
			{
				if (tempItemDetails1.getProductCatalogID() == productCatalogId)
				{
					return tempItemDetails1;
				}
			}
		}
		return null;
	}

	public void preserveItemDetails(ProductCatalogItem productCatalogItem,
	                                ListItemObj listItemObj,
	                                float quantity,
	                                boolean keepNotes,
	                                boolean removeNonTempCoupon)
	{
		if (productCatalogItem != null && listItemObj != null)
		{
			CouponType couponType = CouponType.NONE;
			String couponId = null;
			Date couponExpiration = null;
			int couponSourceId = 0;
			float couponValue = 0.0f;

			// With removeNonTempCoupon set, the record keeps NONE/null/0 coupon values, so a later
			// restore clears the item's coupon.
			if (!removeNonTempCoupon)
			{
				couponType = listItemObj.getCouponType();
				couponExpiration = listItemObj.getCouponExpiration();
				couponValue = listItemObj.getCouponValue();
				couponId = listItemObj.getCouponID();
				couponSourceId = listItemObj.getCouponSourceID();
			}

			// Lookup uses the catalog item's ID while a new record stores the list item's product
			// catalog ID; later lookups find it only when those two IDs are equal.
			TempItemDetails tempItemDetails = getTempItemDetails(productCatalogItem.getCatalogItemID());
			if (tempItemDetails == null)
			{
				// A new record always takes the list item's note, whatever keepNotes says, and the
				// favorite flag is set only here.
				tempItemDetails = new TempItemDetails(listItemObj.getNote(),
				                                      quantity,
				                                      productCatalogItem.isFavorite(),
				                                      couponType,
				                                      couponId,
				                                      couponSourceId,
				                                      couponValue,
				                                      couponExpiration,
				                                      listItemObj.getProductCatalogID());
				addTempItemDetails(tempItemDetails);
			}
			else
			{
				tempItemDetails.setCouponExpiration(couponExpiration);
				tempItemDetails.setCouponType(couponType);
				tempItemDetails.setCouponId(couponId);
				tempItemDetails.setCouponSourceID(couponSourceId);
				tempItemDetails.setCouponValue(couponValue);
				tempItemDetails.setQuantity(quantity);
				if (keepNotes)
				{
					tempItemDetails.setNotes(listItemObj.getNote());
				}
				// The record was changed in place through the reference from getTempItemDetails,
				// so saving the list is enough to persist it.
				saveList();
			}
		}
	}

	/**
	 * Copies coupon fields and quantity back, plus the note when keepNotes is set; the favorite
	 * flag is not restored. With no saved record only the quantity changes, to 0, and the other
	 * fields stay as they are.
	 */
	public void restoreItemDetails(ProductCatalogItem productCatalogItem, ListItemObj listItemObj, boolean keepNotes)
	{
		if (productCatalogItem != null && listItemObj != null)
		{
			TempItemDetails tempItemDetails = getTempItemDetails(productCatalogItem.getCatalogItemID());
			if (tempItemDetails != null)
			{
				listItemObj.setCouponExpiration(tempItemDetails.getCouponExpiration());
				listItemObj.setCouponType(tempItemDetails.getCouponType());
				listItemObj.setCouponID(tempItemDetails.getCouponId());
				listItemObj.setCouponSourceID(tempItemDetails.getCouponSourceID());
				listItemObj.setCouponValue(tempItemDetails.getCouponValue());
				listItemObj.setQuantity(tempItemDetails.getQuantity());
				if (keepNotes)
				{
					listItemObj.setNote(tempItemDetails.getNotes());
				}
			}
			else
			{
				listItemObj.setQuantity(0.0f);
			}
		}
	}

	/**
	 * Wraps the file write under the list's lock and logs any exception instead of passing it on.
	 */
	private void saveList()
	{
		synchronized (tempItemDetails)
		{
			try
			{
				saveList(TempItemDetailsStoreFile, tempItemDetails);
			}
			catch (Exception e)
			{
				Logger.log(String.format("%s.saveQueue() error: %s", TAG, e.getMessage()), 1);
			}
		}
	}

	/**
	 * openFileOutput with MODE_PRIVATE replaces the file's contents; failures are logged and
	 * swallowed, so callers cannot tell whether the write succeeded.
	 */
	private void saveList(String fileName, Object list)
	{
		try
		{
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(list);
				oos.close();
			}
			finally
			{
				fos.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() FileNotFound error: %s", TAG, e.getMessage()), 1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() IO error: %s", TAG, e.getMessage()), 1);
		}
		catch (Exception e)
		{
			Logger.log(String.format("%s.saveQueue() error: %s", TAG, e.getMessage()), 1);
		}
	}

	/**
	 * Appends loaded entries to any existing list; anything read that is not an ArrayList is
	 * treated as no saved data and leaves an empty list.
	 */
	private void loadList()
	{
		try
		{
			Object object = loadList(TempItemDetailsStoreFile);
			if (object != null && object instanceof ArrayList)
			{
				ArrayList<TempItemDetails> itemDetailsArrayList = (ArrayList<TempItemDetails>) object;
				if (tempItemDetails == null)
				{
					tempItemDetails = new ArrayList<>();
				}
				tempItemDetails.addAll(itemDetailsArrayList);
			}
			else
			{
				if (tempItemDetails == null)
				{
					tempItemDetails = new ArrayList<>();
				}
			}
		}
		catch (Exception e)
		{
			Logger.log(String.format("%s.loadQueue() error: %s", TAG, e.getMessage()), 1);
		}
	}

	/**
	 * Returns null when the file does not exist or reading it fails in any way, after logging the
	 * error.
	 */
	private Object loadList(String fileName)
	{
		Object object = null;
		try
		{
			if (context.getFileStreamPath(fileName).exists())
			{
				FileInputStream fis = context.openFileInput(fileName);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					object = ois.readObject();
					ois.close();
				}
				finally
				{
					fis.close();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() FileNotFound error: %s", TAG, e.getMessage()), 1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() IO error: %s", TAG, e.getMessage()), 1);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() ClassNotFound error: %s", TAG, e.getMessage()), 1);
		}
		catch (Exception e)
		{
			Logger.log(String.format("%s.loadQueue() error: %s", TAG, e.getMessage()), 1);
		}
		return object;
	}
}
