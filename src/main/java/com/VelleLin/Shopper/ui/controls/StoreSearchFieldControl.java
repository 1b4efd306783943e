/*
 * Builds a search bar out of one EditText and a few image buttons inside an inner RelativeLayout,
 * and rebuilds that arrangement whenever the field moves between empty and non-empty. Every entry
 * point (constructors, mode switches, text changes, setText) funnels into reInitializeControls. It
 * lazily creates the child views, compares the field's state with currentType, and only then tears
 * down and re-adds views. Empty text shows a voice button; non-empty text shows a search button,
 * plus an add button in store-name mode with SEARCH_AND_ADD_BUTTONS. Clicks and text changes are
 * reported to the SearchStoreListener using the text of the single shared EditText.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.SearchStoreListener;
import com.VelleLin.Shopper.utils.CustomFontsLoader;

import java.lang.reflect.Field;

public class StoreSearchFieldControl extends LinearLayout {
	
	final static public int buttonVoiceID = -999995;
	final static public int buttonAddID = -999984;
	final static public int buttonCancelID = -999983;
	final static public int buttonSearchID = -999982;
	final static public int linearAllID = -999981;
	final static public int editTextID = -999980;
	
	private EditText searchTextView = null;
	private RelativeLayout linearAllLayout = null;
	private ImageButton imageSearchButton = null;
	private ImageButton imageCancelButton = null;
	private ImageButton addButton = null;
	private ImageButton imageVoiceButton = null;
	
	/**
	 * Holds the last laid-out state. TYPE_TEXT_NONE never equals a computed state, so setting it
	 * forces the next reInitializeControls to rebuild.
	 */
	private int currentType = 0;
	public static final int TYPE_TEXT_NONE = 0;
	public static final int TYPE_TEXT_ENTERED = 1;
	public static final int TYPE_TEXT_NOT_ENTERED = 2; 
	
	/**
	 * These are pixel margins: the edge value sits against the bar's outer edges, and the controls
	 * value sits between neighbouring views.
	 */
	private int marginEdgeValue = 10;
	private int marginControlsValue = 8;
	
	/**
	 * Read when the EditText is built: true gives a numeric field with the zip-code hint, false a
	 * capitalised text field with the store-name hint.
	 */
	private boolean isZipcodeSearch = false; 
	
	private SearchStoreListener searchStoreListener = null;
	
	public enum StoreSearchFieldControlOperation {
		SEARCH_AND_ADD_BUTTONS,
		ONLY_SEARCH_BUTTON
	}
	
	private StoreSearchFieldControlOperation operationType = StoreSearchFieldControlOperation.SEARCH_AND_ADD_BUTTONS;
	
	public StoreSearchFieldControl(Context context) {
		super(context);
		reInitializeControls();		
	}

	public StoreSearchFieldControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		reInitializeControls();
	}

	public void setsearchStoreListener(SearchStoreListener listener) {
		searchStoreListener = listener;
	}
	
	public void setFocus() {
		searchTextView.requestFocus();
	}
	
	public EditText getEditText() {
		return makeEditTextView(getContext());
	}
		
	/**
	 * Clearing searchTextView makes makeEditTextView build a fresh, empty field in store-name
	 * mode, and resetting currentType forces the layout to be rebuilt around it.
	 */
	public void storeSearch() {
		currentType = TYPE_TEXT_NONE;
		isZipcodeSearch = false;
		searchTextView = null;
		reInitializeControls();
	}
		
	/**
	 * Same reset as storeSearch, but the new field is built as a numeric zip-code field.
	 */
	public void zipcodeSearch() {
		currentType = TYPE_TEXT_NONE;
		isZipcodeSearch = true;
		searchTextView = null;
		reInitializeControls();
	}
	
	/**
	 * Resets currentType so the layout is always rebuilt with the new button arrangement.
	 */
	public void setOperationType(StoreSearchFieldControlOperation value) {
		operationType = value;
		currentType = TYPE_TEXT_NONE;
		reInitializeControls();
	}
		
	/**
	 * Creates each child view if missing, then picks TYPE_TEXT_ENTERED or TYPE_TEXT_NOT_ENTERED
	 * from the field's text. If that matches currentType, it returns without touching the views.
	 * So typing "a" into an empty field rebuilds once, and typing "b" next does nothing. Otherwise
	 * it empties both layouts and re-adds only the views for the new state. Those views are
	 * right-aligned and chained leftwards with LEFT_OF, and the EditText fills the remaining
	 * width.
	 */
	private void reInitializeControls() {
						
		Context context = getContext();
		
		EditText editText = makeEditTextView(context);
		RelativeLayout allLayout = makeLinearAllView(context);
		ImageButton searchButton = makeImageSearchButton(context);
		ImageButton createButton = makeAddButton(context);
		makeImageCancelButton(context);
		ImageButton voiceButton = makeImageVoiceButton(context);
		
		int tempType;
		
		if (editText.getText().toString().length() > 0) {
			tempType = TYPE_TEXT_ENTERED;
		} else {
			tempType = TYPE_TEXT_NOT_ENTERED;
		}
		
		if (tempType == currentType) {
			return;
		}
		
		// Every child is detached first, so each addView below finds a view with no parent.
		deleteAllControls();
		
		// Adds RelativeLayout which matches parent width and is vertically centered
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		if (allLayout.getParent() == null) {
			this.addView(allLayout, layoutParams);
		}

		if (tempType == TYPE_TEXT_ENTERED) {
			
			// Zip-code mode has no add button: the search button alone sits at the right edge, and
			// the field keeps thin 2px vertical margins.
			if (isZipcodeSearch) {
				
				RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				// A fresh id is assigned before the EditText's LEFT_OF rule below reads it, so the
				// rule points at this button.
				searchButton.setId(View.generateViewId());
				searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				searchButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
				searchButtonParams.setMargins(marginControlsValue, 0, marginEdgeValue, 0);
				
				if (searchButton.getParent() == null) {
					allLayout.addView(searchButton, searchButtonParams);
				}
	
				// Adds the text view
				RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				editTextParams.addRule(RelativeLayout.LEFT_OF, searchButton.getId());
				editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
				editTextParams.setMargins(marginEdgeValue, 2, marginControlsValue, 2);
	
				// Non-empty text shows the clear icon on the right, and the touch listener treats
				// taps in that area as a clear.
				editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
				
				if (editText.getParent() == null) {
					allLayout.addView(editText, editTextParams);
					
				}
										
				editText.requestFocus();				
			} else {
			
				// In store-name mode the add button, when enabled, takes the right edge and the
				// search button is placed to its left.
				if (operationType == StoreSearchFieldControlOperation.SEARCH_AND_ADD_BUTTONS) {
				
					RelativeLayout.LayoutParams createButtonParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
					createButton.setId(View.generateViewId());
					createButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					createButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					createButtonParams.setMargins(marginControlsValue, 0, marginControlsValue, 0);
					if (createButton.getParent() == null) {
						allLayout.addView(createButton, createButtonParams);
					}
				}
			
				RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				searchButton.setId(View.generateViewId());
				
				// The add button's id must already be set when this LEFT_OF rule reads it. With
				// ONLY_SEARCH_BUTTON, the search button takes the right edge instead.
				switch(operationType) {	
				case SEARCH_AND_ADD_BUTTONS:
					searchButtonParams.addRule(RelativeLayout.LEFT_OF, createButton.getId());
					break;
				case ONLY_SEARCH_BUTTON:
					searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				}
				
				searchButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);				
				searchButtonParams.setMargins(marginControlsValue, 0, marginEdgeValue, 0);
				
				if (searchButton.getParent() == null) {
					allLayout.addView(searchButton, searchButtonParams);
				}

				// Adds the text view
				RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				editTextParams.addRule(RelativeLayout.LEFT_OF, searchButton.getId());
				editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				editTextParams.setMargins(marginEdgeValue, 23, marginControlsValue, 23);
	
				editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
				
				if (editText.getParent() == null) {
					allLayout.addView(editText, editTextParams);
					
				}
										
				editText.requestFocus();				
			}
				
		} else {
		
			// Adds the voice button on the right side
			RelativeLayout.LayoutParams voiceButtonParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			voiceButton.setId(View.generateViewId());
			voiceButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			voiceButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			voiceButtonParams.setMargins(marginControlsValue, 0, marginControlsValue, 0);
			
			if (voiceButton.getParent() == null) {
				allLayout.addView(voiceButton, voiceButtonParams);
			}
			
			
			// Adds the text view
			RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			editTextParams.addRule(RelativeLayout.LEFT_OF, voiceButton.getId());
			editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			editTextParams.setMargins(marginEdgeValue, 23, marginControlsValue, 23);

			// With no text the right drawable is the plain search icon. Taps in that area still go
			// through the clear logic, which leaves the field empty.
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			
			if (editText.getParent() == null) {
				allLayout.addView(editText, editTextParams);
			}
			
			editText.requestFocus();
		}
		
		// Recorded only after a full rebuild, so a later call in the same state returns early.
		currentType = tempType;
	}
		
	/**
	 * Reports each edit's full text to the listener, then lets reInitializeControls swap the
	 * buttons when the field crosses between empty and non-empty.
	 */
	TextWatcher editTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (searchStoreListener != null) {
				// searchTextView already exists when it fires, so this returns the same field and
				// reads its current text.
				EditText searchEditText = makeEditTextView(getContext());
				String newValue = searchEditText.getText().toString();
				searchStoreListener.onTextChange(newValue);		
			}
			reInitializeControls();
		}
	};
	
	// Clears the text when the right compound drawable area is tapped
	View.OnTouchListener cancelTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger-up event is checked, so one tap clears the text once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is the right drawable plus its padding, measured from the view's
                // own right edge in view coordinates.
                if (event.getX() >= (searchTextView.getWidth() - searchTextView.getTotalPaddingRight())) {
                    // For a 300px-wide field with 60px of total right padding, taps at x = 240 or
                    // beyond clear the text. The watcher then fires, and the layout returns to the
                    // voice button.
                    searchTextView.setText("");                    
                    searchTextView.requestFocus();
                }
            }    
            // Returning false lets the EditText still process the touch itself, such as placing
            // the cursor.
            return false;
        }
	};
	
	/**
	 * Reads the field's text at click time and passes it on; nothing happens when no listener is
	 * set.
	 */
	OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (searchStoreListener != null) {
        		EditText searchEditText = makeEditTextView(getContext());
        		String searchValue = searchEditText.getText().toString();
                searchStoreListener.onSearchClick(searchValue);	        	
        	}
        }
};

	/**
	 * Clearing non-empty text fires the watcher, which sends the empty value to the listener and
	 * restores the empty-state layout.
	 */
	OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	EditText searchEditText = makeEditTextView(getContext());
        	searchEditText.setText("");
        	searchEditText.requestFocus();
        }
};
	
	OnClickListener createClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (searchStoreListener != null) {
        		EditText searchEditText = makeEditTextView(getContext());
        		String searchValue = searchEditText.getText().toString();
                searchStoreListener.onCreateClick(searchValue);	        	
        	}
        }
};

	/**
	 * Passes no text; it only makes sure the field exists before notifying the listener.
	 */
	OnClickListener voiceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (searchStoreListener != null) {
        		makeEditTextView(getContext());
                searchStoreListener.onVoiceClick();	        	
        	}        	
        }
	};
    	   
	/**
	 * Builds the single EditText lazily and caches it in searchTextView; every caller in the class
	 * goes through here. Hint, input type and hint colour come from isZipcodeSearch at build time.
	 * Changing the mode therefore only takes effect once storeSearch or zipcodeSearch clears the
	 * cache.
	 */
	private EditText makeEditTextView(Context context) {		
		
		if (searchTextView == null) {			
			
			searchTextView = new EditText(context);
			searchTextView.setId(View.generateViewId());

			searchTextView.setTextSize(16);
			searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
			// The watcher is attached once, at creation, so it stays with this field until a new
			// field replaces it.
			searchTextView.addTextChangedListener(editTextWatcher);
			searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchTextView.setSingleLine();
			searchTextView.setBackgroundResource(R.drawable.search_bar);
			searchTextView.setPadding(20, 0, 20, 0);
			
			searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);

            searchTextView.setTextColor(getResources().getColor(R.color.searchTextColor));
            
            // Sets a custom cursor drawable through reflection
            try {
                // Writes TextView's private cursor resource field. If the field is missing or
                // inaccessible, the exception is swallowed and the default cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchTextView, R.drawable.my_cursor);
            } catch (Exception ignored) {
            }

			// setFilters replaces any existing filters. The single LengthFilter caps input at 400
			// characters and truncates longer pastes.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(400);
			searchTextView.setFilters(filterArray);

			searchTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
			
			if (isZipcodeSearch) {
				searchTextView.setHint(getResources().getString(R.string.type_zip_code));
				// The numeric input type limits the keyboard to digits for zip codes; no hint
				// colour is set in this branch.
				searchTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
				searchTextView.setText("");
			} else {
				searchTextView.setHint(getResources().getString(R.string.type_store_name));
				searchTextView.setHintTextColor(getResources().getColor(R.color.SearchBarHintColor));
				searchTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				searchTextView.setText("");
			}
			
			searchTextView.setOnTouchListener(cancelTouchListener);
		}
		
		return searchTextView;
	}
	
	/**
	 * Inner container for every child. It is created once and re-added to this layout after each
	 * clear.
	 */
	private RelativeLayout makeLinearAllView(Context context) {
		if (linearAllLayout == null) {
			linearAllLayout = new RelativeLayout(context);
			linearAllLayout.setId(View.generateViewId());
			linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		return linearAllLayout;
	}
	
	/**
	 * Each button factory creates its view once, with its selector background and click listener,
	 * and returns the cached instance on later calls.
	 */
	private ImageButton makeImageSearchButton(Context context) {
		if (imageSearchButton == null) {
			imageSearchButton = new ImageButton(context);
			imageSearchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_product));
			imageSearchButton.setId(View.generateViewId());
			imageSearchButton.setOnClickListener(searchClickListener);
		}
		
		return imageSearchButton;
	}
	
	private ImageButton makeImageCancelButton(Context context) {
		if (imageCancelButton == null) {
			imageCancelButton = new ImageButton(context);
			imageCancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_clear));
			imageCancelButton.setId(View.generateViewId());
			imageCancelButton.setOnClickListener(cancelClickListener);
		}
		
		return imageCancelButton;
	}
	
	private ImageButton makeAddButton(Context context) {
		if (addButton == null) {
			addButton = new ImageButton(context);
			addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_create));
			addButton.setId(View.generateViewId());			
			addButton.setOnClickListener(createClickListener);
		}
		
		return addButton;
	}
	
	private ImageButton makeImageVoiceButton(Context context) {
		if (imageVoiceButton == null) {
			imageVoiceButton = new ImageButton(context);
			imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_voice));			
			imageVoiceButton.setId(View.generateViewId());
			imageVoiceButton.setOnClickListener(voiceClickListener);
		}
		
		return imageVoiceButton;
	}
	
	private void deleteAllControls() {
		
		// Empties the inner layout holding the text and image buttons
		makeLinearAllView(getContext()).removeAllViews();
		
		// Makes main linear layout (this) without any subviews
		this.removeAllViews();		
	}

	/**
	 * Same effect as setsearchStoreListener; either setter replaces the current listener.
	 */
	public void setSearchStoreListener(SearchStoreListener aSearchStoreListener) {
		this.searchStoreListener = aSearchStoreListener;
	}
	
	// Sets the text of the EditText view
	public void setText(String text) {

		// Detaching the watcher around setText keeps programmatic text from reaching onTextChange.
		// The explicit reInitializeControls call then updates the buttons for the new text.
		EditText editText = makeEditTextView(getContext());
		editText.removeTextChangedListener(editTextWatcher);
		editText.setText(text);
		editText.addTextChangedListener(editTextWatcher);
		
		reInitializeControls();
	}
	
	void StoreSearchFieldControl() {
	}
	
}
