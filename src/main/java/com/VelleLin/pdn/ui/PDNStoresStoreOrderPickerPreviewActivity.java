/*
 * Shows a read-only list of aisle names handed in through an intent extra and lets the user either
 * accept that order or cancel. onCreate reads the serialized aisle object and keeps its list as
 * the adapter's data, then wires the two buttons and binds the adapter. Each row shows the aisle
 * name plus an icon looked up from that name. Accepting returns the same aisle object, unchanged,
 * under the output key with RESULT_OK. Cancelling finishes without setting a result.
 */
package com.VelleLin.pdn.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNStoresStoreAisle;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNImageUtilities;

import java.util.ArrayList;

public class PDNStoresStoreOrderPickerPreviewActivity extends ListActivity {

	private static final String TAG = "PDNStoresStoreOrderPickerPreviewActivity";
	
	/**
	 * Extras keys: the caller puts a serialized PDNStoresStoreAisle under the input key and reads
	 * it back under the output key from the result intent.
	 */
	public static final String INPUT_STORE_AISLES_PARAMETER = "input_store_aisles_parameter";
	public static final String OUTPUT_STORE_AISLES_PARAMETER = "output_store_aisles_parameter";
	
	/**
	 * Kept whole so it can be handed back on accept; stays null when no input extra was given.
	 */
	private PDNStoresStoreAisle storeAisles;
	/**
	 * Backing list for the adapter. It falls back to an empty list when no input extra arrives, so
	 * getCount returns 0 instead of failing.
	 */
	private ArrayList<String> listOfAllStoreAisles;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// The layout must be set before registerListeners and bindDataSource, because both look up
		// views from it: the list view and the two buttons.
		setContentView(R.layout.pdn_aisle_preview_layout);
		
		if(extras != null && extras.containsKey(INPUT_STORE_AISLES_PARAMETER)) {
			storeAisles = (PDNStoresStoreAisle)extras.getSerializable(INPUT_STORE_AISLES_PARAMETER);
			listOfAllStoreAisles = storeAisles.getListOfAisles();
		} else {
			listOfAllStoreAisles = new ArrayList<String>();
		}
		
		registerListeners();
		bindDataSource();
		setLabelText();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();		
	}		
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	 
	}
	
	private void registerListeners() {
		getListView().setItemsCanFocus(true);
				
		findViewById(R.id.pdnAislePreviewCancelButton).setOnClickListener(cancelListener);
		findViewById(R.id.pdnUseThisAisleOrderButton).setOnClickListener(useThisAisleOrderListener);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
	
	// button event handlers
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideKeyboard();
			
			finish();			
		}
    };
	
	View.OnClickListener useThisAisleOrderListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideKeyboard();			

			Bundle returnParameters = new Bundle();
			// When no input extra was supplied, storeAisles is null and the caller receives null
			// under this key.
			returnParameters.putSerializable(OUTPUT_STORE_AISLES_PARAMETER, storeAisles);
			
			Intent resultIntent = new Intent();
			resultIntent.putExtras(returnParameters);
			setResult(RESULT_OK, resultIntent);
			
			finish();
		}
    };

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideKeyboard();
			
			finish();
		}
	};
					
	private void hideKeyboard() {
		// hide the keyboard
		try {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// caught and logged, so finishing the screen still goes ahead.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Logger.log("PDNStoresStoreOrderPickerActivity.hideKeyboard() error: " + e.getMessage());
		}
	}
	
	// data binding
	
	private ListItemsAdapter listAdapter = null;
		
	private void bindDataSource() {
		listAdapter = new ListItemsAdapter(this, R.layout.pdn_aisle_preview_item);		
		setListAdapter(listAdapter);
		rebindDataSource();
	}
	
	private void rebindDataSource() {
		listAdapter.notifyDataSetChanged();
	}
	
	private void setLabelText() {
	}
	
	private class ListItemsAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ListItemsAdapter(Context context, int layoutResourceId) {
			inflater = LayoutInflater.from(context);
		}
		
		class ViewHolder {
			ImageView ivIcon;
			TextView tvTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pdn_aisle_preview_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(viewHolder);				
			} else {
				// Recycled rows reuse the holder stored in the tag, which avoids repeating the
				// findViewById lookups for every row.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Items are aisle names; spaces are stripped to form the image lookup name, so "Frozen
			// Foods" becomes "FrozenFoods".
			String itemText =  getItem(position);

			int inventoryImageId = PDNImageUtilities.inventoryImageIdWithName(itemText.replace(" ", ""));
			viewHolder.tvTitle.setText(itemText);
			// -1 means no matching image. INVISIBLE rather than GONE keeps the icon's space, so
			// titles stay aligned across rows.
			if(inventoryImageId != -1) {
				viewHolder.ivIcon.setVisibility(View.VISIBLE);				
				viewHolder.ivIcon.setImageResource(inventoryImageId);
			} else {
				viewHolder.ivIcon.setVisibility(View.INVISIBLE);
			}
			
			return convertView;  
		}

		@Override
		public int getCount() {
			return listOfAllStoreAisles.size();
		}

		@Override
		public String getItem(int position) {
			return listOfAllStoreAisles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since aisle names carry no id of their own.
			return position;
		}

	}

}
