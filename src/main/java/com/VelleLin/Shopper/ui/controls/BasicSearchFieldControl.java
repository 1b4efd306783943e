/*
 * Builds a single-line search bar in code: an EditText and an add ImageButton sit inside one
 * RelativeLayout, and that RelativeLayout is added to this LinearLayout. The make* helpers each
 * create their view once and then return the same instance, so every method works on the same
 * three views. Constructors call addButtons, which places the container and the button, and then
 * reInitializeControls, which adds the text field and picks the right-hand icon and the button's
 * visibility. Each text edit goes through editTextWatcher, which refreshes that state and then
 * reports the text to the SearchBarcodeListener; setText changes the text without that report.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.SearchBarcodeListener;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.commonUtils.Logger;

import java.lang.reflect.Field;

public class BasicSearchFieldControl extends LinearLayout
{
	/**
	 * These are the display states kept in currentType; TYPE_TEXT_NONE is only the starting value
	 * and is never computed from the text.
	 */
	public static final int TYPE_TEXT_NONE = 0;
	public static final int TYPE_TEXT_ENTERED = 1;
	public static final int TYPE_TEXT_NOT_ENTERED = 2;
	
	public static final int buttonAddID = -999998;
	public static final int buttonCancelID = -999996;
	public static final int editTextID = -999997;
	public static final int linearAllID = -999992;
	
	private RelativeLayout linearAllLayout = null;
	private ImageButton imageAddButton = null;
	private EditText searchTextView = null;
	/**
	 * Starts at TYPE_TEXT_NONE, which neither computed state equals, so the first
	 * reInitializeControls call never returns early and is the call that adds the text field to
	 * the layout.
	 */
	private int currentType = 0;
	/**
	 * Raw pixel margins: marginEdgeValue is the text field's left margin, and marginControlsValue
	 * is the gap on both sides of the add button and to the right of the text field.
	 */
	private int marginEdgeValue = 10;
	private int marginControlsValue = 0;
	private boolean isVoiceDisabled = false;
	private boolean isScannerDisabled = false;
	/**
	 * Receives onTextChange on each real text edit and onCreateClick from the add button; it may
	 * stay null, in which case both calls are skipped.
	 */
	private SearchBarcodeListener listener = null;
	
	public BasicSearchFieldControl(Context context) {
		super(context);
		addButtons();
		reInitializeControls();
	}

	public BasicSearchFieldControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		addButtons();
		reInitializeControls();
	}
	
	public void setSearchBarcodeListener(SearchBarcodeListener pListener)
	{
		this.listener = pListener;
	}

	/**
	 * Creates the container on the first call and returns the cached one afterwards, so callers
	 * share it whatever order they run in.
	 */
	private RelativeLayout makeLinearAllView(Context context)
	{
		if (null == this.linearAllLayout)
		{
			this.linearAllLayout = new RelativeLayout(context);
			this.linearAllLayout.setId(View.generateViewId());
			this.linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		return linearAllLayout;
	}

	/**
	 * Creates the add button lazily and attaches its click handler once; later calls return the
	 * same button.
	 */
	private ImageButton makeImageAddButton(Context context)
	{
		if (null == this.imageAddButton)
		{
			this.imageAddButton = new ImageButton(context);
			this.imageAddButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_create));
			this.imageAddButton.setId(View.generateViewId());
			
			this.imageAddButton.setOnClickListener(createClickListener);
		}
		return imageAddButton;
	}
	
	/**
	 * Creates and configures the text field on the first call; later calls skip all of this and
	 * return the cached field, so the watcher and touch listener are attached only once.
	 */
	private EditText makeEditTextView(Context context)
	{
		if (null == this.searchTextView)
		{
			this.searchTextView = new EditText(context);
			this.searchTextView.setId(View.generateViewId());
			
			this.searchTextView.setTextSize(16);
			this.searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
			this.searchTextView.setHint(getResources().getString(R.string.messageTypeName));
			this.searchTextView.setHintTextColor(getResources().getColor(R.color.SearchBarHintColor));
			// Field initializers run before the constructor body calls this method, so
			// editTextWatcher and cancelTouchListener are already non-null here.
			this.searchTextView.addTextChangedListener(this.editTextWatcher);
			// This replaces the options set a few lines above rather than adding to them; together
			// the two flags keep the keyboard from switching to a full-screen extracted edit view.
			this.searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			this.searchTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			
			this.searchTextView.setSingleLine();
			this.searchTextView.setBackgroundResource(R.drawable.search_bar);
	        
	        this.searchTextView.setTextColor(getResources().getColor(R.color.searchTextColor));
	        this.searchTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
	        this.searchTextView.setHorizontallyScrolling(false);
	        this.searchTextView.setMaxLines(1);
	        // custom cursor drawable, set through reflection
	        try
	        {
	        	// The private TextView field is written by name; if the lookup or the write
	        	// throws, the empty catch leaves the platform's default cursor in place.
	        	Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		        f.setAccessible(true);
		        f.set(this.searchTextView, R.drawable.my_cursor);
	        }
	        catch (Exception ex)
	        {
	        }
	        // Converts 15 dp to pixels with rounding: at density 2.0 this is 15 * 2.0 + 0.5 =
	        // 30.5, cast to 30 px; at density 1.5 it gives 23 px.
	        int padding = (int) (15 * getContext().getResources().getDisplayMetrics().density + 0.5f);
	        this.searchTextView.setPadding(padding, 0, padding, 0);
	        // The touch listener reads compound drawable index 2, so a right-hand drawable is set
	        // from the start, and every later call keeps one there.
	        this.searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
	        
	        InputFilter[] FilterArray = new InputFilter[1];
	        // Caps the text at 400 characters; longer typed or pasted input is cut by the filter.
	        FilterArray[0] = new InputFilter.LengthFilter(400);
	        this.searchTextView.setFilters(FilterArray);
	        
	        this.searchTextView.setOnTouchListener(cancelTouchListener);
		}

		return searchTextView;
	}
	
	/**
	 * Adds the container to this view and the add button to the container, each only when it has
	 * no parent yet, because adding a view that already has a parent throws.
	 */
	private void addButtons()
	{
		EditText searchEdit = makeEditTextView(this.getContext());		
		RelativeLayout linearAll = makeLinearAllView(this.getContext()); 
		ImageButton buttonAdd = makeImageAddButton(this.getContext()); 
		
		RelativeLayout.LayoutParams layoutParamsLinearAll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsLinearAll.addRule(RelativeLayout.CENTER_VERTICAL);
		
		if (linearAll.getParent() == null)
		{
			this.addView(linearAll, layoutParamsLinearAll);
		}
		
		RelativeLayout.LayoutParams imageAddButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Gives the button a fresh id; reInitializeControls anchors the text field LEFT_OF this
		// id, so the id must be set before that call, and the constructors run them in that order.
		buttonAdd.setId(View.generateViewId());
		// Pins the button to the right edge so the text field can fill the space to its left.
		imageAddButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageAddButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageAddButtonParams.setMargins(this.marginControlsValue, 0, this.marginControlsValue, 0);

		if (buttonAdd.getParent() == null)
				linearAll.addView(buttonAdd, imageAddButtonParams);
		
		searchEdit.requestFocus();
	}
	
	/**
	 * Derives the state from the text length and returns early when it has not changed, so the
	 * icon and button change only when the text goes between empty and non-empty. For example,
	 * typing "a" into an empty field switches to TYPE_TEXT_ENTERED, which shows the clear icon and
	 * the add button; typing "ab" next leaves the state the same, and the method returns.
	 */
	private void reInitializeControls()
	{
		EditText searchEdit = makeEditTextView(this.getContext());		
		ImageButton buttonAdd = makeImageAddButton(this.getContext());
		RelativeLayout linearAll = makeLinearAllView(this.getContext());
		
		int typeTmp = searchEdit.getText().toString().length() > 0 ? BasicSearchFieldControl.TYPE_TEXT_ENTERED : BasicSearchFieldControl.TYPE_TEXT_NOT_ENTERED;
		if (typeTmp == this.currentType)
			return;
		this.currentType = typeTmp;

		if (this.currentType == BasicSearchFieldControl.TYPE_TEXT_ENTERED)
		{
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
			buttonAdd.setVisibility(View.VISIBLE);
		}
		else
		{
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			buttonAdd.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams layoutParamsEditText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsEditText.addRule(RelativeLayout.LEFT_OF, buttonAdd.getId());
		layoutParamsEditText.addRule(RelativeLayout.CENTER_VERTICAL);
		// Left margin 10 px, right margin 0 px, and 23 px above and below, all in raw pixels.
		layoutParamsEditText.setMargins(this.marginEdgeValue, 23, this.marginControlsValue, 23);
		searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.currentType == BasicSearchFieldControl.TYPE_TEXT_ENTERED ? R.drawable.search_clear : R.drawable.search, 0);
		
		// Only the first call reaches this point with a parentless field, so the field is added
		// once, with the params built on that call.
		if (searchEdit.getParent() == null)
			linearAll.addView(searchEdit, layoutParamsEditText);

		searchEdit.requestFocus();
	}

    // clears the text when the touch is released over the right-hand drawable
    View.OnTouchListener cancelTouchListener  = new View.OnTouchListener() 
    {        
        // Acts only on ACTION_UP and always returns false, so the EditText still receives every
        // touch for cursor placement and the keyboard.
        public boolean onTouch(View v, MotionEvent event) 
        {
        	if (event.getAction() == MotionEvent.ACTION_UP)
            {
              // Index 2 is the right-hand compound drawable, and the hit zone is twice its width.
              // For example, with width = 1000 and a 40 px icon, any x of 920 or more clears.
              if (event.getX() >= searchTextView.getWidth() - searchTextView.getCompoundDrawables()[2].getBounds().width() * 2)
              {
        		  // When the field held text, clearing it fires editTextWatcher, which switches
        		  // back to the search icon, hides the add button and reports an empty string to
        		  // the listener.
        		  searchTextView.setText("");
                  searchTextView.requestFocus();
              }
            }
        	
        	return false;
        }    
    };

  	/**
  	 * Passes the field's current text to onCreateClick; with no listener set, the click does
  	 * nothing.
  	 */
  	View.OnClickListener createClickListener = new View.OnClickListener()
  	{

  		@Override
  		public void onClick(View v)
  		{
  			if (listener != null)
            {
  				listener.onCreateClick(makeEditTextView(getContext()).getText().toString());
            }
  		}
  		
  	};
  	
	/**
	 * Holds the text from before the pending edit, saved by beforeTextChanged so that
	 * onTextChanged can skip edits that leave the text the same.
	 */
	private String previousTextValue = "";
	TextWatcher editTextWatcher = new TextWatcher()
	{
        public void afterTextChanged(Editable s)
        {
        }
 
        public void beforeTextChanged(CharSequence s, int start,int count, int after)
        {
            previousTextValue = s.toString();
        }
 
        public void onTextChanged(CharSequence s, int start, int before,int count)
        {
            String newTextValue = s.toString();
            // An edit that leaves the same string, such as replacing a selected "abc" with "abc",
            // is logged and ignored, so no refresh and no listener call happen.
            if ((previousTextValue != null && newTextValue != null && previousTextValue.equals(newTextValue)) ||
        		(previousTextValue == null && newTextValue == null))
            {
                // the text value hasn't changed
            	Logger.log("editTextWatcher.onTextChanged cancelled, newTextValue is same as previousTextValue", 0);
                return;
            }
        	// The icon and button are refreshed before the listener is told, so the listener sees
        	// the updated control.
        	reInitializeControls();
        	if (listener != null)
            {
        		String searchText = makeEditTextView(getContext()).getText().toString();
        		listener.onTextChange(searchText);
            }
        }
    };
    
	/**
	 * Detaching the watcher around setText means the listener gets no onTextChange and
	 * previousTextValue is not updated; reInitializeControls is then called directly so the icon
	 * and add button still match the new text.
	 */
	public void setText(String pText)
	{
		EditText searchText = makeEditTextView(this.getContext());
		searchText.removeTextChangedListener(this.editTextWatcher);
		searchText.setText(pText);
		searchText.addTextChangedListener(this.editTextWatcher);
		this.reInitializeControls();
	}
	
	/**
	 * Returns the field's current text as a String; the field already exists by this point, since
	 * the constructors create it.
	 */
	public String getText()
	{
		EditText searchText = this.makeEditTextView(this.getContext());
		return searchText.getText().toString();
	}
}
