/*
 * Shows the saved entries from DB2Dal.getRecipes() that have a non-empty list URL, and hands the
 * tapped one back to the caller. Each row is filled from allRecipesCache, looked up by the hash
 * code of the entry's URL. On a miss, the row shows placeholders and starts a GetRecipeCache
 * background request. recipeCacheInvokeListener stores each result under its request id cast to
 * int, then posts refreshValue to hRefresh, which reloads the entries and notifies the adapter so
 * the rows rebind from the filled cache. A tap returns RESULT_OK with the entry and its cached
 * image URL, then finishes.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.webservice.GetRecipeCache;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.RecipeCache;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.imageLoader.ImageLoader;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class InviteFriendListOfRecipes extends DontSleepManagerListActivity 
{
	/**
	 * Message code that hRefresh acts on; messages with any other what value are ignored.
	 */
	public static final int refreshValue				= 93;
	
	private ListAdapter listAdapter						= null;
	/**
	 * Backing list of the ArrayAdapter, which keeps this reference, so refreshDataSource clears
	 * and refills this same instance rather than replacing it.
	 */
	Vector<ListObj> recipes;
	/**
	 * Written by recipeCacheInvokeListener and read by getView and the click listener. A result is
	 * found only when its request id, cast to int, equals the URL hash code that rows look up.
	 */
	protected Hashtable<Integer, RecipeCache> allRecipesCache	= new Hashtable<Integer, RecipeCache>();
	private ImageLoader mImageLoader;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_subscribers_screen);
        setLabelText();
        registerListeners();
        
        mImageLoader = new ImageLoader(this);
        // recipes must exist before refreshDataSource, which calls clear on it, and setDataSource
        // must come last so the adapter wraps the filled vector.
        allRecipesCache.clear();
        recipes	=  new Vector<ListObj>();
        refreshDataSource();
        setDataSource();
    }
    
    @Override
	protected void onStart() 
    {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_SEE_SUBSCRIBES_SCREEN");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    private void setLabelText()
    {
    	TextView header	= (TextView)findViewById(R.id.TopTextInfo);
    	header.setText(this.getResources().getString(R.string.savedRecipesString));
    }
    
    private void registerListeners() 
    {
		ListView listView	= getListView();
		
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new OnItemClickListener());
		
		ImageButton cancelButton	= (ImageButton) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
	}
    
    private void refreshDataSource() 
    {
    	recipes.clear();
    	Vector<ListObj> allRecipes = DB2Dal.getRecipes();
    	for (ListObj list : allRecipes)
    	{
    		if (list.getListURL() != null && list.getListURL().length() != 0)
    			recipes.add(list);
    	}
	}     
    
    private void setDataSource()
    {
    	// Guard for a missing vector; onCreate always creates one before this call.
    	if (recipes == null)
    		return;
    	
    	listAdapter	= new ListItemsAdapter(this, R.layout.my_recipe_row, recipes);
		setListAdapter(listAdapter);
		((ArrayAdapter)listAdapter).notifyDataSetChanged();
    }
    
    View.OnClickListener cancelListener	= new View.OnClickListener() 
    {	
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	private String ParseUrl(String sURL) throws  MalformedURLException
	{
		URL url = new URL(sURL);

		return url.getAuthority();
	}

    private class OnItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			ListObj item		= (ListObj)listAdapter.getItem(position);
			// A null URL falls back to the empty string so that hashCode can be called for the
			// cache lookup.
			String getDataURL	= "";
			if (item.getListURL() != null)
			{
				getDataURL = item.getListURL();
			}
			
			RecipeCache recipeCache = allRecipesCache.get(getDataURL.hashCode());
			
			// Stays empty when no image is cached, so the caller always receives an imageUrl
			// extra.
			String imageURL = "";
			if (recipeCache != null && recipeCache.getImageURL() != null && recipeCache.getImageURL().length() > 0)
			{
				imageURL = recipeCache.getImageURL();
			}
			
			Intent intent = new Intent();
			intent.putExtra("recipeToTry", item);
			intent.putExtra("imageUrl", imageURL);
			

	        setResult(RESULT_OK, intent);
	        finish();
			
			return;
		}
	}
	
	private class ListItemsAdapter extends ArrayAdapter<ListObj> 
	{

		private LayoutInflater inflater;

		public ListItemsAdapter(Context context, int textViewResourceId, List<ListObj> objects) 
		{
			super(context, textViewResourceId, objects);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v				= null;

			// Rows are recycled, so every field below is set or cleared on each bind to avoid
			// showing a previous row's data.
			if (convertView == null)
			{
				v = inflater.inflate(R.layout.my_recipe_row, null);
			}
			else
			{
				v = convertView;
			}

			try
			{
				ListObj list			= getItem(position);
				ImageView icon			= (ImageView)v.findViewById(com.parse.R.id.icon);
				TextView nameTxt		= (TextView)v.findViewById(R.id.recipe_name);
				TextView source			= (TextView)v.findViewById(R.id.source);
				TextView time			= (TextView)v.findViewById(com.parse.R.id.time);
				TextView cuisine		= (TextView)v.findViewById(R.id.cuisine);
				ImageView expander		= (ImageView)v.findViewById(R.id.ExpandView);
				ImageView disclosure	= (ImageView)v.findViewById(R.id.plus_sign);
				
				nameTxt.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				source.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				time.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				cuisine.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				
				ImageView sortUp = (ImageView)v.findViewById(R.id.ListUpImage);
				ImageView sortDown = (ImageView)v.findViewById(R.id.ListDownImage);
				// The shared row layout has sort arrows, an expander and a plus sign, none of
				// which this screen uses.
				sortUp.setVisibility(View.GONE);
				sortDown.setVisibility(View.GONE);
				
				expander.setVisibility(View.GONE);
				disclosure.setVisibility(View.GONE);
				
				nameTxt.setText(list.getName());
				
				String getDataURL	= "";
				if (list.getListURL() != null)
				{
					getDataURL = list.getListURL();
				}
				
				RecipeCache recipeCache = allRecipesCache.get(getDataURL.hashCode());
				
				if (recipeCache != null)
				{
					if (recipeCache.getCuisine() != null && recipeCache.getCuisine().length() > 0)
					{
						// The label and value go in as one spannable text. The whole line takes
						// recipeAfterLabelColor, then a span from 0 to the label's length recolors
						// just the label. For example, with an 8-character label, characters 0 to
						// 7 take recipeLabelColor.
						cuisine.setText(getResources().getString(R.string.cuisine) + " " + recipeCache.getCuisine(), TextView.BufferType.SPANNABLE);
						cuisine.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));
						Spannable	textToWorkWithS		= (Spannable)cuisine.getText();
						textToWorkWithS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0, getResources().getString(R.string.cuisine).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
					}
					else
						cuisine.setText("");
					
					if (recipeCache.getTotalTime() != null && recipeCache.getTotalTime().length() > 0)
					{
						time.setText(getResources().getString(R.string.time) + " " + recipeCache.getTotalTime(), TextView.BufferType.SPANNABLE);
						time.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));
						Spannable	textToWorkWithS		= (Spannable)time.getText();
						textToWorkWithS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0, getResources().getString(R.string.time).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 	
					}
					else
						time.setText("");
					
					
					// The source line shows only the authority of the recipe URL, taken from
					// ParseUrl.
					if (recipeCache.getRecipeUrl() != null && recipeCache.getRecipeUrl().length() > 0)
					{
						// ParseUrl can throw here; the source line is then cleared and the
						// rest of the row is still bound.
						try
						{
							source.setText(getResources().getString(R.string.source) + " " + ParseUrl(recipeCache.getRecipeUrl()), TextView.BufferType.SPANNABLE);
							source.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));
							Spannable	textToWorkWithS		= (Spannable)source.getText();
							textToWorkWithS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0, getResources().getString(R.string.source).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 	
						}
						catch (MalformedURLException e)
						{
							source.setText("");
						}
					}
					else
						source.setText("");
					
					// The remote image goes through mImageLoader; rows without an image URL get
					// the spork drawable.
					if (recipeCache.getImageURL() != null && recipeCache.getImageURL().length() > 0)
					{
						mImageLoader.DisplayImage(recipeCache.getImageURL(), icon, false);
					}
					else
					{
						icon.setImageDrawable(getResources().getDrawable(R.drawable.spork));
					}
				}
				else
				{
					// Cache miss: clear the text fields left by a recycled view and show the
					// placeholder until the request completes and hRefresh triggers a rebind.
					cuisine.setText("");
					time.setText("");
					source.setText("");
					icon.setImageDrawable(getResources().getDrawable(R.drawable.spork));
					
					if (getDataURL != null && getDataURL.length() > 0)
					{
						getRecipeCacheServiceCall(getDataURL);
					}
				}
			}
			catch (Exception ex)
			{
				Logger.log("ReminderScreen.getView " + ex.getMessage(), 1);
			}
			v.postInvalidate();
			return v;
		}
	}
    
	private void getRecipeCacheServiceCall(String url) 
	{
		GetRecipeCache getMergedRecipesService		= new GetRecipeCache(recipeCacheInvokeListener);

		// From API 11, execute runs tasks one after another, so executeOnExecutor with the thread
		// pool lets several row requests run in parallel. The arguments are the URL and the string
		// "url".
		if (Build.VERSION.SDK_INT >= 11)//HC+
		{
			getMergedRecipesService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				url, "url" });
		}
		else
		{
			getMergedRecipesService.execute(new String[] { url, "url" });
		}
	}
	
	/**
	 * Created when the activity is constructed, so messages are handled on that thread's looper,
	 * where touching the adapter is allowed.
	 */
	Handler hRefresh		= new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what == refreshValue)
			{
				try
				{
					// Reloads the entries from the database into the same vector, then notifies
					// the adapter so visible rows rebind and read the new cache entry.
					refreshDataSource();
					
					ArrayAdapter ad	= (ArrayAdapter) listAdapter;
					ad.notifyDataSetChanged();	
					
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};
	
	protected InvokeListener recipeCacheInvokeListener	= new InvokeListener() {
		
		@Override
		public void onCallSuccess(long requestId, Object result) 
		{
			// Only RecipeCache results are stored; a null or other result is dropped without a
			// refresh.
			if (result != null && (result instanceof RecipeCache))
			{
				RecipeCache cache = (RecipeCache)result;
				
				allRecipesCache.put((int)requestId, cache);
				
				hRefresh.sendEmptyMessage(refreshValue);
			}
			
		}
		
		// Cancellation and failure are ignored. The row keeps its placeholders, and its next bind
		// with no cache entry starts a new request.
		@Override
		public void onCancel() {
			
			
		}
		
		
		@Override
		public void onCallNotSuccess(long requestId, String status) {
			
			
		}
	};
}
