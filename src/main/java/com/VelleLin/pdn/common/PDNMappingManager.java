/*
 * Keeps a list of user edits to the category, brand or name of recognized objects, and saves the
 * whole list to a private app file after every change. initialize must run first: it loads the
 * saved list or starts an empty one, and before that the list is null and both lookup methods
 * would fail. addObjectMapping and getObjectMapped use the same matching rule, by object ID or by
 * local token when the ID is zero, so both find the same record.
 */
package com.VelleLin.pdn.common;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNMappingObject;
import com.VelleLin.pdn.beans.PDNSlyceObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This class will manage categories, brands and name of objects that were recently touched.
 * 
 */
public class PDNMappingManager 
{
	protected final static String 				BACKUP_FILENAME 			= "pdn_mapping.ser";
	private static PDNMappingManager 			instance 					= null;
	private Context 							context						= null;
	/**
	 * Null until initialize runs; loadMapping leaves it non-null on every path.
	 */
	private ArrayList<PDNMappingObject>			listOfObjects; 
	
	/**
	 * Returns the singleton instance.
	 */
	public static PDNMappingManager getInstance()
	{
		if (instance == null)
		{
			instance = new PDNMappingManager();
		}
		
		return instance;
	}
	
	private PDNMappingManager()
	{
	}
	
	/**
	 * Initializes the object
	 * 
	 * @param ctx	Context
	 */
	public void initialize(Context ctx)
	{
		// Kept for the file writes in storeLocally, so this context must stay usable for as long
		// as mappings are added.
		context = ctx;
		
		loadMapping();
	}
	
	/**
	 * Adds a PDNSlyceObject mapping.
	 * 
	 * @param objectToBeMapped		PDNSlyceObject
	 * @param itemType				Which mapped value changed.
	 */
	public void addObjectMapping(PDNSlyceObject objectToBeMapped, PDNSlyceObject.ItemTypeChange itemType)
	{
		boolean objectAlreadyExists = false;
		
		// An ID of zero makes the local token the key. For example, an object with ID 0 and token
		// "abc" updates the record whose stored token equals "abc".
		if (objectToBeMapped.getObjectID() == 0)
		{
			for (PDNMappingObject objMapped : listOfObjects)
			{
				if (objMapped.getObjectLocalToken().equals(objectToBeMapped.getLocalToken()))
				{
					objectAlreadyExists = true;
					
					switch (itemType) 
					{
						case ItemTypeChangeCategory:
							objMapped.setUserMappedCategories(objectToBeMapped.getMappedCategory());
							break;
						case ItemTypeChangeBrand:
							objMapped.setUserMappedBrand(objectToBeMapped.getMappedBrandName());
							break;
						case ItemTypeChangeName:
							objMapped.setUserMappedName(objectToBeMapped.getMappedName());
							break;
						default:
							break;
					}
					// Stops at the first match. Only the field named by itemType changes, and the
					// record's other user values are kept.
					break;
				}
			}
		}
		else
		{
			for (PDNMappingObject objMapped : listOfObjects)
			{
				if (objMapped.getSlyceObjectId() == objectToBeMapped.getObjectID())
				{
					objectAlreadyExists = true;
					
					switch (itemType) 
					{
						case ItemTypeChangeCategory:
							objMapped.setUserMappedCategories(objectToBeMapped.getMappedCategory());
							break;
						case ItemTypeChangeBrand:
							objMapped.setUserMappedBrand(objectToBeMapped.getMappedBrandName());
							break;
						case ItemTypeChangeName:
							objMapped.setUserMappedName(objectToBeMapped.getMappedName());
							break;
						default:
							break;
					}
					break;
				}
			}
		}
		
		// A new record copies the ID, name and token so that either lookup path can find it later,
		// then sets only the one changed field.
		if (!objectAlreadyExists)
		{
			PDNMappingObject objectMapped = new PDNMappingObject();
			objectMapped.setSlyceObjectId(objectToBeMapped.getObjectID());
			objectMapped.setSlyceObjectName(objectToBeMapped.getName());
			objectMapped.setObjectLocalToken(objectToBeMapped.getLocalToken());
			
			switch (itemType) 
			{
				case ItemTypeChangeCategory:
					objectMapped.setUserMappedCategories(objectToBeMapped.getMappedCategory());
					break;
				case ItemTypeChangeBrand:
					objectMapped.setUserMappedBrand(objectToBeMapped.getMappedBrandName());
					break;
				case ItemTypeChangeName:
					objectMapped.setUserMappedName(objectToBeMapped.getMappedName());
					break;
				default:
					break;
			}
			
			listOfObjects.add(objectMapped);
		}
		
		// Writes the whole list to disk on every call, including calls that only update an
		// existing record.
		storeLocally();
	}
	
	/**
	 * Returns a mapped object. Returns null if the object was not found.
	 * 
	 * @param objectToBeMapped		PDNSlyceObject
	 */
	public PDNMappingObject getObjectMapped(PDNSlyceObject objectToBeMapped)
	{
		PDNMappingObject objToReturn = null;
		
		// Uses the same key rule as addObjectMapping. The record returned is the one held in the
		// list, so a caller's changes to it are saved at the next storeLocally.
		if (objectToBeMapped.getObjectID() == 0)
		{
			for (PDNMappingObject objMapped : listOfObjects)
			{
				if (objMapped.getObjectLocalToken().equals(objectToBeMapped.getLocalToken()))
				{
					objToReturn = objMapped;
					break;
				}
			}
		}
		else
		{
			for (PDNMappingObject objMapped : listOfObjects)
			{
				if (objMapped.getSlyceObjectId() == objectToBeMapped.getObjectID())
				{
					objToReturn = objMapped;
					break;
				}
			}
		}
		
		return objToReturn;
	}
	
	/******************
	 * MARK: Private functions
	 ******************/
	
	private void loadMapping()
	{
		try
		{
			File sessionFile = context.getFileStreamPath(BACKUP_FILENAME);
			
			// When there is no file yet, as on first run, the list starts empty instead of
			// counting as an error.
			if (sessionFile.exists())
			{
				FileInputStream fileIn = context.openFileInput(BACKUP_FILENAME);
				try
				{
					ObjectInputStream oisfile = new ObjectInputStream(fileIn);
					
					// The file must hold an ArrayList of PDNMappingObject as written by storeLocally.
					// If reading fails, listOfObjects keeps its previous value, or an empty list if it had none.
					listOfObjects = (ArrayList<PDNMappingObject>)oisfile.readObject();
					oisfile.close();
				}
				finally
				{
					fileIn.close();
				}
			}
			else
			{
				listOfObjects = new ArrayList<PDNMappingObject>();
			}
		}
		catch (FileNotFoundException fnfe)
		{
		    fnfe.printStackTrace();
		}		
		catch (IOException ioe)
		{
		    ioe.printStackTrace();
		}		
		catch (ClassNotFoundException cnfe)
		{
		    cnfe.printStackTrace();
		}		
		catch (Exception e)
		{
		}
		
		// This also covers a saved file whose stored list was null, so callers never see a null
		// list.
		if (listOfObjects == null)
		{
			listOfObjects = new ArrayList<PDNMappingObject>();
		}
	}
	
	private void storeLocally()
	{
	    try
	    {		
	    	// MODE_PRIVATE replaces the file's previous contents, so the file always holds only
	    	// the latest full list.
	    	FileOutputStream fileOut = context.openFileOutput(BACKUP_FILENAME, Context.MODE_PRIVATE);
	    	try
	    	{
	    		ObjectOutputStream oos = new ObjectOutputStream(fileOut);
	    		oos.writeObject(listOfObjects);
	    		oos.close();
	    	}
	    	finally
	    	{
	    		fileOut.close();
	    	}
	    }
	    catch (FileNotFoundException fnfe)
	    {
	        // Write failures are only printed. The in-memory list keeps the change, and the file
	        // receives it on the next successful write.
	        fnfe.printStackTrace();
	    }	    
	    catch (IOException ioe)
	    {
	        ioe.printStackTrace();
	    }	    
		catch (Exception e)
		{
		}
	}
}
