package com.VelleLin.Shopper.dal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.IChangeListenerStore;
import com.VelleLin.Shopper.store.ListStore;
import com.VelleLin.Shopper.store.ShopItemPriceStore;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.store.TransactionStore2;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.ItemTransaction;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ListUpdate;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.StoreItemPrice;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.beans.UriConverter;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Static cache of lists and recipes, plus the queue of changes waiting for sync. List and recipe
 * Vectors are locked on their own instances.
 */
public class DB2Dal
{
	private static Vector<ListObj> listOfLists;
	private static Vector<ListObj> listOfRecipes;
	private static TransactionUpdate2 transactionUpdate;
	private static ListObj currentList;
	private static Vector<IChangeListenerStore> listOfListeners = new Vector<IChangeListenerStore>();
	
	public static final int MESSAGE_ADD_LIST=0;
	public static final int MESSAGE_DELETE_LIST=1;
	public static final int MESSAGE_ADD_RECIPE=2;
	public static final int NOT_EXISTS_REMOTE_LIST_ID = 0;
	public static final float DEFAULT_QUANTITY_VALUE = (float)(0.f);
	private static Handler handlerCreater = null;
	
	public static void initHandler()
	{
		// Messages are handled on the thread whose Looper is current when initHandler runs, so it
		// must be called once, on a thread with a Looper, before any method that posts to
		// handlerCreater. The cache is only changed inside this handler, so list adds and deletes
		// that go through it reach getLists() some time after the posting method has returned.
		handlerCreater = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				if (msg.what == MESSAGE_ADD_LIST)
				{
					if (getLists() != null)
					{
						synchronized (getLists())
						{
							getLists().insertElementAt((ListObj)msg.obj, 0);
							notifyAllListeners();
						}
					}
				}
				else if (msg.what == MESSAGE_DELETE_LIST)
				{
					if (getLists() != null)
					{
						synchronized (getLists())
						{
							ListObj list = (ListObj)msg.obj;
							getLists().remove(list);
							if (listOfRecipes != null)
								listOfRecipes.remove(list);
							notifyAllListeners();
							
							long currentListID = SettingsDal.getCurrentListID();
							if (list.getID() == currentListID)
							{
								if (getLists().size() > 0)
									SettingsDal.setCurrentListID(getLists().firstElement().getID());
								ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, null);
							}
						}
					}
				}
				else if (msg.what == MESSAGE_ADD_RECIPE)
				{
					if (listOfRecipes != null)
					{
						synchronized (listOfRecipes)
						{
							listOfRecipes.insertElementAt((ListObj)msg.obj, 0);
							notifyAllListeners();
						}
					}
				}
			}
		};
	}
	
	public static void addListener(IChangeListenerStore listener)
	{
		listOfListeners.add(listener);
	}
	
	public static void removeListener(IChangeListenerStore listener)
	{
		listOfListeners.remove(listener);
	}
	
	/**
	 * Iterates the Vector with for-each, so a listener must not add or remove listeners during
	 * onStoreChanged, or the iterator throws.
	 */
	public static void notifyAllListeners()
	{
		for (IChangeListenerStore listener : listOfListeners)
		{
			listener.onStoreChanged();
		}
	}
	
	public static void notifyAllItemsListeners()
	{
	}
	
	/**
	 * The current list is resolved once from the saved id and kept. A later change to the saved id
	 * is seen only after setCurrentList clears or replaces this field.
	 */
	public static ListObj getCurrentList()
	{
		if (currentList == null)
		{
			long listID = SettingsDal.getCurrentListID();
			currentList = getListByID(listID);
		}

		if (currentList == null)
			currentList = getFirstListOrCreateOne();
		
		return currentList;
	}
	
	/**
	 * A list created here is saved to ListStore, cached and queued for sync like any new list.
	 */
	public static ListObj getFirstListOrCreateOne()
	{
		synchronized (getLists())
		{
			if (getLists().size() == 0)
				insertNewListDirectAndRefreshCache("Shopping list");
			
			return getLists().firstElement();
		}
	}
	
	public static void setCurrentList(ListObj currentList)
	{
		DB2Dal.currentList = currentList;
	}
	
	public static void initializeEmptyTransactions()
	{
		transactionUpdate = new TransactionUpdate2();
	}
	
	/* drop the transactions object from memory */
	public static void dropAllTransactions()
	{
		transactionUpdate = null;
	}
	
	/**
	 * Every queue method below calls this first, so transactionUpdate is never null when they use
	 * it.
	 */
	public static void cacheAllTransactions()
	{
		if (transactionUpdate == null)
			transactionUpdate = new TransactionUpdate2();
	}
	
	public static void reCacheAllTransactions()
	{
		transactionUpdate = null;
		transactionUpdate = new TransactionUpdate2();
	}
	
	/**
	 * Only drops the in-memory object. The next queue access builds a fresh TransactionUpdate2.
	 */
	public static void saveAllTransactions()
	{
		transactionUpdate = null;
	}
	
	public static void removeFirstUpdate()
	{
		Logger.log("removeFirstUpdate started", 0);
		cacheAllTransactions();
		transactionUpdate.removeFirstUpdate();
	}
	
	public static void lock()
	{
	}
	
	public static void unlock()
	{
	}
	
	public static void save()
	{
	}
	
	public static void placeAddListIfNeeded(ListObj list)
	{
	}
	
	/**
	 * A null info is ignored. A catalog match either adds a new item to the current list or bumps
	 * the quantity of the one already there. An unknown name gets a new catalog item under its
	 * categories, and its add is queued.
	 */
	public static void addItemToList(PDNAddToListInfo pdnAddToListInfo)
	{
		if(pdnAddToListInfo == null)
			return;
		String itemName = pdnAddToListInfo.getName();
		String note = pdnAddToListInfo.getDescription();
		if(note == null || note.length() == 0)
			note = "";
		ProductCatalogItem pci = ProductCatalogDal.findItemByItemName(itemName); 
		if(pci != null)
		{
			int itemIndex = getCurrentList().getIndexByName(pci.getItemName());
			String brand = pci.getBrandName();
			if (brand == null || brand.length() == 0)
				brand = pdnAddToListInfo.getBrand();
			if (brand == null)
				brand = "";
			
			if(itemIndex == -1)
			{
				ListItemObj lio = new ListItemObj();
				TempItemDetailsStore tempItemDetailsStore = TempItemDetailsStore.getInstance();
				tempItemDetailsStore.restoreItemDetails(pci, lio, true);
				lio.setProductCatalogID(pci.getCatalogItemID());
				lio.setName(pci.getItemName());
				lio.setUPC(pci.getUpc());
				lio.setBrandName(brand);
				lio.setListID(getCurrentList().getID());
				lio.setNote(note);
				try
				{
					insertListItem(lio, true);
				} catch (NonGoldException e)
				{
					e.printStackTrace();
				}
				notifyThatItemIsUpdated();
				if(!SettingsDal.getIsSubscribedUser())
					sendUserAction(pci, lio);
			}
			else
			{
				ListObj listObj = getCurrentList();
				ListItemObj listItem = listObj.getItemByName(itemName);
				// A quantity of 0 or 1 becomes 2; any other value goes up by one, so 3 becomes 4.
				float quantity = ((listItem.getQuantity() != 0) && (listItem.getQuantity() != 1)) ? (listItem.getQuantity() + 1) : 2;
				double price = listObj.getStore().getItemPrice(listItem.getProductCatalogID());
				String UPC = pci.getUpc();
				listItem.setUPC(UPC);
				String mrgnote = note;
				// A new note is appended under the existing one: "a" then "b" gives "a\nb". An
				// empty new note leaves the merged value empty.
				if(mrgnote.length() > 0 && !(listItem.getNote() == null || listItem.getNote().length() == 0))
					mrgnote = listItem.getNote() + "\n" +  mrgnote;
				boolean[] taxes = listObj.getStore().getItemTaxes(listItem.getProductCatalogID());
				updateListItem(listItem, listItem.getName(), ProductCatalogDal.getParentProductCatalogID(listItem), mrgnote, quantity, price, UPC, taxes, brand, listItem.getUnitOfMeasure());
				if(!SettingsDal.getIsSubscribedUser())
					sendUserAction(pci, listItem);
			}
			// Subscribed users get the image saved and attached to the catalog item. For other
			// users, a user action signal is sent above instead.
			if(SettingsDal.getIsSubscribedUser()) 
			{
				byte[] image = pdnAddToListInfo.getObjectImage();
				if(image != null) 
				{
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					Uri filePath = createDirectoryAndSaveFile(imageBitmap, String.valueOf(System.currentTimeMillis()) + ".jpg");
					pci.setItemPhotoId(UriConverter.convertImageUriToFile(filePath,ShopperApp.getContext()));
					ProductCatalogDal.updateProductCatalogItem(pci);
				}
			}
		}			
		else
		{
			//Check if item has category and save category of type array
			String [] productCategoryType = null;
			ArrayList<PDNCategory> pdnCategoryArray = pdnAddToListInfo.getCategoryArray();
			if(pdnCategoryArray != null)
			{
				productCategoryType = new String [pdnCategoryArray.size()]; 
				for (int index = 0; index < pdnCategoryArray.size(); index++) 
				{
					productCategoryType[index] = pdnCategoryArray.get(index).getCategoryName();
				}
			}
			//If there is at least one category then it will be the parent category
			//If does not exist then it will be uncategorized
			long parentCategoryID = 0;
			// Category names are walked in order. A missing one is created under the category
			// matched or created just before it, and the first one created at top level is moved
			// to the top. If A exists with id 10 and B does not, B is created under 10 and its id
			// becomes the parent.
			if(pdnCategoryArray != null && pdnCategoryArray.size() > 0)
			{
				Vector<ProductCatalogItem> pciCategoryVector = ProductCatalogDal.getProductCategoryList();
				for (String catName : productCategoryType) 
				{
					boolean existCategory = false;
					for (ProductCatalogItem productCatItem : pciCategoryVector) 
					{
						if(productCatItem.getItemName().equals(catName))
						{
							parentCategoryID = productCatItem.getCatalogItemID();
							existCategory = true;
							break;
						}
					}
					if(!existCategory)
					{
						ProductCatalogItem category = new ProductCatalogItem (true, catName);
						category.setParentCatalogItemID(parentCategoryID);
						ProductCatalogItem pci1 = ProductCatalogDal.insertProductCatalogItem(category);
						if(parentCategoryID == 0)
						{
							ProductCatalogDal.moveProductCatalogGroupOnTop(pci1.getCatalogItemID());
						}
						parentCategoryID = pci1.getCatalogItemID();
					}
				}
			}
			long catID = parentCategoryID == 0? -199 : parentCategoryID;
			String brand = pdnAddToListInfo.getBrand();
			ListItemObj listItemObj = new ListItemObj();
			listItemObj.setName(itemName);
			listItemObj.setQuantity(0);
			listItemObj.setListID(getCurrentList().getID());
			listItemObj.setBrandName(brand);
			listItemObj.setNote(note);
			if(productCategoryType != null)
			{
				listItemObj.setCategoryList(productCategoryType);
			}
			ProductCatalogItem productCatalogItem = new ProductCatalogItem(false, itemName, catID, 0.0, "", note, brand, -199, "");
			if(SettingsDal.getIsSubscribedUser()) 
			{
				byte[] image = pdnAddToListInfo.getObjectImage();
				if(image != null) 
				{
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					Uri filePath = createDirectoryAndSaveFile(imageBitmap, String.valueOf(System.currentTimeMillis()) + ".jpg");
					productCatalogItem.setItemPhotoId(UriConverter.convertImageUriToFile(filePath,ShopperApp.getContext()));
				}
			}
			ProductCatalogItem pci1 = ProductCatalogDal.insertProductCatalogItem(productCatalogItem);
			listItemObj.setProductCatalogID(pci1.getCatalogItemID());
			notifyAllItemsListeners();
			// False queues an add transaction and puts the item into the cached list as well as
			// the store.
			insertListItemDirect(listItemObj, false);
			notifyThatItemIsUpdated();
			if(!SettingsDal.getIsSubscribedUser())
				sendUserAction(pci1, listItemObj);
		}
	}
	private static void notifyThatItemIsUpdated() 
	{
		ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(DB2Dal.getCurrentList().getID()), null);
	}
	/**
	 * Store name and address are sent only for a non-default store. Empty name, UPC and brand are
	 * sent as null.
	 */
	private static void sendUserAction(ProductCatalogItem pci, ListItemObj listItemObj) 
	{
		ShopLocalStore shopStore = DB2Dal.getCurrentList().getStore();
		String storeName = null;
		String storeAddress = null;
		if(!shopStore.isDefaultStore())
		{
			if(!shopStore.getStoreName().isEmpty())
				storeName = shopStore.getStoreName();
			storeAddress = shopStore.getStoreAddress();
		}
		String[] structurePath = listItemObj.getStructurePath();
		Arrays.toString(structurePath);
		String brandName = null;
		String upc = null;
		if(pci != null)
		{
			if(pci.getUpc() != null && !pci.getUpc().isEmpty())
				upc = pci.getUpc();
			if(pci.getBrandName() != null && !pci.getBrandName().isEmpty())
				brandName = pci.getBrandName();
		}
		String itemName = null;
		if(listItemObj != null)
			itemName = listItemObj.getName();
		PDNSignals.addUserAction(PDNSignalName.AddToList, itemName, brandName, structurePath, upc, storeName, storeAddress);
		Logger.log("User Action has been sent!!!!!", 0);
	}
	/**
	 * Writes a JPEG at quality 100 under /sdcard/Pictures, replacing a file of the same name. A
	 * failed write is only logged. The Uri returned is the one MediaStore creates for its own copy
	 * of the bitmap.
	 */
	private static Uri createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) 
	{
		File direct = new File(Environment.getExternalStorageDirectory() + "/Pictures");
		if(!direct.exists())
			(new File("/sdcard/Pictures/")).mkdirs();
		File file = new File(new File("/sdcard/Pictures/"), fileName);
        if (file.exists()) 
        	file.delete();
        FileOutputStream out = null;
        try 
        {
            out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return Uri.parse(MediaStore.Images.Media.insertImage(ShopperApp.getContext().getContentResolver(), imageToSave,
                fileName, null));
	}

	public static Vector getFirstUpdate()
	{
		Logger.log("getFirstUpdate started", 0);
		cacheAllTransactions();
		return transactionUpdate.getFirstUpdate();
	}
	
	public static void updateListIDInQueue(long oldListID, long newListID)
	{
		Logger.log("updateListIDInQueue started", 0);
	}
	
	public static boolean hasItemsForUpdate()
	{
		Logger.log("hasItemsForUpdate started", 0);
		cacheAllTransactions();
		boolean res = transactionUpdate.hasItemsForUpdate();
		Logger.log("hasItemsForUpdate result " + String.valueOf(res), 0);
		return res;
		
	}
	
	public static void updateRemoteListID(long oldListID, long newListID)
	{
		Logger.log("updateRemoteListID started", 0);
		cacheAllTransactions();
		transactionUpdate.updateRemoteListID(oldListID, newListID);
	}
	
	public static void addToChangedItems(ListObj list, Vector<ItemTransaction> transaction)
	{
		Logger.log("addToChangedItems started", 0);
		cacheAllTransactions();
		transactionUpdate.addToChangedItems(transaction, list);
	}
	
	public static void addToChangedItems(ListObj list, ItemTransaction transaction)
	{
		Logger.log("addToChangedItems started", 0);
		cacheAllTransactions();
		if (list != null)
			transactionUpdate.addToChangedItem(transaction, list);
	}
	
	public static void addToChangedLists(ListObj list)
	{
		Logger.log("addToChangedLists with list started", 0);
		ListUpdate listUpdate = list.ToListUpdate();
		listUpdate.setUpdateTypeunchanged();
		cacheAllTransactions();
		transactionUpdate.addToChangedLists(listUpdate);
	}

	public static void addToChangedLists(ListUpdate listUpdate)
	{
		Logger.log("addToChangedLists with listupdate started", 0);
		cacheAllTransactions();
		transactionUpdate.addToChangedLists(listUpdate);
	}
	
	public static boolean isListInNextQueue(long listId, boolean setFlag)
	{
		Logger.log("isListInNextQueue started", 0);
		cacheAllTransactions();
		boolean res = transactionUpdate.isListInNextQueue(listId, setFlag);
		Logger.log("isListInNextQueue result " + String.valueOf(res), 0);
		return res;			
	}

	public static boolean isRemoteListInNextQueue(long remoteListId, boolean setFlag)
	{
		Logger.log("isRemoteListInNextQueue started", 0);
		cacheAllTransactions();
		boolean res = transactionUpdate.isRemoteListInNextQueue(remoteListId, setFlag);
		Logger.log("isRemoteListInNextQueue result " + String.valueOf(res), 0);
		return res;			
	}
	
	/**
	 * Caching all the lists
	 * Should be synchronized on the list Vector
	 */
	public static synchronized void cacheAllLists()
	{
		Logger.log("cacheAllLists started", 0);
		getLists();
	}
	
	/**
	 * Recache all the lists
	 * Should be synchronized on the lists Vector
	 */
	public static synchronized void reCacheAllLists()
	{
		listOfLists = null;
		getLists();
	}
	
	/**
	 * cache all recipes
	 */
	public static synchronized void cacheAllRecipes()
	{
		Logger.log("cacheAllRecipes started", 0);
		if (listOfRecipes == null)
			listOfRecipes = getRecipes();
	}

	/**
	 * recache all recipes
	 */
	public static synchronized void reCacheAllRecipes()
	{
		listOfRecipes = null;
		listOfRecipes = getRecipes();
	}
		
	/**
	 * Not thread safe. Methods which use the list (lists) should check with sync lock
	 * Returns vector of list objects, including list items
	 */
	public static Vector<ListObj> getLists()
	{
		if (listOfLists == null)
			listOfLists = ListStore.getLists(ShopperApp.getContext(),1);
		
		return listOfLists;
	}
	
	/**
	 * Not thread safe. Methods which use the list (lists) should check with sync lock
	 * Returns the cached recipes, or loads them from the store without caching
	 */
	public static Vector<ListObj> getRecipes()
	{
		Logger.log("getRecipes started", 0);
		if (listOfRecipes == null)
			return ListStore.getLists(ShopperApp.getContext(),16);
		
		return listOfRecipes;
	}
	
	public static ListObj getListByRemoteListID(long remoteListID)
	{
		Logger.log("getListByRemoteListID started", 0);
		ListObj list = null;
		if (getLists() != null)
		{
			synchronized (getLists())
			{
				for (int i = 0; i < getLists().size(); i++)
				{
					if (getLists().elementAt(i).getRemoteListID() == remoteListID)
					{
						list = (ListObj)getLists().elementAt(i);
						break;
					}
				}
			}
		}
		else
		{
			list = ListStore.getListByRemoteID(remoteListID, ShopperApp.getContext());
		}
		return list;
	}
	
	public static ListObj getRecipeByRemoteListID(long remoteListID)
	{
		Logger.log("getRecipeByRemoteListID started", 0);
		ListObj list = null;
		if (listOfRecipes != null)
		{
			synchronized (listOfRecipes)
			{
				for (int i = 0; i < listOfRecipes.size(); i++)
				{
					if (listOfRecipes.elementAt(i).getRemoteListID() == remoteListID)
					{
						list = (ListObj)listOfRecipes.elementAt(i);
						break;
					}
				}
			}
		}
		else
		{
			list = ListStore.getListByRemoteID(remoteListID, ShopperApp.getContext());
		}
		return list;
	}
	
	/**
	 * Returns list by id. Not thread safe. Should be synched
	 * @param listID local id
	 * @return list
	 */
	public static ListObj getListByID(long listID)
	{
		Logger.log("getListByID started", 0);
		ListObj list = null;
		
		if (getLists() != null)
		{
			synchronized (getLists())
			{
				for (int i = 0; i < getLists().size(); i++)
				{
					if (getLists().elementAt(i).getID() == listID)
					{
						list = (ListObj)getLists().elementAt(i);
						break;
					}
				}
			}
		}
		else
			list = ListStore.getListByID(listID, ShopperApp.getContext());
		
		return list;
	}
	
	public static ListObj getRecipeByID(long recipeID)
	{
		Logger.log("getRecipeByID started", 0);
		ListObj list = null;
		
		if (listOfRecipes != null)
		{
			synchronized (listOfRecipes)
			{
				for (int i = 0; i < listOfRecipes.size(); i++)
				{
					if (listOfRecipes.elementAt(i).getID() == recipeID)
					{
						list = (ListObj)listOfRecipes.elementAt(i);
						break;
					}
				}
			}
		}
		else
			list = ListStore.getListByID(recipeID, ShopperApp.getContext());
		
		return list;
	}
	
	public static boolean itemExistsInLists(int sharedState, String name, boolean isManaged)
	{
		Logger.log("itemExistsInLists started", 0);
		boolean exists = false;
		Vector<ListObj> lists = getLists();
		synchronized (lists)
		{
			for (int i = 0; i < lists.size(); i++)
			{
				// shared state 7 matches any list
				if (lists.elementAt(i).getSharedState() == sharedState || sharedState == 7)
				{
					if (lists.elementAt(i).getIndexByName(name) != -1)
					{
						// the first list containing the item decides the result
						if (isManaged)
						{
							if (lists.elementAt(i).getIsManaged())
								exists = true;
							break;
						}
						else
						{
							exists = true;
							break;
						}
					}
				}
			}
		}
			
		return exists;
	}
	
	public static ListItemObj getListItemByName(long listID, String name)
	{
		Logger.log("getListItemByName started", 0);
		ListItemObj item = null;
		
		if (getLists() != null)
		{
			synchronized (getLists())
			{
				ListObj list = getListByID(listID);
				if (list != null)
					item = list.getItemByName(name);
			}
		}
	
		return item;
	}
	
	public static void deleteItemInList(String itemName, long listID)
	{
		Logger.log("deleteItemInList started", 0);
		ListObj list = getListByID(listID);
		ListItemObj itemToRemove = getListItemByName(listID, itemName);
		
		if (itemToRemove != null)
		{
			// Deletes unless the list has shared state 4 and is managed. itemToRemove is non-null
			// only if the list was found, so list is not null here.
			if(list.getSharedState() != 4 || (list.getSharedState() == 4 && !list.getIsManaged()))
			{
				deleteListItemDirect(itemToRemove, false);
			}
		}
	}
	
	public static void deleteItemInAllLists(String name)
	{
		Logger.log("deleteIteminAllLists started", 0);
		Vector <ListObj> lists = getLists();
		
		for (ListObj list : lists)
		{
			if(list.getSharedState() == 4 && list.getIsManaged())
				continue;
			
			deleteItemInList(name, list.getID());
		}
	}
	
	public static ListObj addListByName(String name)
	{
		Logger.log("addListByName started", 0);
		return insertNewListDirect(name);
	}
	
	public static void deleteList(ListObj list)
	{
		Logger.log("deleteList started", 0);
		// Passing true stops deleteListDirect from queuing the delete. It is queued below, after
		// the current list has been replaced.
		deleteListDirect(list, true);
		
		boolean isRefreshNeeded = false;
		ListObj currentList = getCurrentList();
		if (currentList != null && currentList.getID() == list.getID())
			isRefreshNeeded = true;
		
		if (isRefreshNeeded)
		{
			ListObj newCurrentList = null;
			long newCurrentListID = 0;
			
			// The deleted list can still be in the cache here, because the handler removes it
			// later, so it is skipped by id. If no other list exists, the current list becomes
			// null and the saved id becomes 0.
			for (ListObj l : getLists())
			{
				if (l.getID() != list.getID())
				{
					newCurrentListID = l.getID();
					newCurrentList = l;
					break;
				}
			}
			
			setCurrentList(newCurrentList);
			SettingsDal.setCurrentListID(newCurrentListID);
		}
		
		ListUpdate listUpdate = list.ToListUpdate();
		listUpdate.setUpdateTypeDelete();
		notifyAllListeners();
		addToChangedLists(listUpdate);
	}
	
	/**
	 * Removes the list without queuing a delete update.
	 */
	public static void physicalDeleteList(ListObj list)
	{
		Logger.log("physicalDeleteList started", 0);
		
		deleteListDirect(list, true);
	}
	
	public static void createTemplateLists(Vector<ListObj> popularLists)
	{
		for(int i=0; i < popularLists.size(); i++)
		{
			ListObj list = popularLists.elementAt(i);
			ListObj newList = list.clone();

			newList.setListID(getMinListID());
			newList.setListType(1);
			// The original keeps the new id so the second loop can point its items at the stored
			// copy.
			list.setListID(newList.getID());
			newList.listItems.clear();
			
			ListStore.insertList(newList, ShopperApp.getContext());

			// The new list joins the cache here, before the next pass of the loop, so the next
			// getMinListID call already sees it and returns a lower id.
			synchronized (getLists())
			{
				getLists().add(newList);
				notifyAllListeners();
				ListUpdate listUpdate = newList.ToListUpdate();
				listUpdate.setUpdateTypeAdd();
				addToChangedLists(listUpdate);
			}
		}
		
		// Items are inserted only after every list exists, through insertListItem, which queues
		// each add and keeps the catalog in step.
		for(int i=0; i < popularLists.size(); i++)
		{
			ListObj list = popularLists.elementAt(i);

			for (int j = 0; j < list.listItems.size(); j++)
			{
				ListItemObj item = (ListItemObj)list.listItems.elementAt(j);
				item.setListID(list.getID());
				try
				{
					insertListItem(item, true);
				} catch (NonGoldException e)
				{
					// TODO Re-think how to handle NonGoldException
					e.printStackTrace();
				}
				
				ProductCatalogItem productCatalogItem = ProductCatalogDal.findItemByItemName(item.getName());
				
				if (productCatalogItem == null)
				{
					productCatalogItem = new ProductCatalogItem();
					productCatalogItem.setItemName(item.getName());
				}
				ProductCatalogDal.updateProductCatalogItem(productCatalogItem, item.getName(), productCatalogItem.getParentCatalogItemID(), false, list.getID(), item.getPrice(), productCatalogItem.getUpc(), item.getNote(), item.getBrandName(), item.getUnitOfMeasure());
			}
		}
	}
	
	
	
	/**
	 * Renames the item in all lists except the excluded one and lists shared by others
	 * @param itemName
	 * @param newItemName
	 * @param excludeListID
	 */
	public static void renameAllItemInTheLists(String itemName, String newItemName, long excludeListID)
	{
		Logger.log("renameAllItemInTheLists started", 0);
		Vector<ListObj> lists = getLists();
		
		synchronized (lists)
		{
			for(int i = 0; i<lists.size(); i++)
			{
				if(lists.elementAt(i).getSharedState() == 4)
					continue;
				
				if(lists.elementAt(i).getID() == excludeListID)
					continue;
				
				if (lists.elementAt(i).getIndexByName(itemName) == -1)
					continue;
				
				renameListItemWithoutCheck(lists.elementAt(i).getID(), itemName, newItemName);
			}
			
		}
	}
	
	/**
	 * Rename item in all lists 
	 */
	public static void renameItemInAllLists(String oldItemName, String newItemName)
	{
		Logger.log("renameAllItemInTheLists started", 0);
		
		// Nothing is done when both names are equal or both are null.
		if((oldItemName!=null && newItemName!=null && oldItemName.equals(newItemName)) || (oldItemName==null && newItemName ==null))
		{
			Logger.log("renameAllItemInTheLists cancelled, newItemName is same as oldItemName", 0);
			return;
		}
		
		Vector<ListObj> lists = getLists();
		
		synchronized (lists)
		{
			for(int i = 0; i<lists.size(); i++)
			{
				if (lists.elementAt(i).getIndexByName(oldItemName) != -1)
				{
					renameListItemWithoutCheck(lists.elementAt(i).getID(), oldItemName, newItemName);
				}
			}
		}
	}
	
	/**
	 *  Sends an attribute transaction for every list item with the given catalogID
	 * @param catalogID
	 */
	public static void updateAllCategoriesInTheLists(long catalogID)
	{
		Logger.log("updateAllCategoriesInTheLists started", 0);
		Vector<ListObj> lists = getLists();
		
		synchronized (lists)
		{
			for(int i = 0; i<lists.size(); i++)
			{
				Vector<ListItemObj> listItems = lists.elementAt(i).getListItems();
			
				//Iterate through all existing list items
				for(int j=0; j < listItems.size(); j++)
				{
					if(listItems.elementAt(j).getProductCatalogID() == catalogID )
					{
						ItemTransaction item = listItems.elementAt(j).ToItemTransaction();
						//Set empty unit of measure, so it doesn't have any impact on update 
						item.setUnitOfMeasure("");						
						item.setTransactionTypeOtherItemsAttribute();
						addToChangedItems(lists.elementAt(i), item);
					} 
				}
			}
		}
	}
	
	/**
	 * Expects the list and the item to exist. The cached item is renamed in memory, then its store
	 * row, found by the old name, is rewritten.
	 */
	public static boolean renameListItemWithoutCheck(long listID, String itemName, String newItemName)
	{
		Logger.log("renameListItemWithoutCheck started", 0);
		boolean res = false;
		ListObj list = getListByID(listID);
		ListItemObj item = list.getItemByName(itemName);
		ListItemObj newListItem = item.clone();
		ItemTransaction oldItem = item.ToItemTransaction();
		oldItem.setTransactionTypeDelete();
		ItemTransaction addNewItemTrans = newListItem.ToItemTransaction();
		addNewItemTrans.setName(newItemName);
		addNewItemTrans.setTransactionTypeAdd();
		Vector <ItemTransaction> transactions = new Vector <ItemTransaction>();		
		transactions.addElement(oldItem);
		transactions.addElement(addNewItemTrans);
		if (addNewItemTrans.getIsChecked())
		{
			ItemTransaction chkItem = addNewItemTrans.clone();
			chkItem.setTransactionTypeChecked();
			transactions.addElement(chkItem);
		}
		addToChangedItems(list, transactions);
		item.Name = newItemName;
		notifyAllItemsListeners();
		updateListItemDirect(item, itemName);
		res = true;
		return res;
	}

	/**
	 * If the saved id is -999999999 or matches no cached list, the first cached list becomes
	 * current when one exists, and the event is fired either way. Any exception is logged and
	 * swallowed.
	 */
	public static void checkAndSetCurrentList()
	{
		try
		{			
			long currentListID = SettingsDal.getCurrentListID();
			if(currentListID == -999999999L)
			{
				if(getLists()!= null && getLists().size() > 0)
				{
					SettingsDal.setCurrentListID(getLists().firstElement().getID());
				}			
				ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, null);
			}
			else
			{
				ListObj list = getListByID(currentListID);
				if (list == null)
				{
					if(getLists()!= null && getLists().size() > 0)
					{
						SettingsDal.setCurrentListID(getLists().firstElement().getID());
						ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, null);
					}
					
					
					ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, null);
				}
			}
		}
		catch(Exception ex)
		{
			Logger.log("checkAndSetCurrentList() error " + ex.getMessage(), 1);
		}
	}

	public static void removeListItem(ListItemObj item)
	{
		Logger.log("removeListItem started", 0);
		notifyAllItemsListeners();
		deleteListItemDirect(item, false);
	}
	
	/**
	 * Only creates an item whose name is not yet in the catalog. Otherwise it returns false and
	 * inserts nothing. Above 50 non-default catalog items, unless skipLimitationCheck is set or
	 * the user is grandfathered or premium, NonGoldException is thrown before anything is written.
	 */
	public static boolean insertListItem(ListItemObj item, long parentCategoryID, double price, ShopLocalStore shop, boolean skipLimitationCheck) throws NonGoldException
	{
		Logger.log("insertListItem with parent started", 0);
		boolean res = false;
		ProductCatalogItem productCatalogItem = ProductCatalogDal.findItemByItemName(item.getName());
		if(productCatalogItem == null)
		{
			if(!skipLimitationCheck && !SettingsDal.getIsGrandfathered2OrPremiumCareUser() && ProductCatalogDal.numberOfNonDefaultItems() >= 50L)
			{
				throw new NonGoldException(ShopperApp.getActivity().getResources().getString(R.string.maximumNumberOfItemsInPCPopup));
			}
			else
			{
				productCatalogItem = ProductCatalogDal.insertProductCatalogItem(new ProductCatalogItem(false, item.getName(), parentCategoryID, 0.00, item.getUPC(), item.getNote(), item.getBrandName(), -199, item.getUnitOfMeasure()));
				if (shop != null)
				{
					StoreItemPrice price1 = shop.getStoreItemPrice(productCatalogItem.getCatalogItemID());
					if (price1 != null)
						price1.setPrice(price);
					else
					{
						price1 = new StoreItemPrice(shop.getId(), productCatalogItem.getCatalogItemID(), price);
						shop.getItemPrices().add(price1);
					}				
				}
				
				item.setProductCatalogID(productCatalogItem.getCatalogItemID());
				notifyAllItemsListeners();
				insertListItemDirect(item, false);
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * A null item is logged and ignored. The catalog is searched by id, then by name. A match has
	 * its note replaced by the item's note, and the unit of measure always comes from the catalog.
	 */
	public static void insertListItem(ListItemObj item, boolean skipLimitationCheck) throws NonGoldException
	{
		Logger.log("insertListItem started", 0);
		if (item == null)
		{
			Logger.log("listItem is null", 1);
			return;
		}
		ProductCatalogItem productCatalogItem= null;
		// When the catalog id is -199, the id lookup is skipped and the item is matched by name
		// only.
		if (item.getProductCatalogID() != -199L)
		{
			productCatalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
		}
		if (productCatalogItem == null)
			productCatalogItem = ProductCatalogDal.findItemByItemName(item.getName());
		
		if (productCatalogItem ==null)
		{
			if(!skipLimitationCheck && !SettingsDal.getIsGrandfathered2OrPremiumCareUser() && ProductCatalogDal.numberOfNonDefaultItems() >= 50L)
			{
				throw new NonGoldException(ShopperApp.getActivity().getResources().getString(R.string.maximumNumberOfItemsInPCPopup));
			}
			productCatalogItem = ProductCatalogDal.insertProductCatalogItem(new ProductCatalogItem(false, item.getName(), -199L, 0.00,item.getUPC(), item.getNote(), 
					item.getBrandName(), item.getItemRating(), item.getUnitOfMeasure()));
			
		}
		else
		{
			productCatalogItem.setItemNote(item.getNote());//If item exists already in the catalog, send the note to insert
			ProductCatalogDal.updateProductCatalogItem(productCatalogItem);
		}

		//Set the units of measure to the value entered during the creation of the Item Catalog
		item.setUnitOfMeasure(productCatalogItem.getUnitOfMeasure());
		item.setProductCatalogID(productCatalogItem.getCatalogItemID());
		// Set the modified time, in seconds like updateListItem
		item.setLastModifiedOffline(new Date().getTime()/1000);
		notifyAllItemsListeners();
		
		insertListItemDirect(item, false);
	}
	
	/**
	 * Returns false when the catalog update returns -101 or -102, or when no item with item's
	 * current name is in its list. Otherwise it returns true, and each changed attribute is queued
	 * as its own transaction.
	 */
	public static boolean updateListItem(ListItemObj item, String newName, long parentCatalogID, String note, float quantity, double price, String upc, boolean[] taxes, String brandName, String unitOfMeasure)
	{
		Logger.log("updateListItem started", 0);
		ProductCatalogItem productCatalogItem = ProductCatalogDal.findItemByID(item.getProductCatalogID());
		if(productCatalogItem == null)
		{
			productCatalogItem = ProductCatalogDal.findItemByItemName(item.getName());
			if(productCatalogItem == null)
			{
				long newCatID = ProductCatalogDal.createOrCheckItem(item.getCategoryList(), item.getName(), true);
				productCatalogItem = ProductCatalogDal.findItemByID(newCatID);
				item.setProductCatalogID(newCatID);
			}
				
		}
		
		int res = ProductCatalogDal.updateProductCatalogItem(productCatalogItem, newName, parentCatalogID, false, item.getListID(), price, upc, note, brandName, unitOfMeasure);
		// In this case neither the list item nor the queue has been touched.
		if( res == -102 || res == -101)
			return false;
		
		ListObj list = getListByID(item.listID);
		ListItemObj temp = list.getItemByName(item.getName());
		
		if (temp == null)
			return false;
		
		// Seconds, not milliseconds: 5,500 ms becomes 5.
		long currentTimePlusDivision = new Date().getTime()/1000;
		Vector <ItemTransaction> transactions = new Vector<ItemTransaction>();
		temp.setLastModifiedOffline(currentTimePlusDivision);
		// A rename is sent as a delete of the old name followed by an add of the new name with the
		// full quantity. The order matters, and a checked item also gets a checked transaction so
		// that state survives the rename.
		if(!temp.getName().equals(newName))
		{
			// old item
			ItemTransaction oldItem = temp.ToItemTransaction();
			oldItem.setTransactionTypeDelete();
			transactions.addElement(oldItem);
		
			temp.setNote(note);
			temp.setName(newName);
			temp.setUPC(upc);
			temp.setBrandName(brandName);
			temp.setUnitOfMeasure(unitOfMeasure);
			//Set coupon fields
			temp.setCouponID(item.getCouponID());
			temp.setCouponSourceID(item.getCouponSourceID());
			temp.setCouponType(item.getCouponType());
			temp.setCouponValue(item.getCouponValue());
			temp.setCouponExpiration(item.getCouponExpiration());
			ItemTransaction tempItem = temp.ToItemTransaction();
			tempItem.setQty(quantity);
			tempItem.setTransactionTypeAdd();
			tempItem.setUnitOfMeasure(unitOfMeasure);
			transactions.addElement(tempItem);

			temp.setQuantity(quantity);
			
			if (tempItem.getIsChecked())
			{
				tempItem = tempItem.clone();
				tempItem.setTransactionTypeChecked();
				transactions.addElement(tempItem);
			}
		}
		else
		{
			// Quantity is sent as a difference, not a total: going from 2 to 5 sends an increment
			// of 3.
			if(quantity != temp.getQuantity())
			{
				ItemTransaction tempItem = temp.ToItemTransaction();
				tempItem.setQty(quantity - temp.getQuantity());
				tempItem.setTransactionTypeIncrementQuantity();
				
				transactions.addElement(tempItem);
				temp.setQuantity(quantity);
			}
			if(note != null)
			{
				if( (temp.getNote() == null && !note.equals("")) || (temp.getNote() != null && !temp.getNote().equals(String.valueOf(note))))
				{
					temp.setNote(note);
					// The unit of measure is cleared so this attribute transaction does not
					// overwrite it, as in updateAllCategoriesInTheLists.
					temp.setUnitOfMeasure("");
					ItemTransaction tempItem = temp.ToItemTransaction();
					tempItem.setTransactionTypeOtherItemsAttribute();
					transactions.addElement(tempItem);
				}
			}
			if(upc != null)
			{
				if( (temp.getUPC() == null && !upc.equals("")) || (temp.getUPC() != null && !temp.getUPC().equals(String.valueOf(upc))))
				{
					temp.setUPC(upc);
					ItemTransaction tempItem = temp.ToItemTransaction();
					tempItem.setTransactionTypeOtherItemsAttribute();
					transactions.addElement(tempItem);
				}
			}
			if(brandName != null)
			{
				if( (temp.getBrandName() == null && !brandName.equals("")) || (temp.getBrandName() != null && !temp.getBrandName().equals(String.valueOf(brandName))))
				{
					temp.setBrandName(brandName);
					ItemTransaction tempItem = temp.ToItemTransaction();
					tempItem.setTransactionTypeOtherItemsAttribute();
					transactions.addElement(tempItem);
				}
			}
			if(unitOfMeasure != null)
			{
				if( (temp.getUnitOfMeasure() == null && !unitOfMeasure.equals("")) || (temp.getUnitOfMeasure() != null && !temp.getUnitOfMeasure().equals(String.valueOf(unitOfMeasure))))
				{
					temp.setUnitOfMeasure(unitOfMeasure);
					ItemTransaction tempItem = temp.ToItemTransaction();
					tempItem.setTransactionTypeOtherItemsAttribute();
					transactions.addElement(tempItem);
				}
			}
			// A missing expiration becomes Date(0) on both sides, so the equals check below can
			// compare them without a null test.
			if (item.getCouponExpiration() == null)
				item.setCouponExpiration(new Date(0));
			if (temp.getCouponExpiration() == null)
				temp.setCouponExpiration(new Date(0));
		
			Date tempCouponExpiration = temp.getCouponExpiration();
			Date itemCouponExpiration = item.getCouponExpiration();
			
			if (!temp.getCouponType().equals(item.getCouponType()) || temp.getCouponValue() != item.getCouponValue() || !temp.getCouponExpiration().equals(item.getCouponExpiration()))
			{
				temp.setCouponID(item.getCouponID());
				temp.setCouponSourceID(item.getCouponSourceID());
				temp.setCouponType(item.getCouponType());
				temp.setCouponValue(item.getCouponValue());
				temp.setCouponExpiration(item.getCouponExpiration());
				ItemTransaction tempItem = temp.ToItemTransaction();
				tempItem.setCouponID(item.getCouponID());
				tempItem.setCouponSourceID(item.getCouponSourceID());
				
				// Coupon types other than NONE, CURRENCY and PERCENT leave the transaction's
				// coupon type unset.
				if (item.getCouponType().getTitle().equals(CouponType.NONE.getTitle()))
					tempItem.setCouponType("");
				else if (item.getCouponType().getTitle().equals(CouponType.CURRENCY.getTitle()))
					tempItem.setCouponType("a");
				else if (item.getCouponType().getTitle().equals(CouponType.PERCENT.getTitle()))
					tempItem.setCouponType("p");
				
				tempItem.setCouponValue(item.getCouponValue());
				if (item.getCouponExpiration() != null)
					tempItem.setCouponExpiration(item.getCouponExpiration().getTime()/1000);
				else
					tempItem.setCouponExpiration((long)0);
				
				tempItem.setTransactionTypeOtherItemsAttribute();
				transactions.addElement(tempItem);
			}
		}
		
		// The store price and taxes are updated even when no transaction was produced.
		ShopLocalStore store = list.getStore();
		if (store != null)
		{
			StoreItemPrice price1 = store.getStoreItemPrice(temp.getProductCatalogID());
			if (price1 != null)
			{
				price1.setPrice(price);
				price1.setTaxes(taxes);
			}
			else
			{
				price1 = new StoreItemPrice(store.getId(), temp.getProductCatalogID(), price, taxes);
				store.getItemPrices().add(price1);
			}				
		}
		// The row is found by item.getName(), the name before any rename, because temp may already
		// carry newName.
		updateListItemDirect(temp, item.getName());
		
		if (transactions.size() == 0)
			return true;
		
		notifyAllItemsListeners();
		addToChangedItems(list, transactions);
		return true;
	}
	
	/**
	 * res is sent as an increment. The cached item's quantity is not changed here, and 0 queues
	 * nothing.
	 */
	public static boolean updateListItemQuantity(ListItemObj itemToUpdate, float res)
	{
		ListObj list = getListByID(itemToUpdate.listID);
		ListItemObj temp = list.getItemByName(itemToUpdate.getName());
		
		if (temp == null)
			return false;
		
		Vector <ItemTransaction> transactions = new Vector<ItemTransaction>();
		
		if(res != 0.0)
		{
			ItemTransaction tempItem = temp.ToItemTransaction();
			tempItem.setQty(res);
			tempItem.setTransactionTypeIncrementQuantity();
			transactions.addElement(tempItem);
		}
		
		updateListItemDirect(temp, itemToUpdate.getName());
		
		if (transactions.size() == 0)
			return true;
		
		notifyAllItemsListeners();
		addToChangedItems(list, transactions);
		return true;
	}
	
	/**
	 * Each item is saved unchecked, and its checked-type transaction carries that state. A user
	 * action signal is sent for every item.
	 */
	public static void uncheckItems(ListObj list, Vector<ListItemObj> items)
	{
		Logger.log("uncheckItems started", 0);
		Vector <ItemTransaction> transactions = new Vector <ItemTransaction>();
		for(int i=0; i<items.size(); i++)
		{
			ListItemObj item = items.elementAt(i);
			item.setChecked( false );
			ItemTransaction chk = item.ToItemTransaction();
			chk.setTransactionTypeChecked();	
			transactions.add(chk);
			updateListItemDirect(item, item.getName());
			
			ShopLocalStore shopStore = DB2Dal.getCurrentList().getStore();
			String storeName = null;
			String storeAddress = null;
			if(!shopStore.isDefaultStore())
			{
				if(!shopStore.getStoreName().isEmpty())
					storeName = shopStore.getStoreName();
				storeAddress = shopStore.getStoreAddress();
			}
			String[] structurePath = item.getStructurePath();
			String brandName = null;
			String upc = null;
			ProductCatalogItem productCatItem = ProductCatalogDal.getParentCategoryItem(item.getProductCatalogID());
			if(productCatItem != null)
			{
				if(productCatItem.getUpc() != null && !productCatItem.getUpc().isEmpty())
					upc = productCatItem.getUpc();
				if(productCatItem.getBrandName() != null && !productCatItem.getBrandName().isEmpty())
					brandName = productCatItem.getBrandName();
			}
			String itemName = null;
			if(item != null)
				itemName = item.getName();
			
			PDNSignals.addUserAction(PDNSignalName.AddToList, itemName, brandName, structurePath, upc, storeName, storeAddress);
		}
		
		notifyAllItemsListeners();
		addToChangedItems(list, transactions);
	}
	
	/**
	 * No list update is queued here. The list is stored with sort order -1 and a default store if
	 * it has none, and it reaches the cache through the handler.
	 */
	public static long insertListDirect(ListObj list)
	{
		Logger.log("insertListDirect started", 0);
		
		if (list.getStore() == null)
		{
			ShopLocalStore defaultStore = ShopDal.getDefaultShopWithCreation();
			if(defaultStore != null)
				list.setStore(defaultStore);
		}
		
		list.setItemsSortOrder(-1);
		long newId = ListStore.insertList(list, ShopperApp.getContext());				
		Message message = new Message();
		message.what = MESSAGE_ADD_LIST;
		message.obj = list;
		handlerCreater.sendMessage(message);
		
		return newId;
	}
	
	/**
	 * Returns 0 when a recipe with the same URL is saved. Before storing, items take their
	 * categories and UPC from catalog entries of the same name, and the insert is queued only when
	 * the store insert did not return -1.
	 */
	public static long insertRecipe(ListObj recipe)
	{
		if (isRecipeAlreadySaved(recipe))
			return 0;
		
		//assign new recipe id
		long id = getMinListID();
		recipe.setListID(id);
		
		if(recipe.listItems != null)
		{
			for(int i=0; i<recipe.listItems.size(); i++)
			{
				ListItemObj etems = (ListItemObj)recipe.listItems.elementAt(i);
				if(etems != null)
				{
					if (etems.getName() != null)
					{
						ProductCatalogItem productCategoryItem = ProductCatalogDal.findItemByItemName(etems.getName());
						if (productCategoryItem != null)
						{
							if (!productCategoryItem.getIsUncategorized())
								etems.setCategoryList(productCategoryItem.getCategoriesFlattened());
							
							if (productCategoryItem.getUpc() != null && productCategoryItem.getUpc().trim().length() > 0)
									etems.setUPC(productCategoryItem.getUpc());
						}
					}				
				}
			}
		}
		
		//store recipe
		long res = insertRecipeDirect(recipe);
		if(recipe != null && res != -1)
		{
			ListUpdate listInsert = recipe.ToListInsert();
			addToChangedLists(listInsert);
		}
		
		return res;
	}
	
	/**
	 * Two recipes match only when both URLs are non-empty and equal.
	 */
	public static boolean isRecipeAlreadySaved(ListObj recipe)
	{
		if (recipe == null)
			return false;
		
		Vector<ListObj> recipes = getRecipes();
		for (ListObj rec : recipes)
		{
			if (rec.getListURL() != null && recipe.getListURL() != null && rec.getListURL().length() > 0 && recipe.getListURL().length() > 0 && rec.getListURL().equals(recipe.getListURL()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * The recipe reaches the cache only when the store insert succeeds, and then through the
	 * handler.
	 */
	public static long insertRecipeDirect(ListObj recipe)
	{
		long newId = ListStore.insertList(recipe, ShopperApp.getContext());

		if (newId != -1)
		{
			Message message = new Message();
			message.what = MESSAGE_ADD_RECIPE;
			message.obj = recipe;
			handlerCreater.sendMessage(message);
		}
		
		return newId;
	}
	
	/**
	 * Returns a new local id strictly below every non-positive list or recipe id, and never above
	 * -1. For ids 3, -1, -4 the result is -5; with no lists it is -1. Positive ids never lower the
	 * result.
	 */
	public static long getMinListID()
	{
		Logger.log("getMinListID started", 0);
		long minID = -1;
		
		//get lists min ID
		Vector<ListObj> lists = getLists();
		if (lists != null)
		{
			synchronized (getLists())
			{
				for (int i = 0; i < getLists().size(); i++)
				{
					ListObj list = (ListObj)getLists().elementAt(i);
					if (list.getID() <= minID)
						minID = list.getID() - 1;
				}
			}
		}
		
		//get recipes min ID
		if (listOfRecipes != null)
		{
			synchronized (listOfRecipes)
			{
				for (int i = 0; i < listOfRecipes.size(); i++)
				{
					ListObj recipe = (ListObj)listOfRecipes.elementAt(i);
					if (recipe.getID() <= minID)
						minID = recipe.getID() - 1;
				}
			}
		}

		return minID;
	}
	
	/**
	 * Inserts new list and refreshes cache. Already synchronized within the method
	 * @param name list name
	 * @return the new list, or null
	 */
	public static ListObj insertNewListDirectAndRefreshCache(String name)
	{
		Logger.log("insertNewListDirectAndRefreshCache started", 0);
		ListObj list = ListStore.insertNewList(name, getMinListID(), ShopperApp.getContext());
		if (list != null)
		{
			if (getLists() != null)
			{
				synchronized (getLists())
				{
					getLists().insertElementAt(list, 0);
					notifyAllListeners();
				}
			}
			
			ListUpdate listUpdate = list.ToListUpdate();
			listUpdate.setUpdateTypeAdd();
			addToChangedLists(listUpdate);
		}
		
		return list;
	}
	
	public static long insertNewListDirectAndRefreshCache(ListObj listObj)
	{
		Logger.log("insertNewListDirectAndRefreshCache started", 0);
		long id = getMinListID();
		listObj.setListID(id);
		ListStore.insertList(listObj, ShopperApp.getContext());
		if (listObj != null)
		{
			if (getLists() != null)
			{
				synchronized (getLists())
				{
					getLists().insertElementAt(listObj, 0);
					notifyAllListeners();
				}
			}
			
			ListUpdate listUpdate = listObj.ToListInsert();
			listUpdate.setUpdateTypeAdd();
			addToChangedLists(listUpdate);
		}
		
		return id;
	}

	/**
	 * The add update is queued at once, but the list reaches the cache only when the handler runs.
	 */
	public static ListObj insertNewListDirect(String name)
	{
		Logger.log("insertNewListDirect started", 0);
		ListObj list = ListStore.insertNewList(name, getMinListID(), ShopperApp.getContext());
		
		Message message = new Message();
		message.what = MESSAGE_ADD_LIST;
		message.obj = list;
		handlerCreater.sendMessage(message);
		
		if (list != null)
		{
			ListUpdate listUpdate = list.ToListUpdate();
			listUpdate.setUpdateTypeAdd();
			addToChangedLists(listUpdate);
		}
		
		return list;
	}
		
	/**
	 * Expects the list to be cached. The local modified time is stored in seconds.
	 */
	public static void renameListDirect(long listID, String name)
	{
		Logger.log("renameListDirect started", 0);
		ListObj list = getListByID(listID);
		list.setName(name);
		long currentTimePlusDivision = new Date().getTime()/1000;
		list.setLastLocalModified( currentTimePlusDivision );
		ListStore.updateListDetails(list, ShopperApp.getContext());
		ListUpdate listUpdate = list.ToListUpdate();
		listUpdate.setUpdateTypeRename();

		notifyAllListeners();
		addToChangedLists(listUpdate);
	}
	
	/**
	 * The cached object is refreshed in place, so other holders of it see the change. The store is
	 * updated even when the list is not cached.
	 */
	public static void updateListDirect(ListObj list)
	{
		Logger.log("updateListDirect started", 0);
		
		boolean listFound = false;
		if(getLists() != null)
		{
			synchronized(getLists())
			{
				//Update list dal
				ListObj listObj = getListByID(list.getID());
				if(listObj != null)
				{
					listObj.refreshFromOtherObject(list);
					listFound = true;
				}
			}
			
			if(listFound)
			{
				DB2Dal.notifyAllListeners();
			}
		}
		
		//Update list store
		ListStore.updateList(list, ShopperApp.getContext());
	}
	
	/**
	 * Only the cached recipe is refreshed. Nothing is written to ListStore here.
	 */
	public static void updateRecipeDirect(ListObj recipe)
	{
		Logger.log("updateRecipeDirect started", 0);
		
		boolean listFound = false;
		if(listOfRecipes != null)
		{
			synchronized(listOfRecipes)
			{
				//Update list dal
				ListObj listObj = getRecipeByID(recipe.getID());
				if(listObj != null)
				{
					listObj.refreshFromOtherObject(recipe);
					listFound = true;
				}
			}
			
			if(listFound)
			{
				DB2Dal.notifyAllListeners();
			}
		}
	}
	
	/**
	 * Recipes are loaded from the store if not cached. Afterwards the cache is always an empty
	 * Vector.
	 */
	public static void deleteAllRecipes(boolean sync)
	{
		Logger.log("deleteAllRecipes started", 0);
		for (ListObj recipe : getRecipes())
		{
			if (sync)
			{
				ListUpdate listUpdate = recipe.ToListUpdate();
				listUpdate.setUpdateTypeDelete();
				addToChangedLists(listUpdate);
			}
			ListStore.deleteList(recipe, ShopperApp.getContext());
		}
		
		listOfRecipes = new Vector<ListObj>();
	}
	
	/**
	 * A delete update is queued only when addtoChangedlist is false. Callers that pass true either
	 * queue it themselves or not at all.
	 */
	public static void deleteListDirect(ListObj list, boolean addtoChangedlist)
	{
		Logger.log("deleteListDirect started", 0);
		//Update transactions
		if(!addtoChangedlist)
		{
			ListUpdate listUpdate = list.ToListUpdate();
			listUpdate.setUpdateTypeDelete();
			addToChangedLists(listUpdate);
		}
		
		ListStore.deleteList(list, ShopperApp.getContext());

		Message message = new Message();
		message.what = MESSAGE_DELETE_LIST;
		message.obj = list;
		handlerCreater.sendMessage(message);
	}
		
	/**
	 * Returns quietly when the item is null or its list is not cached. When updateRemote is false,
	 * a delete is queued before the row and the cached item are removed.
	 */
	public static void deleteListItemDirect(ListItemObj listItem, boolean updateRemote)
	{
		Logger.log("deleteListItemDirect started", 0);
		if(listItem == null)
			return;
		
		ListObj list = getListByID(listItem.getListID());
		if(list == null)
			return;
		
		//Save changes
		if(!updateRemote)
		{
			ItemTransaction transaction = listItem.ToItemTransaction();
			transaction.setTransactionTypeDelete();
			addToChangedItems(list, transaction);
		}
		ListStore.deleteListItem(DataBaseHelper.safeSQLString(listItem.getName()), listItem.getListID(), ShopperApp.getContext());
		list.listItems.remove(listItem);
		notifyAllItemsListeners();
	}
	
	/**
	 * The change is saved with a seconds timestamp and queued with update type 5.
	 */
	public static void updateListManaged(ListObj listDetails)
	{
		Logger.log("updateListManaged started", 0);
		ListObj list = getListByID(listDetails.getID());
		if(list != null)
		{
			list.setManaged(listDetails.getIsManaged());
			list.setLastModified(new Date().getTime()/1000);

			ListStore.updateListDetails(list, ShopperApp.getContext());	

			ListUpdate listUpdate = list.ToListUpdate();
			listUpdate.setListUpdateType(5);
			listUpdate.setLastModified(list.getLastModified());

			notifyAllListeners();
			addToChangedLists(listUpdate);
		}
	}

	public static void updateListDetailsDirect(ListObj listDetails)
	{
		Logger.log("updateListDetailsDirect started", 0);
		ListStore.updateListDetails(listDetails, ShopperApp.getContext());
	}
	
	public static void updateListItemsSortDirect(ListObj list)
	{
		Logger.log("updateListItemsSortDirect started", 0);
		boolean listFound = false;
		if(getLists() != null)
		{

			synchronized(getLists())
			{
				//Update list dal
				ListObj listObj = getListByID(list.getID());
				if(listObj != null)
				{
					listObj.refreshFromOtherObject(list);
					listFound = true;
				}
			}
			if(listFound)
			{
				DB2Dal.notifyAllListeners();
			}
		}
		//Update ListItems Sort in the list store
		ListStore.updateListItemsSort(list,ShopperApp.getContext());
	}
	
	/**
	 * Not thread safe. Should be synched
	 * @param item
	 * @param oldName
	 */
	public static void updateListItemDirect(ListItemObj item, String oldName)
	{
		Logger.log("updateListItemDirect started", 0);
		ListObj tempList = getListByID(item.getListID());
		ListStore.updateListItem(item, DataBaseHelper.safeSQLString(oldName), tempList.getStore().getId(), ShopperApp.getContext());
	}

	public static void removeListItems(ListObj list, Vector <ListItemObj> items)
	{
		Logger.log("removeListItems started", 0);
		Vector <ItemTransaction> deletedItemsForRevokedLists = new Vector <ItemTransaction>();
		
		synchronized (items)
		{
			for (int i=0; i<items.size(); i++)
			{
				try
				{
					ListItemObj absItem = getListItemByName(items.elementAt(i).listID, items.elementAt(i).getName());				
					if (absItem!=null)
					{
						
						ItemTransaction it = absItem.ToItemTransaction();
						it.setTransactionTypeDelete();
						deletedItemsForRevokedLists.add(it);
						// True avoids queuing each delete twice, because the whole batch is queued
						// once after the loop.
						deleteListItemDirect(absItem, true);
					}
				}
				catch (Exception ex)
				{
					Logger.log("DB2Dal.removeListItems() error " + ex.getMessage(), 1);
				}
			}	
		}

		notifyAllItemsListeners();
		addToChangedItems(list, deletedItemsForRevokedLists);
	}
	
	/**
	 * Items are looked up in the list with localListID, not by each item's own list id. An item
	 * that fails is logged and skipped.
	 */
	public static void removeListItems(ListObj list, Vector <ListItemObj> items, long localListID)
	{
		Logger.log("removeListItems started", 0);
		Vector <ItemTransaction> deletedItemsForRevokedLists = new Vector <ItemTransaction>();
		
		synchronized (items)
		{
			for (int i=0; i<items.size(); i++)
			{
				try
				{
					ListItemObj absItem = getListItemByName(localListID, items.elementAt(i).getName());
					absItem.setListID(localListID);
					if (absItem==null)
						continue;
					
					ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(absItem.getProductCatalogID());
					TempItemDetailsStore tempItemDetailsStore = TempItemDetailsStore.getInstance();
					// Item details are kept with quantity DEFAULT_QUANTITY_VALUE before the item
					// is deleted.
					tempItemDetailsStore.preserveItemDetails(catalogItem, absItem, DEFAULT_QUANTITY_VALUE, false, false);

					ItemTransaction it = absItem.ToItemTransaction();
					it.setTransactionTypeDelete();
					deletedItemsForRevokedLists.add(it);
					deleteListItemDirect(absItem, true);
				}
				catch (Exception ex)
				{
					Logger.log("DB2Dal.removeListItems() error " + ex.getMessage(), 1);
				}
			}	
		}

		notifyAllItemsListeners();
		addToChangedItems(list, deletedItemsForRevokedLists);
	}

	/**
	 * Check list item, and put into the list
	 * @param listItem
	 * @param oldName
	 */
	public static void checkListItem(ListItemObj listItem, String oldName)
	{
		Logger.log("checkListItem started", 0);
		ListObj list = getListByID(listItem.getListID());
		if(list != null)
		{
			ItemTransaction iTrans = listItem.ToItemTransaction(); 
			iTrans.setTransactionTypeChecked();
			notifyAllItemsListeners();
			addToChangedItems(list, iTrans);
			
			ShopLocalStore store = list.getStore() != null ? list.getStore() : ShopDal.getDefaultShopWithCreation();
			ListStore.updateListItem(listItem, DataBaseHelper.safeSQLString(oldName), store.getId(), ShopperApp.getContext());
		}
	}
	
	/**
	 * Only when updateRemote is false does the item join the cached list and an add get queued.
	 * Otherwise only the store row is written. Store id 1 is used when the list has no store.
	 */
	public static void insertListItemDirect(ListItemObj listItem, boolean updateRemote)
	{
		Logger.log("insertListItemDirect started", 0);
		ListObj list = getListByID(listItem.getListID());
		if (list == null)
			return;
		//Save changes

		if (!updateRemote)
		{
			ItemTransaction transaction = listItem.ToItemTransaction();
			transaction.setTransactionTypeAdd();
			list.listItems.add(listItem);
			addToChangedItems(list, transaction);
		}
		
		ShopLocalStore store = list.getStore();
		ListStore.insertListItem(listItem, store!=null?store.getId():1L, ShopperApp.getContext());
	}
	
	/**
	 * Does not call cacheAllTransactions, so the transaction object must already exist. Clears the
	 * queue, sets every remote id to 0 (the value of NOT_EXISTS_REMOTE_LIST_ID) and queues each
	 * list as an insert.
	 */
	public static void updateAllListAsNewLists()
	{
		Logger.log("prepareAllListAsTransactions started", 0);
		
		synchronized (getLists())
		{
			transactionUpdate.deleteAllTransactions();
			
			for (int i = 0; i < getLists().size(); i++)
			{
				getLists().elementAt(i).setRemoteListID(0);
				ListStore.updateList(getLists().elementAt(i), ShopperApp.getContext());
				transactionUpdate.addToChangedLists(getLists().elementAt(i).ToListInsert());
			}
		}
	}
	
	//deletes all lists & sync info
	public static void deleteAll()
	{
		Logger.log("deleteAll started", 0);
		TransactionStore2.deleteAll(ShopperApp.getContext());
		ListStore.deleteAll(ShopperApp.getContext());
		listOfLists = null;
		transactionUpdate = null;
		setCurrentList(null);
		SettingsDal.setCurrentListID(-999999999L);
	}
	
	public static void setDefaultStoreToList(long listID)
	{
		ShopLocalStore defaultStore = ShopDal.getDefaultShopWithCreation();
		if (defaultStore == null)
			return;
		
		setStoreToList(listID, defaultStore.getId());
	}
	
	/**
	 * Does nothing when the list is not cached or the shop is unknown. Otherwise the cached list
	 * is updated before the store row.
	 */
	public static void setStoreToList(long listID, long storeID)
	{
		Logger.log("setStoreToList started", 0);
		ListObj list = getListByID(listID);
		if (list == null)
			return;
		ShopLocalStore shop = ShopDal.getShopByID(storeID);
		if (shop == null)
			return;
		list.setStore(shop);
		setStoreToListDirect(listID, storeID);
	}
	
	public static void setStoreToListDirect(long listID, long storeID)
	{
		Logger.log("setStoreToListDirect started", 0);
		ListStore.setStoreToList(listID, storeID, ShopperApp.getContext());
	}
	
	public static StoreItemPrice findStoreItemPrice(long shopId, long productCatalogID)
	{
		Logger.log("findStoreItemPrice started", 0);
		StoreItemPrice res = null;
		res = ShopItemPriceStore.getItemPriceByStoreAndProdCatalogID(shopId, productCatalogID, ShopperApp.getContext());
		return res;
	}
	
	/**
	 * Returns the latest sync time among cached lists, null when no lists are cached. An empty
	 * list of lists also gives null.
	 */
	public static Date getLastListSyncDate()
	{
		Date lastSyncDate = null;
		Vector<ListObj> listObjs = new Vector <ListObj>();
		listObjs = getLists();
		if (listObjs == null)
			return null;
		
		if (listObjs.size() != 0)
		{
			ListObj ListObj = listObjs.elementAt(0);
			synchronized (listObjs)
			{
				for (int i = 0; i < listObjs.size(); i++)
				{
					ListObj listItem1 = listObjs.elementAt(i);
					if (listItem1.getLastSyncDate() > ListObj.getLastSyncDate())
					{
						ListObj = listItem1;
					}
				}
			}
			
			long lastSynchDateMilli = ListObj.getLastSyncDate();
			lastSyncDate = new Date(lastSynchDateMilli);
		}
		
		return lastSyncDate;
	}
	
	/**
	 * Only items whose catalog entry has a non-empty UPC are updated, and one batch is queued per
	 * list.
	 */
	public static void updateAllBarcodes()
	{
		ProductCatalogItem productCatalogItem;
		ItemTransaction tempItem ;
		
		Vector <ListObj> listObjs = getLists();
		Logger.log("updateAllBarcodes started, numebr of lists = " + listObjs.size(), 0);

		for (ListObj listObj : listObjs)
		{
			Vector <ListItemObj> listItems = listObj.getListItems();
			Vector <ItemTransaction> trans = new Vector <ItemTransaction>();
	
			for (ListItemObj itemObj : listItems)
			{
				productCatalogItem = ProductCatalogDal.findItemByItemName(itemObj.getName());
				if (productCatalogItem != null  && productCatalogItem.getUpc().length() > 0)
				{
					itemObj.setUPC(productCatalogItem.getUpc());
					tempItem = itemObj.ToItemTransaction();
					tempItem.setTransactionTypeOtherItemsAttribute();
					trans.addElement(tempItem);
				}
			}
			
			Logger.log("updateAllBarcodes started, number of transactions = " + trans.size(), 0);
			if (trans.size() > 0)
				addToChangedItems(listObj, trans);			
		}
	}

	/**
	 * Reads the field directly, so the lists must already be cached.
	 */
	public static void deleteItemFromAllLists(String name)
	{
		for (ListObj list : listOfLists)
		{
			if (list != null)
				deleteItemInList(name, list.getID());
		}
	}
	
	/**
	 * Copies each item with its unit of measure cleared. The limit check is skipped, and the new
	 * lists join the cache at once.
	 */
	public static void transferLists(Vector<ListObj> list)
	{
		for (ListObj aList : list)
		{
			ListObj newList = insertNewListDirectAndRefreshCache(aList.getName());
			newList.setItemsSortOrder(aList.getItemsSortOrder());
			for (ListItemObj anItem : (Vector<ListItemObj>) aList.getListItems())
			{
				ListItemObj newItem = new ListItemObj();
				newItem.setName(anItem.getName());
				newItem.setChecked(anItem.getChecked());
				newItem.setNote(anItem.getNote());
				newItem.setUPC(anItem.getUPC());
				newItem.setBrandName(anItem.getBrandName());
				newItem.setQuantity(anItem.getQuantity());
				newItem.setListID(newList.getID());
				newItem.setUnitOfMeasure("");
				newItem.setProductCatalogID(anItem.getProductCatalogID());
				newItem.setCouponExpiration(anItem.getCouponExpiration());
				newItem.setCouponID(anItem.getCouponID());
				newItem.setCouponSourceID(anItem.getCouponSourceID());
				newItem.setCouponType(anItem.getCouponType());
				newItem.setCouponValue(anItem.getCouponValue());
				newItem.setAbsoluteItemUserOrder(anItem.getAbsoluteItemUserOrder());
				
				try
				{
					insertListItem(newItem, true);
				} catch (NonGoldException e)
				{
					// TODO Re-think how to handle NonGoldException
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getNextItemName(ListItemObj item)
	{
		return "";
	}
	
	public static String getNextListName(ListObj oldListObj)
	{
		return "";
	}
}
