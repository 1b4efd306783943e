package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Vector;

/**
 * The list view of ListItemsScreen. It keeps the rows it currently shows in listOfObjects, so
 * the screen can save their order as the user order of the items.
 */
public class DynamicListItemsView extends ListView
{
	/**
	 * The rows last handed to setListOfObjects, in the order they are shown.
	 */
	public static Vector listOfObjects = new Vector();

	public DynamicListItemsView(Context context)
	{
		super(context);
	}

	public DynamicListItemsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DynamicListItemsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the rows shown by the list. The vector is kept, not copied, so later changes to it
	 * are seen here too.
	 */
	public void setListOfObjects(Vector rows)
	{
		listOfObjects = rows;
		// The screen hands new rows on resume; the list shows them (and leaves its empty view).
		if (getAdapter() instanceof android.widget.BaseAdapter)
		{
			((android.widget.BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
