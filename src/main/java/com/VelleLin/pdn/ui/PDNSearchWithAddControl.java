/*
 * Builds a one-line search bar whose right-hand button and text icon change with whether any text
 * is present. The views are created lazily by the make methods, cached in fields and reused across
 * rebuilds. Each text edit runs through the watcher, which notifies the listener and then calls
 * reInitializeControls. That method tears down and re-adds the views only when the field moves
 * between empty and non-empty. Add and voice clicks are passed to the listener with the current
 * text.
 */
package com.VelleLin.pdn.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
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

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.listeners.PDNSearchListener;

public class PDNSearchWithAddControl extends LinearLayout {
	/**
	 * Fixed negative view IDs given to the built views. The right-hand button is later re-assigned
	 * ID 1 so the text field can be laid out to its left.
	 */
	public static final int buttonVoiceID=-999995;
	public static final int buttonAddID=-999984;
	public static final int buttonCancelID=-999983;
	public static final int buttonSearchID = -999982;
	public static final int linearAllID = -999981;
	public static final int editTextID = -999980;
	
	/**
	 * TYPE_TEXT_NONE is never produced by reInitializeControls, so setting currentType to it
	 * forces the next call to rebuild.
	 */
	public static final int TYPE_TEXT_NONE=0;
	public static final int TYPE_TEXT_ENTERED = 1;
	public static final int TYPE_TEXT_NOT_ENTERED = 2;
	
	private EditText searchTextView = null;
	private RelativeLayout linearAllLayout = null;
	private ImageButton imageCancelButton= null;
	private ImageButton addButton = null;
	private ImageButton imageVoiceButton = null;
	/**
	 * Layout currently built: TYPE_TEXT_ENTERED or TYPE_TEXT_NOT_ENTERED, or TYPE_TEXT_NONE before
	 * the first build or after a reset.
	 */
	private int currentType = TYPE_TEXT_NONE;

	/**
	 * Margins in raw pixels: marginEdgeValue is left of the text field, marginControlsValue sits
	 * around the right-hand button.
	 */
	private int marginEdgeValue=10;
	private int marginControlsValue = 8;
	
	private PDNSearchListener searchStoreListener=null;
	public void setsearchStoreListener(PDNSearchListener searchStoreListener )
	{
		this.searchStoreListener=searchStoreListener;
	}
	/**
	 * Creates the shared EditText on first use, so callers and the internal handlers always get
	 * the same instance until a reset.
	 */
	public EditText getEditText()
	{
		return makeEditTextView(getContext());
	}
	
	
	/**
	 * Drops the cached EditText so reInitializeControls builds a fresh, empty one. Because
	 * currentType is reset, the layout is always rebuilt, around the empty-state voice button.
	 */
	public void storeSearch() 
	{
		currentType=TYPE_TEXT_NONE;
		searchTextView=null;
		reInitializeControls();
	}
	public void zipcodeSearch()
	{
		currentType=TYPE_TEXT_NONE;
		searchTextView=null;
		reInitializeControls();
	}
	
	
	/**
	 * Both constructors build the initial empty-state layout straight away.
	 */
	public PDNSearchWithAddControl(Context context)
	{
		super(context);
		reInitializeControls();
	
	}
	public PDNSearchWithAddControl(Context context,AttributeSet attrs) {
		super(context,attrs);
		reInitializeControls();
	}
	
	/**
	 * Works out the wanted layout from the current text and rebuilds only on a change. Typing "a"
	 * into an empty field gives ENTERED against NOT_ENTERED, so the add button and clear icon
	 * replace the voice button. Typing "ab" next gives ENTERED again and returns early.
	 */
	private void reInitializeControls()
	{
		EditText aEditText=makeEditTextView(getContext());
		RelativeLayout aLinearLayout=makeLinearAllView(getContext());
		ImageButton aAddButton=makeAddButton(getContext());
		// The cancel button is created and cached but not added to either layout.
		makeImageCancelButton(getContext());
		ImageButton aVoiceButton=makeImageVoiceButton(getContext());
		
		int newType = TYPE_TEXT_NONE;
		if(aEditText.getText().toString().length()>0)
			newType=TYPE_TEXT_ENTERED;
		else
			newType=TYPE_TEXT_NOT_ENTERED;
		
		if(newType==currentType)
			return;
		
		// Detaching every view first lets the cached views pass the getParent()==null checks below
		// and be added again.
		deleteAllControls();
		
		
		RelativeLayout.LayoutParams linearAllParams  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linearAllParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		if(aLinearLayout.getParent()==null)
			addView(aLinearLayout, linearAllParams);
		
		if(newType==TYPE_TEXT_ENTERED)
		{
			RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Both branches give the right-hand button ID 1 so the text field's LEFT_OF rule can
			// refer to it whichever button is shown.
			aAddButton.setId(1);
			addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addParams.setMargins(this.marginControlsValue, 0, this.marginControlsValue, 0);
			if(aAddButton.getParent()==null)
				aLinearLayout.addView(aAddButton, addParams);
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.LEFT_OF,aAddButton.getId() );
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.setMargins(this.marginEdgeValue, 23, this.marginControlsValue, 23);
			// The clear icon becomes the right compound drawable, whose bounds cancelTouchListener
			// uses to detect taps on it.
			aEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
			if(aEditText.getParent()==null)
				aLinearLayout.addView(aEditText, textParams);
			
			aEditText.requestFocus();
			
		}
		else
		{
			RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			aVoiceButton.setId(1);
			addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addParams.setMargins(this.marginControlsValue, 0, this.marginControlsValue, 0);
			if(aVoiceButton.getParent()==null)
				aLinearLayout.addView(aVoiceButton, addParams);
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.LEFT_OF,aVoiceButton.getId() );
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.setMargins(this.marginEdgeValue, 23, this.marginControlsValue, 23);
			
			// With no text, the search icon replaces the clear icon, and the voice button takes
			// the right-hand slot.
			aEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			if(aEditText.getParent()==null)
				aLinearLayout.addView(aEditText, textParams);
			aEditText.requestFocus();
			
		}
		
		// Recorded last, so later calls with the same empty or non-empty state return early.
		currentType=newType;
	}
	
	/**
	 * Runs after every edit not done through setText. The listener hears the new text first, then
	 * the layout may switch.
	 */
	TextWatcher editTextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    	if(searchStoreListener!=null)
			{
	    		EditText aEditText=makeEditTextView(getContext());
			 	
			 	searchStoreListener.onTextChange(aEditText.getText().toString());
			}
	        reInitializeControls();
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  

	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	// Clears the text when the right-hand compound drawable area is tapped
	OnTouchListener cancelTouchListener = new OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // Clears only on ACTION_UP, when the x within the view lies within twice the right
	        // drawable's width of its right edge. Returning false lets the EditText still handle
	        // the touch.
	        if(event.getAction() == MotionEvent.ACTION_UP){
	            // Example: with a 300 px wide field and a 24 px wide icon, any release at x >= 252
	            // clears the text.
	            if (event.getX() >= (searchTextView.getWidth() - (searchTextView.getCompoundDrawables()[2].getBounds().width()*2)) ) {
	                searchTextView.setText("");
	                searchTextView.requestFocus();
	            }
	        }
	        return false;
	    }
	};
	
	

	/**
	 * Attached only to the cancel button, which reInitializeControls never places in the layout.
	 */
	OnClickListener cancelClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	EditText aEditText=makeEditTextView(getContext());
	    	aEditText.setText("");
	    	aEditText.requestFocus();
	       	    }
	};

	
	
	/**
	 * Sends the current text to the listener's create callback. Nothing happens when no listener
	 * is set.
	 */
	OnClickListener createClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	
	    	if(searchStoreListener!=null)
			{
	    		EditText aEditText=makeEditTextView(getContext());
			 	
			 	searchStoreListener.onCreateClick(aEditText.getText().toString());
			}
	    }
	}; 
	
	OnClickListener voiceClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	
	    	if(searchStoreListener!=null)
			{
	    		// Called only to make sure the EditText exists; its return value is not used.
	    		makeEditTextView(getContext());
			 	
			 	searchStoreListener.onVoiceClick();
			}
	    }
	}; 
	/**
	 * Returns the cached field, or builds and configures it once. It attaches the text watcher and
	 * touch listener and limits input to 400 characters, one line.
	 */
	private EditText makeEditTextView(Context context)
	{
		if(searchTextView==null)
		{
			searchTextView=new EditText(context);
			searchTextView.setId(editTextID);
			searchTextView.setTextSize(16);
			searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
			searchTextView.addTextChangedListener(editTextWatcher);
			// The second call replaces the IME options set two lines above, so both flags are
			// kept.
			searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchTextView.setSingleLine();
			searchTextView.setBackgroundResource(R.drawable.search_bar);
			
			searchTextView.setPadding(20, 0, 20, 0);
			searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			searchTextView.setTextColor(getResources().getColor(R.color.SearchTextColor));
			InputFilter[] aFilters={new InputFilter.LengthFilter(400)};
			searchTextView.setFilters(aFilters);
			searchTextView.setHint(getResources().getString(R.string.find_or_create));
			searchTextView.setHintTextColor(getResources().getColor(R.color.SearchBarHintColor));
			searchTextView.setInputType(8193);
			// Runs after the watcher is attached, so it can reach afterTextChanged during
			// construction.
			searchTextView.setText("");
			
			searchTextView.setOnTouchListener(cancelTouchListener);
			
		}
	
		return searchTextView;
	}
	/**
	 * Lazily creates the inner RelativeLayout that holds the text field and the right-hand button.
	 */
	private RelativeLayout makeLinearAllView(Context context)
	{
		if(linearAllLayout==null)
		{
			linearAllLayout=new RelativeLayout(context);
			linearAllLayout.setId(PDNSearchWithAddControl.linearAllID);
			linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
			
		}
		return linearAllLayout;
		
	}
	private ImageButton makeImageCancelButton(Context context)
	{
		if(imageCancelButton==null)
		{
			imageCancelButton =new ImageButton(context);
			imageCancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_clear));
			imageCancelButton.setId(PDNSearchWithAddControl.buttonCancelID);
			imageCancelButton.setOnClickListener(cancelClickListener);
		}
		return imageCancelButton;
		
	
	}
	private ImageButton makeAddButton(Context context) {
		if(addButton==null)
		{
			addButton = new ImageButton(context);
			addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_create));
			addButton.setId(PDNSearchWithAddControl.buttonAddID);
			addButton.setOnClickListener(createClickListener);
		}
		return addButton;
		
	
	}
	private ImageButton makeImageVoiceButton(Context context) {
		
		if(imageVoiceButton==null)
		{
			imageVoiceButton=new ImageButton(context);
			imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_voice));
			
			imageVoiceButton.setId(PDNSearchWithAddControl.buttonVoiceID );
			
			imageVoiceButton.setOnClickListener(voiceClickListener);
		}
		return imageVoiceButton;
		
	
	}
	
	
	/**
	 * Empties the inner layout and removes it from this control, leaving every cached view without
	 * a parent.
	 */
	private void deleteAllControls()
	{
		makeLinearAllView(getContext()).removeAllViews();
		
		removeAllViews();
	}
	void StoreSearchFieldControl()
	{
	}
	
	/**
	 * Both setter spellings store the same listener field.
	 */
	public void setSearchStoreListener(PDNSearchListener searchStoreListener )
	{
		this.searchStoreListener=searchStoreListener;
	}
	/**
	 * The watcher is detached while the text is set, so the listener gets no onTextChange for it.
	 * reInitializeControls is then called directly, so the layout still matches the new text.
	 */
	public void setText(String aText)
	{
		EditText aEditText=makeEditTextView(getContext());
		aEditText.removeTextChangedListener(editTextWatcher);
		
		aEditText.setText(aText);
		
		aEditText.addTextChangedListener(editTextWatcher);
		reInitializeControls();
	}
	/**
	 * Builds the field if needed, so it returns the text of a new empty field after a reset.
	 */
	public String getText()
	{
		EditText aEditText=makeEditTextView(getContext());
		return aEditText.getText().toString();
	}
}
