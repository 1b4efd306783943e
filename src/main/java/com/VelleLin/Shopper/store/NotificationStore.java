/*
 * Holds named lists of notification message strings in a process-wide map that is loaded lazily
 * from a private serialized file and rewritten in full after each change. getNotifications is the
 * single way into the cache, and its first call deserializes the file or starts an empty map if
 * the file is missing or unreadable. The add, set and remove methods change the cached map and
 * then call saveNotifications. Save failures are only logged, so the in-memory state can differ
 * from the file.
 */
package com.VelleLin.Shopper.store;

import android.content.Context;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationStore {
	private static final String ShopperNotificationList = "ShopperNotificationList.dat";
	

	public static ArrayList<String> getNotificationsMessages(Context context, String list) 
	{
		// Returns the cached list itself, or null when no list has this name.
		return getNotifications(context).get(list);
	}
	
	public static boolean hasNewNotificationsMessages(Context context, String list) 
	{
		ArrayList<String> curNotificationList = getNotifications(context).get(list);
		return curNotificationList!=null && curNotificationList.size()>0;
	}
	
	
	public static void addNotificationsMessage(Context ctx, String message, String list) 
	{
		ArrayList<String> curNotificationList = getNotifications(ctx).get(list);
		if(curNotificationList==null)
			curNotificationList = new ArrayList<String>();
		// Inserting at index 0 keeps the newest message first.
		curNotificationList.add(0,message);
		getNotifications(ctx).put(list,curNotificationList);
		saveNotifications(ctx);
	}

	public static void setNotificationsMessage(Context ctx, String list, ArrayList<String> snapshot) 
	{
		// The given list is stored by reference, so later changes the caller makes to it show in
		// the cache and are written with the next save.
		getNotifications(ctx).put(list,snapshot);
		saveNotifications(ctx);
	}
	
	public static HashMap<String, ArrayList<String>> getNotifications(Context context)
	{
		if (listOfNotifications ==null)
			loadNotifications(context);

		return listOfNotifications;
	}
	
	
	public static void removeNotificationsMessage(Context context, String note) 
	{
		// Removes the whole entry whose key equals the argument, together with its list.
		getNotifications(context).remove(note);
		saveNotifications(context);
	}
	
	private static HashMap<String, ArrayList<String>> listOfNotifications = null;
	
	/*
	 *  
	 *  *******  Private methods: loading and saving the file
	 */
	private static void loadNotifications(Context context)
	{
		boolean loaded=false;
		try
		{
			File file=context.getFileStreamPath(ShopperNotificationList);
		    if (file.exists())
		    {
				FileInputStream fis = context.openFileInput(ShopperNotificationList);
				try
				{
					ObjectInputStream in = new ObjectInputStream(fis);
					listOfNotifications = (HashMap<String, ArrayList<String>>) in.readObject();
					in.close();
					loaded=true;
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
			Logger.log(String.format("%s.loadUserActions() FileNotFound error: %s", "", e.getMessage()),1);
		}
		catch (IOException i)
		{
			i.printStackTrace();
			Logger.log(String.format("%s.loadUserActions() IO error: %s", "", i.getMessage()),1);
		}
		catch (ClassNotFoundException c)
		{
			c.printStackTrace();
			Logger.log(String.format("%s.loadUserActions() ClassNotFound error: %s", "", c.getMessage()),1);
		}
		catch (Exception e)
		{
			Logger.log(String.format("%s.loadUserActions() error: %s", "", e.getMessage()),1);
		}
		finally
		{
			// A missing file or any failure while reading leaves an empty map in place of the
			// cache.
			if(!loaded)
				listOfNotifications = new HashMap<String, ArrayList<String>>();
		}
	}	
	
	
    private static void saveNotifications(Context context) 
    {
    	try
    	{
	    	// MODE_PRIVATE replaces the file, so each save writes the complete map.
	    	FileOutputStream fos = context.openFileOutput(ShopperNotificationList, Context.MODE_PRIVATE);
	    	try
	    	{
	    		ObjectOutputStream oos = new ObjectOutputStream(fos);
	    		oos.writeObject(listOfNotifications); 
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
			Logger.log(String.format("%s.saveUserActions() FileNotFound error: %s", "", e.getMessage()),1);
		}
		catch (IOException i)
		{
			i.printStackTrace();
			Logger.log(String.format("%s.saveUserActions() IO error: %s", "", i.getMessage()),1);
		}
		catch (Exception e)
		{
			Logger.log(String.format("%s.saveUserActions() error: %s", "", e.getMessage()),1);
		}

    }
}
