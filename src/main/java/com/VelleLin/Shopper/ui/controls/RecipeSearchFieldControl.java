/*
 * A recipe search bar built entirely in code: a RelativeLayout row inside this LinearLayout,
 * holding an EditText with one image button on its right. reInitializeControls gets each view from
 * lazy make* helpers that create it once and cache it, then chooses the layout from the field's
 * text, with the search button when text is present and the voice button when it is empty. It
 * rebuilds the row only when that choice differs from currentType. A TextWatcher reports each edit
 * to the SearchRecipeListener and reruns the layout check, so typing a first character or clearing
 * the field swaps the button. Touches on the field, and the search, cancel and voice clicks, are
 * forwarded to the listener when one is set.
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
import com.VelleLin.Shopper.listeners.SearchRecipeListener;
import com.VelleLin.Shopper.utils.CustomFontsLoader;

import java.lang.reflect.Field;

/**
 * Recipe search field. Its layout switches depending on whether text is entered.
 */

public class RecipeSearchFieldControl extends LinearLayout
{
    /**
     * NONE is never picked by reInitializeControls, so setting currentType to it forces the next
     * call to rebuild.
     */
    public static final int TYPE_TEXT_NONE = 0;
    public static final int TYPE_TEXT_ENTERED = 1;
    public static final int TYPE_TEXT_NOT_ENTERED = 2;

    public static final int editTextID = -999980;
    public static final int linearAllID = -999981;

    public static final int buttonSearchID = -999982;
   public static final int buttonCancelID = -999983;
   public static final int buttonVoiceID = -999995;
    public static final int buttonAddID = -999984;

    private EditText searchTextView = null;
    private RelativeLayout linearAllLayout = null;
   private ImageButton imageSearchButton = null;
   private ImageButton imageCancelButton = null;
   private ImageButton imageVoiceButton = null;

    /**
     * Layout currently shown; compared against the wanted type to skip redundant rebuilds.
     */
    private int currentType = TYPE_TEXT_NONE;
    /**
     * Passed straight to setMargins, so these are pixels, not dp.
     */
    private int marginEdgeValue = 10;
    private int marginControlsValue = 8;
	private SearchRecipeListener searchRecipeListener = null;

   /**
    * Both constructors build the empty-field layout immediately, so the voice button shows first.
    */
   public RecipeSearchFieldControl(Context context) {
      super(context);
      reInitializeControls();
   }

   public RecipeSearchFieldControl(Context context, AttributeSet attrs) {
      super(context, attrs);
      reInitializeControls();
   }

   public void setsearchRecipeListener(SearchRecipeListener searchListener) {
      searchRecipeListener = searchListener;
   }

   /**
    * Returns the one cached field, creating it on first use rather than a new view per call.
    */
   public EditText getEditText() {
      return makeEditTextView(getContext());
   }

    void StoreSearchFieldControl()
    {
	}
	
   /**
    * Nulling the field makes the next build create a fresh, empty EditText, and resetting
    * currentType defeats the early return, so the row is always rebuilt around the new field.
    */
   public void recipesSearch() {
      currentType = TYPE_TEXT_NONE;
      searchTextView = null;

      reInitializeControls();
   }

    private void reInitializeControls() {
        // The make helpers return cached instances, so views are only constructed on the first
        // run.
        EditText editText = makeEditTextView(getContext());
        RelativeLayout relativeLayout = makeLinearAllView(getContext());
        ImageButton imageSearchBtn = makeImageSearchButton(getContext());
       makeImageCancelButton(getContext());
        ImageButton imageVoiceBtn = makeImageVoiceButton(getContext());

        int wantedType = TYPE_TEXT_NONE;
        String text = editText.getText().toString();
        if (text.length() > 0) {
            wantedType = TYPE_TEXT_ENTERED;
        } else {
            wantedType = TYPE_TEXT_NOT_ENTERED;
        }

        // Edits that keep the field non-empty (or empty) return here, so only the empty/non-empty
        // transition rebuilds the row.
        if (wantedType == currentType) {
            return;
        }

        // Detaching every child first lets the getParent() checks below succeed, since a view can
        // belong to only one parent.
        deleteAllControls();

        RelativeLayout.LayoutParams layoutParametersAll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParametersAll.addRule(RelativeLayout.CENTER_VERTICAL);

        if (relativeLayout.getParent() == null)
        addView(relativeLayout, layoutParametersAll);

        if (wantedType == TYPE_TEXT_ENTERED) {
            // Add button [Search] to the screen.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Gets a fresh ID each rebuild; it must be set before the field's LEFT_OF rule below
            // reads it.
            imageSearchBtn.setId(generateViewId());
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            rp.setMargins(marginControlsValue, 0, marginEdgeValue, 0);
         if (imageSearchBtn.getParent() == null)
            relativeLayout.addView(imageSearchBtn, rp);

            // Add search field, stretched to the left of the search button.
            rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The field fills the width from the left edge up to the button.
            rp.addRule(RelativeLayout.LEFT_OF, imageSearchBtn.getId());
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            rp.setMargins(marginEdgeValue, 2, marginControlsValue, 2);
         // The clear icon sits in the right compound slot, which is where cancelTouchListener
         // looks for taps.
         editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
            if (editText.getParent() == null)
            relativeLayout.addView(editText, rp);

            // So that it could be in focus and we see the cancel button.
            editText.requestFocus();
        } else {
            // Add button [Voice] to the screen.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            imageVoiceBtn.setId(generateViewId());
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            rp.setMargins(marginControlsValue, 0, marginControlsValue, 0);
            if (imageVoiceBtn.getParent() == null)
            relativeLayout.addView(imageVoiceBtn, rp);

            // Add search field, stretched to the left of the voice button.
            rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.LEFT_OF, imageVoiceBtn.getId());
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Vertical margins here are 23 px against 2 px in the text-entered layout.
            rp.setMargins(marginEdgeValue, 23, marginControlsValue, 23);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
            if (editText.getParent() == null)
            relativeLayout.addView(editText, rp);

            // Keep the search field in focus.
            editText.requestFocus();
        }

        // Recorded only after building, so the next call can tell whether a rebuild is needed.
        currentType = wantedType;
    }

    /**
     * All configuration runs once, when the cached field is first created.
     */
    private EditText makeEditTextView(Context context) {
        if (searchTextView == null) {
            searchTextView = new EditText(context);
            searchTextView.setId(generateViewId());
            searchTextView.setTextSize(16);
            searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            searchTextView.setHint(this.getResources().getString(R.string.type_recipe_name));
            searchTextView.setHintTextColor(getResources().getColor(R.color.SearchBarHintColor));
            // Attached at creation, so every text change, including the clears done by the cancel
            // handlers, reaches afterTextChanged.
            searchTextView.addTextChangedListener(editTextWatcher);
            // Replaces the options set above; together the two flags keep the keyboard from
            // switching to its full-screen extract editor.
            searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            searchTextView.setSingleLine();
            searchTextView.setBackgroundResource(R.drawable.search_bar);
            searchTextView.setTextColor(getResources().getColor(R.color.searchTextColor));
            searchTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));

            //Below try-catch block is used to change the cursor drawable
            try {
                // Sets TextView's private cursor resource by reflection; if the field is missing
                // or inaccessible, the exception is swallowed and the default cursor stays.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.my_cursor);
            } catch (Exception e) { }
            // Horizontal padding of 15dp.
            int paddingAll = (int) (15 * getContext().getResources().getDisplayMetrics().density + 0.5f);
            // 15 dp to pixels, rounded: density 2.0 gives 15*2+0.5 = 30.5, so 30 px; density 1.5
            // gives 23 px.
            searchTextView.setPadding(paddingAll, 0, paddingAll, 0);
            searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);

            // Set max length of text for the search.
            InputFilter[] fArray = new InputFilter[1];
            // Limits input to 400 characters; setFilters replaces any filters already on the
            // field.
            fArray[0] = new InputFilter.LengthFilter(400);
            searchTextView.setFilters(fArray);
            searchTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchTextView.setText("");
            // Handles taps on the right-hand icon as a clear action and reports taps to the
            // listener.
            searchTextView.setOnTouchListener(cancelTouchListener);
        }

        return searchTextView;
    }

    /**
     * Row container, created once and re-added by each rebuild.
     */
    private RelativeLayout makeLinearAllView(Context context) {
        if (linearAllLayout == null) {
            linearAllLayout = new RelativeLayout(context);
            linearAllLayout.setId(generateViewId());
            linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
        }

        return linearAllLayout;
    }

   /**
    * Created once; its click sends the current text to the listener.
    */
   private ImageButton makeImageSearchButton(Context context) {
      if (imageSearchButton == null) {
         imageSearchButton = new ImageButton(context);
         imageSearchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_product));
         imageSearchButton.setId(generateViewId());
         imageSearchButton.setOnClickListener(searchClickListener);
      }

      return imageSearchButton;
   }

   private ImageButton makeImageVoiceButton(Context context) {
      if (imageVoiceButton == null) {
         imageVoiceButton = new ImageButton(context);
         imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_voice));
         imageVoiceButton.setId(generateViewId());
         imageVoiceButton.setOnClickListener(voiceClickListener);
      }

      return imageVoiceButton;
   }

   private ImageButton makeImageCancelButton(Context context) {
      if (imageCancelButton == null) {
         imageCancelButton = new ImageButton(context);
         imageCancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_clear));
         imageCancelButton.setId(generateViewId());
         imageCancelButton.setOnClickListener(cancelClickListener);
      }

      return imageCancelButton;
    }

    /**
     * Empties both the row and this control; the cached row and views survive to be re-added.
     */
    private void deleteAllControls() {
        RelativeLayout panelAll;

        panelAll = makeLinearAllView(getContext());
        panelAll.removeAllViews();

        removeAllViews();
    }

    /**
     * Reports the new text to the listener, if any, before rechecking the layout, so the listener
     * sees edits even when no rebuild follows.
     */
    TextWatcher editTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (searchRecipeListener != null) {
                EditText edit = makeEditTextView(getContext());
                searchRecipeListener.onTextChange(edit.getText().toString());
            }
            reInitializeControls();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    View.OnTouchListener cancelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 is the right-hand drawable, set in both layouts. A release within twice its
            // width of the field's right edge clears the text. Example: width 700, drawable 24
            // wide, so x from 652 clears.
            if (event.getAction() == android.view.MotionEvent.ACTION_UP){
                if (event.getX() >= (searchTextView.getWidth() - searchTextView.getCompoundDrawables()[2].getBounds().width()*2)) {
                    searchTextView.setText("");
                    searchTextView.requestFocus();
                }
            }

            // Notifies on every touch event, not only the release; returning false lets the
            // EditText still handle the touch for cursor and keyboard.
            if (searchRecipeListener != null) {
                searchRecipeListener.onSearchFieldTapped();
            }
            return false;
        }
    };

	public void setSearchRecipesListener(SearchRecipeListener searchListener) {
		searchRecipeListener = searchListener;
	}
	
    /**
     * Detaching the watcher keeps programmatic text from reaching onTextChange; the layout check
     * is then run directly so the button still matches the new text.
     */
    public void setText(String text) {
	    EditText editText = makeEditTextView(getContext());
	    editText.removeTextChangedListener(editTextWatcher);
	    editText.setText(text);
	    editText.addTextChangedListener(editTextWatcher);
	    reInitializeControls();
    }
    
	/**
	 * Sends the field's current text, which may be empty, to the listener.
	 */
	View.OnClickListener searchClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(searchRecipeListener != null) {
				EditText edit = makeEditTextView(getContext());
				searchRecipeListener.onSearchClick(edit.getText().toString());
			}
		}
	};
	
	/**
	 * Clearing the text fires the watcher, which reports "" to the listener and switches the row
	 * back to the voice button.
	 */
	View.OnClickListener cancelClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			EditText edit = makeEditTextView(getContext());
            edit.setText("");
            edit.requestFocus();
		}
	};

   /**
    * Only forwards when a listener is set; the field is created first if it does not exist yet.
    */
   View.OnClickListener voiceClickListener  = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         if(searchRecipeListener != null) {
            makeEditTextView(getContext());
            searchRecipeListener.onVoiceClick();
         }
      }
   };
}
