/*
 * Lets the user pick a stored list and reports its id to the caller. The id goes back as an
 * activity result and, when the intent carried an action string in the BROADCAST_HASH extra, also
 * as a broadcast with that action. Lists come from DB2Dal.getLists(), are filtered by searchWord
 * against list and item names when it is non-empty, then sorted by the option saved in default
 * shared preferences. MyListAdapter reads the lists field directly. currentState decides which row
 * controls show and whether taps select. If nothing was broadcast by onDestroy, a bare broadcast
 * on the same action is sent then, so a waiting receiver hears once either way.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class ListSelectionScreen extends DontSleepManagerListActivity 
{
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null when no
	 * screen is alive.
	 */
	public static ListSelectionScreen instance = null;
	public static String BROADCAST_HASH	= "broadcast_hash";
	public static String SELECTED_LIST_ID	= "selected_list_id";
	public static final int closeScreenValue			= 100;
	public static final int refreshValue				= 99;
	
	/**
	 * Screen modes: STATE_NORMAL and STATE_DELETE let a tap select a list, while STATE_EDIT
	 * ignores taps and shows reorder arrows in place of the item count.
	 */
	private final int STATE_NORMAL						= 0;
	private final int STATE_EDIT						= 1;
	private final int STATE_DELETE						= 2;
	private MyListAdapter listAdapter					= null;
	private int currentState							= STATE_NORMAL;
	/**
	 * Replaced, not mutated, on each refresh. The adapter reads this field on every call, so a
	 * notifyDataSetChanged is enough to show the new list.
	 */
	private Vector<ListObj> lists						= new Vector<ListObj>();
	/**
	 * 0 sorts by name, 1 by last modified with newest first, 2 by creation with oldest first, and
	 * 3 by the user's order. Any other value leaves the database order.
	 */
	private int sortOption;
	
	protected String searchWord							= "";
	protected String newListName;
	/**
	 * Null unless the caller passed BROADCAST_HASH. When set, it is the action of both broadcasts
	 * this screen can send.
	 */
	private String broadcastHash						= null;
	/**
	 * Ensures at most one broadcast: set by setListToFinishWithResult, checked and set by
	 * onDestroy.
	 */
	private boolean isBroadcastSent						= false;
    
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.list_selection_screen);

		Bundle extras			= getIntent().getExtras();
		if (extras != null) 	
		{
			broadcastHash		= extras.getString(BROADCAST_HASH);
		}
		
		setAllListeners();
		
		// Lists are loaded before the adapter is attached, so the first getCount already sees
		// them.
		refreshDataSource();
		setDataSource();
		
		// Starts in the normal layout, where only the back button is visible.
		showBottomMenu(false);
		
		instance = this;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Restores the list view's saved state, such as scroll position, when getListStatus
		// returns one.
		Parcelable listState	= getListStatus();
		if (listState != null)
			getListView().onRestoreInstanceState(listState);
	}
		
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		// Leaving without a selection still broadcasts the action, with no SELECTED_LIST_ID extra,
		// so a receiver can tell the screen closed.
		if (!isBroadcastSent && broadcastHash != null) 
		{
			isBroadcastSent				= true;
			Intent broadcastIntent		= new Intent();
			broadcastIntent.setAction(broadcastHash);
			sendBroadcast(broadcastIntent);
		}
		super.onDestroy();
		
		instance = null;
	}

	public static ListSelectionScreen getInstance()
	{
		return instance;
	}
	
	private void setAllListeners()
	{
		ListView listView	= getListView();
		
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new OnItemClickListener());		
		
		ImageButton menuButton		= (ImageButton) findViewById(R.id.MenuButton);
        menuButton.setOnClickListener(cancelListener);
        
        ImageButton backButton		= (ImageButton) findViewById(R.id.BackButton);
        backButton.setOnClickListener(cancelListener);
        
        ImageButton doneButton		= (ImageButton) findViewById(R.id.DoneButton);
        doneButton.setOnClickListener(cancelListener);
	}
	
	private void readSortOption() 
	{
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The option is stored as a string and defaults to "1", which is last-modified order. A
		// non-numeric stored value makes parseInt throw NumberFormatException.
		sortOption 							= Integer.parseInt(sharedPreferences.getString("sortListsOption", Integer.toString(1)));
	}

	private void refreshDataSource()
	{
		// Reloaded from the database on each call. Filtering runs before sorting, so sorting works
		// on the smaller vector.
		lists				= DB2Dal.getLists();
		if (!searchWord.equals("")) 
		{
			lists			= filterLists();
		}
		
		readSortOption();
		switch (sortOption) 
		{
			case 0:
	      		Collections.sort(lists, new AlphaComparator());
	       		break;
			case 1:
				Collections.sort(lists, new LastModifiedComparator());
     	       break;
			case 2:
				Collections.sort(lists, new CreatedComparator());
			    break;
			case 3:
				Collections.sort(lists, new AbsoluteOrderComparator());
			    break;
		}
	}
	
	/**
	 * A list is kept if its own name matches, or else if any of its ListItemObj entries matches.
	 * The break stops at the first matching item so a list is added only once. Entries of other
	 * types are skipped. Returns null when lists is null.
	 */
	protected Vector<ListObj> filterLists()
	{
		if (lists == null)
			return null;
		
		Vector<ListObj> filteredLists	= new Vector<ListObj>();
		
		for (ListObj list : lists) 
		{
			if (filterByName(list.getName(), searchWord))
				filteredLists.add(list);
			else
			{
				if (list.getListItems() != null)
				{
					Iterator itr	= list.getListItems().iterator();
					while (itr.hasNext())
					{
						Object o	= itr.next();
						if (o instanceof ListItemObj)
						{
							if (filterByName(((ListItemObj)o).getName(), searchWord))
							{
								filteredLists.add(list);
								break;
							}
						}
					}
				}
			}
		}
		
		return filteredLists;
	}

	/**
	 * Case-insensitive match. name and filter must be non-null, since both are lowercased. For
	 * "Weekly Groceries" and "gro", the full name fails startsWith but the word "groceries"
	 * matches. For "cer", only the contains check succeeds. Because contains covers both earlier
	 * checks, they only let a match return sooner.
	 */
	protected boolean filterByName(String name, String filter) 
	{
		String aFilter	= filter.toLowerCase();
		String aName	= name.toLowerCase();
		
		if (aName.startsWith(aFilter))
			return true;

		String nameParts[] = aName.split(" ");
		for (int j = 0; j < nameParts.length; j++) 
		{
			if (nameParts[j].startsWith(aFilter))
				return true;
		}
		
		if (aName.contains(aFilter))
			return true;

		return false;
	}

	View.OnClickListener backListener	= new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	/**
	 * Attached to the menu, back and done buttons. In normal state it closes the screen; in any
	 * other state it returns to normal instead.
	 */
	View.OnClickListener cancelListener	= new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			if (currentState == STATE_NORMAL)
				finish();
			else
				showNormalState();
		}
	};
	
	/**
	 * Rebinding through notifyDataSetChanged is what hides the per-row checkboxes and arrows
	 * again.
	 */
	private void showNormalState() 
	{
		currentState				= STATE_NORMAL;
		showBottomMenu(false);
		listAdapter.notifyDataSetChanged();
	}
	
	private void setDataSource()
	{
		listAdapter					= new MyListAdapter(this, R.layout.list_simple_row);
		setListAdapter(listAdapter);
		registerForContextMenu(getListView());
	}
	
	/**
	 * Edit mode shows only Done; otherwise only Back is shown. Add and Menu are hidden in both
	 * cases.
	 */
	private void showBottomMenu(boolean isEdit) 
	{
		if (isEdit)
		{
			((ImageButton)findViewById(R.id.MenuButton)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.BackButton)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.AddButton)).setVisibility(View.GONE);
			
			((ImageButton)findViewById(R.id.DoneButton)).setVisibility(View.VISIBLE);
		}
		else 
		{
			((ImageButton)findViewById(R.id.DoneButton)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.AddButton)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.MenuButton)).setVisibility(View.GONE);
			
			((ImageButton)findViewById(R.id.BackButton)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The same intent carries SELECTED_LIST_ID both as the broadcast and as the activity result.
	 * Setting isBroadcastSent keeps onDestroy from sending a second, bare broadcast. If anything
	 * throws, the error is logged and the screen stays open.
	 */
	private void setListToFinishWithResult(long listId) 
	{

	    try 
	    {
			Intent intent					= new Intent();
			intent.putExtra(SELECTED_LIST_ID, listId);
	        if (broadcastHash != null) 
	        {
				intent.setAction(broadcastHash);
				sendBroadcast(intent);
				isBroadcastSent				= true;
	        }
	        setResult(RESULT_OK, intent);
	        finish();
		} 
	    catch (Exception ex) 
		{
			Logger.log("ListScreen.setListToFinishWithResult() error " + ex.getMessage(), 1);
		}
	}
	
	/**
	 * Orders by name ignoring case. A null list or name compares as equal, and since
	 * Collections.sort is stable, such entries keep their relative order.
	 */
	private class AlphaComparator implements Comparator<ListObj>
	{
		@Override
		public int compare(ListObj object1, ListObj object2)
		{
			if (object1 != null && object2 != null)
			{
				if ((object1.getName() != null) && (object2.getName() != null) )
				{
					return object1.getName().compareToIgnoreCase(object2.getName());
				}
			}
			
			return 0;
		}
	}
	
	private class LastModifiedComparator implements Comparator<ListObj> 
	{
		@Override
		public int compare(ListObj object1, ListObj object2)
		{
			if (object1 != null && object2 != null)
			{
				// The arguments are swapped to sort newest first. With times 100 and 200,
				// compare(a=100, b=200) returns 200 compared with 100, which is positive, so a
				// goes after b.
				return Long.valueOf(object2.getAdaptiveLastModified()).compareTo(Long.valueOf(object1.getAdaptiveLastModified()));
			}

			return 0;
		}
	}
	
	private class CreatedComparator implements Comparator<ListObj> 
	{
		@Override
		public int compare(ListObj object1, ListObj object2)
		{
			if (object1 != null && object2 != null)
			{
				// Ascending by creation time, so the oldest list comes first.
				return Long.valueOf(object1.getDateCreated()).compareTo(Long.valueOf(object2.getDateCreated()));
			}
			
			return 0;
		}
	}

	private class AbsoluteOrderComparator implements Comparator<ListObj> 
	{
		@Override
		public int compare(ListObj object1, ListObj object2)
		{
			if (object1 != null && object2 != null)
			{
				// Ascending by the stored user order value.
				return new Integer(object1.getAbsoluteListUserOrder()).compareTo(object2.getAbsoluteListUserOrder());
			}
			
			return 0;
		}
	}

	private class OnItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// Taps select a list in both normal and delete states; only edit mode ignores them.
			if (currentState != STATE_EDIT)
			{
				ListObj selectedList	= listAdapter.getItem(position);
				if (selectedList != null) 
				{
					setListToFinishWithResult(selectedList.getID());
				}
			}
		}
	}
		
	/**
	 * Reads the activity's lists field on every call instead of holding its own copy.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public MyListAdapter(Context context, int textViewResourceId) 
		{
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v	= convertView;
			if (convertView == null)
			{
				v = inflater.inflate(R.layout.list_simple_row, null);
			}
			
			CheckBox box				= (CheckBox)v.findViewById(R.id.listchecked);
			ImageView sharedImage		= (ImageView) v.findViewById(R.id.ListStateImage);
			TextView countView			= (TextView) v.findViewById(R.id.itemsCount);
			ImageButton upButton		= (ImageButton) v.findViewById(R.id.ListUpImage);
			ImageButton downButton		= (ImageButton) v.findViewById(R.id.ListDownImage);
			// Each state sets all three controls plus the count, so a recycled row never keeps
			// another state's visibility.
			if (currentState == STATE_NORMAL)
			{
				box.setVisibility(View.GONE);
				upButton.setVisibility(View.GONE);
				downButton.setVisibility(View.GONE);
				
				countView.setVisibility(View.VISIBLE);
			}
			else if (currentState == STATE_DELETE)
			{
				box.setVisibility(View.VISIBLE);
				upButton.setVisibility(View.GONE);
				downButton.setVisibility(View.GONE);
				
				countView.setVisibility(View.VISIBLE);
			}
			else if (currentState == STATE_EDIT)
			{
				box.setVisibility(View.GONE);
				upButton.setVisibility(View.VISIBLE);
				downButton.setVisibility(View.VISIBLE);
				
				countView.setVisibility(View.GONE);
			}
			ListObj list				= getItem(position);
			
			if (list != null) 
			{
				TextView nameTxt		= (TextView) v.findViewById(R.id.name);
				nameTxt.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				nameTxt.setText(list.getName());
				
				TextView storeName		= (TextView) v.findViewById(R.id.StoreName);
				storeName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				ShopLocalStore localStore	= list.getStore();
				
				// The store line is hidden for lists with no store or the default store, unless
				// the shared state is 4. In that case it always shows, and its text is set from
				// the owner name further down.
				if ((localStore == null  || localStore.isDefaultStore()) && list.getSharedState() != 4)
				{
					storeName.setVisibility(View.GONE);
				}
				else
				{
					storeName.setVisibility(View.VISIBLE);
				
					if (list.getSharedState() == 4)
					{
						// text is set below from the owner name
					}
					else
					{
						String retailerName	= localStore.getRetailerName();
						// The retailer name is preferred, and the store name is used when it is
						// null or empty.
						if (retailerName == null || retailerName.equals("") || retailerName.length() == 0)
							storeName.setText(localStore.getStoreName());
						else
							storeName.setText(retailerName);
					}
				}
				
				countView.setText(String.valueOf(list.getUncheckedCnt()));
				countView.setTextColor(getResources().getColor(R.color.quantityColor));
				
				// The icon depends on the shared state: 2 gives list_owned, 4 gives list_shared
				// plus the owner line, and any other value gives list_empty.
				if (list.getSharedState() == 2) 
				{
					sharedImage.setImageDrawable(getResources().getDrawable(R.drawable.list_owned));
				}
				else 
				{
					if (list.getSharedState() == 4)
					{
						sharedImage.setImageDrawable(getResources().getDrawable(R.drawable.list_shared));
						
						storeName.setText(getResources().getString(R.string.fromOwner) + " " + list.getOwnerName());
					}
					else
						sharedImage.setImageDrawable(getResources().getDrawable(R.drawable.list_empty));
				}
				sharedImage.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			
			return v;
		}
		
		@Override
		public int getCount() 
		{
			// Returns 0 while lists is null, so the list view shows no rows instead of failing.
			int count						= 0;
			try 
			{
				if (lists != null)
					count					= lists.size();
			} catch (Exception ex) 
			{
				count						= 0;
			}
			
			return count;
		}
		
		@Override
		public ListObj getItem(int position) 
		{
			// An out-of-range position makes elementAt throw, which yields null, so getView and
			// the click listener check for null.
			ListObj item					= null;
			try 
			{
				item						= lists.elementAt(position);
			}
			catch (Exception ex) 
			{
				item						= null;
			}
			return item;
		}
		
		@Override
		public boolean areAllItemsEnabled() 
		{
			return true;
		}
		
		@Override
		public long getItemId(int position) 
		{
			// The row id is only the position; selection reports ListObj.getID() instead.
			return position;
		}
	}
}
