/*
 * A search bar built in code: one EditText and up to two image buttons sit in an inner
 * RelativeLayout, which is the single child of this LinearLayout. Each view is created once by its
 * make method and cached in a field, so every caller works on the same instance.
 * reInitializeControls arranges the buttons by whether the field is empty or not and records that
 * state in currentType. The text watcher calls it on each edit and forwards the text to the
 * listener, while button clicks, the keyboard action and touches report create, voice and tap
 * events to that listener.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.VelleLin.Shopper.listeners.SearchListListener;
import com.VelleLin.Shopper.utils.CustomFontsLoader;

import java.lang.reflect.Field;

public class ListsSearchFieldControl extends LinearLayout {

    private EditText searchTextView = null;
    private RelativeLayout linearAllLayout = null;
    private ImageButton imageCancelButton = null;
    private ImageButton addButton = null;
    private ImageButton imageVoiceButton = null;
    /**
     * Holds the last layout built. It starts at TYPE_TEXT_NONE, which matches neither computed
     * type, so the first rebuild always lays the controls out.
     */
    private int currentType = 0;

    /**
     * Raw pixel values passed straight to setMargins, not scaled by density as the paddings below
     * are.
     */
    private int marginEdgeValue = 10;
    private int marginControlsValue = 8;
    /**
     * reInitializeControls only ever computes ENTERED or NOT_ENTERED; NONE serves to force the
     * next rebuild.
     */
    public static final int TYPE_TEXT_NONE = 0;
    public static final int TYPE_TEXT_ENTERED = 1;
    public static final int TYPE_TEXT_NOT_ENTERED = 2;

    /**
     * Once disableCreateInput sets this, no method clears it, so the cancel and voice buttons are
     * used instead of the add button from then on.
     */
    private boolean isCreateDisabled = false;
    private SearchListListener searchListListener = null;

    public ListsSearchFieldControl(Context context) {
        super(context);
        reInitializeControls(true);
    }

    public ListsSearchFieldControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        reInitializeControls(true);
    }

    public void disableCreateInput() {
        // Resetting the type and forcing the rebuild swaps the layout right away to the variant
        // without the add button.
        currentType = TYPE_TEXT_NONE;
        isCreateDisabled = true;
        reInitializeControls(true);
    }

    public void setsearchListListener(SearchListListener listener) {
        searchListListener = listener;
    }

    public EditText getEditText() {
        // Returns the cached field, creating it on first use, so callers get the very view shown
        // in the bar.
        return makeEditTextView(getContext());
    }

    TextWatcher editTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Not forced, so the field stays attached and keeps focus. The layout changes only
            // when the text crosses between empty and non-empty.
            reInitializeControls(false);

            if (searchListListener != null) {

                EditText searchText = makeEditTextView(getContext());
                String str = searchText.getText().toString() ;
                searchListListener.onTextChange(str);
            }
        }
    };

    /**
     * Dropping the cached field makes the next makeEditTextView build a fresh, empty one; the
     * forced rebuild removes the old views before the new field is added.
     */
    public void listSearch(){
        currentType=TYPE_TEXT_NONE;
        searchTextView = null;
        reInitializeControls(true);
    }

    /**
     * Computes the layout type from the current text, rebuilds unless the type is unchanged and
     * the call isn't forced, and then records the new type. Forced calls clear every view, while
     * unforced ones drop only the buttons.
     */
    private void reInitializeControls(boolean isForce) {

        EditText searchText = makeEditTextView(getContext());
        RelativeLayout linearAllLayout = makeLinearAllView(getContext());
        ImageButton add = makeAddButton(getContext());
        ImageButton imageCancelButton = makeImageCancelButton(getContext());

        ImageButton imageVoiceButton = makeImageVoiceButton(getContext());

        int newType = TYPE_TEXT_NONE;
        // Example: typing "a" and then "ab" both give TYPE_TEXT_ENTERED, so the second edit
        // returns early without relaying out.
        if (searchText.getText().toString().length() > 0) {
            newType = TYPE_TEXT_ENTERED;
        } else {
            newType = TYPE_TEXT_NOT_ENTERED;
        }

        if (newType == currentType && !isForce) {
            return;
        }

        // Without force, only the buttons are removed; the field stays and gets new layout params.
        // Each view is added only if its getParent() is null, which avoids adding a view that
        // already has a parent.
        if (isForce) {
            deleteAllControls();
        } else {
            linearAllLayout.removeView(add);
            linearAllLayout.removeView(imageCancelButton);
            linearAllLayout.removeView(imageVoiceButton);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        // After an unforced call the inner layout is still attached, so it is added only when a
        // forced clear has detached it.
        if (linearAllLayout.getParent() == null) {
            addView(linearAllLayout, params);
        }

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding: at density 2.0 it gives (int)(20.5) = 20 px,
        // used as the top and bottom margins of the field.
        int padding = (int) (10 * scale + 0.5f);

        // With text entered, one button sits at the right: the cancel button when create is
        // disabled, otherwise the add button.
        if (newType == TYPE_TEXT_ENTERED) {

            if (isCreateDisabled == true) {
                RelativeLayout.LayoutParams paramCancelImg = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramCancelImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramCancelImg.addRule(RelativeLayout.CENTER_VERTICAL);
                paramCancelImg.setMargins(marginControlsValue, 0, marginControlsValue, 0);
                if (imageCancelButton.getParent() == null) {
                    linearAllLayout.addView(imageCancelButton, paramCancelImg);
                }
            } else {
                RelativeLayout.LayoutParams paramCancelImg = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramCancelImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramCancelImg.addRule(RelativeLayout.CENTER_VERTICAL);
                paramCancelImg.setMargins(marginControlsValue, 0, marginControlsValue, 0);
                if (add.getParent() == null) {
                    linearAllLayout.addView(add, paramCancelImg);
                }

                if (isCreateDisabled) {
                    add.setVisibility(View.GONE);
                }
            }

            RelativeLayout.LayoutParams paramUserName = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The field ends left of whichever button was placed above, so the text never runs
            // under it.
            paramUserName.addRule(RelativeLayout.LEFT_OF,
                    isCreateDisabled ? imageCancelButton.getId() : add.getId());
            paramUserName.addRule(RelativeLayout.CENTER_VERTICAL);
            paramUserName.setMargins(marginEdgeValue, padding, marginControlsValue, padding);
            // The right-hand drawable becomes the clear icon; cancelTouchListener sizes its tap
            // zone from this drawable's width.
            searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
            if (searchText.getParent() == null) {
                linearAllLayout.addView(searchText, paramUserName);
            } else {
                // An attached field only gets new layout params, so it stays in place and keeps
                // focus and cursor while the user types.
                searchText.setLayoutParams(paramUserName);
            }
        } else {

            // With the field empty: only the voice button at the right when create is disabled,
            // otherwise the add button at the right with the voice button to its left.
            if (isCreateDisabled == true) {
                RelativeLayout.LayoutParams paramVoiceImg = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramVoiceImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramVoiceImg.addRule(RelativeLayout.CENTER_VERTICAL);
                paramVoiceImg.setMargins(marginControlsValue, 0, marginControlsValue, 0);
                if (imageVoiceButton.getParent() == null) {
                    linearAllLayout.addView(imageVoiceButton, paramVoiceImg);
                }
            } else {
                RelativeLayout.LayoutParams paramVoiceImg = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramVoiceImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramVoiceImg.addRule(RelativeLayout.CENTER_VERTICAL);
                paramVoiceImg.setMargins(marginControlsValue, 0, marginControlsValue, 0);
                if (add.getParent() == null) {
                    linearAllLayout.addView(add, paramVoiceImg);
                }

                RelativeLayout.LayoutParams paramAddButton = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramAddButton.addRule(RelativeLayout.LEFT_OF, add.getId());
                paramAddButton.addRule(RelativeLayout.CENTER_VERTICAL);
                paramAddButton.setMargins(marginControlsValue, 0, marginControlsValue, 0);
                if (imageVoiceButton.getParent() == null) {
                    linearAllLayout.addView(imageVoiceButton, paramAddButton);
                }

            }

            RelativeLayout.LayoutParams paramUserName = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // In both empty variants the voice button is the one next to the field, so the field
            // is placed left of it.
            paramUserName.addRule(RelativeLayout.LEFT_OF, imageVoiceButton.getId());
            paramUserName.addRule(RelativeLayout.CENTER_VERTICAL);
            paramUserName.setMargins(marginEdgeValue, padding, marginControlsValue, padding);
            searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
            if (searchText.getParent() == null) {
                linearAllLayout.addView(searchText, paramUserName);
            } else {
                searchText.setLayoutParams(paramUserName);
            }

        }

        // Stored only after layout, so an early return above keeps the earlier type.
        currentType = newType;

    }

    /**
     * Builds the search field on first call and returns the cached one after that. The field is
     * assigned before it is set up, so watcher callbacks fired during setup get this same instance
     * instead of creating another.
     */
    private EditText makeEditTextView(Context context) {
        if (searchTextView == null) {
            searchTextView = new EditText(context);
            searchTextView.setId(View.generateViewId());
            searchTextView.setTextSize(16);
            searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            searchTextView.setHint(getResources().getString(R.string.hintListSearch));
            searchTextView.addTextChangedListener(editTextWatcher);
            // This second call replaces the options set just above, so the field ends up with both
            // the no-fullscreen and no-extract flags.
            searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            searchTextView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchTextView.setSingleLine();
            searchTextView.setBackgroundResource(R.drawable.search_bar);
            final float scale = getContext().getResources().getDisplayMetrics().density;
            // 15 dp of side padding, e.g. at density 3.0 it gives (int)(45.5) = 45 px.
            int padding = (int) (15 * scale + 0.5f);
            searchTextView.setPadding(padding, 0, padding, 0);
            searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
            InputFilter[] filterArray = new InputFilter[1];
            // Caps the text at 400 characters; longer input is cut by the filter.
            filterArray[0] = new InputFilter.LengthFilter(400);
            searchTextView.setFilters(filterArray);
            searchTextView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchTextView.setTextColor(getResources().getColor(R.color.searchTextColor));
            searchTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
            searchTextView.setText("");
            // If the field lookup or the write fails, the exception is ignored and the default
            // cursor stays.
            try {
                // Set a custom cursor drawable through the hidden TextView field
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchTextView, R.drawable.my_cursor);
            } catch (Exception ignored) {
            }

            searchTextView.setOnTouchListener(cancelTouchListener);

        }
        return searchTextView;
    }

    View.OnTouchListener cancelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right-hand drawable, which every path here sets. With getWidth()
                // 1000 and a 40 px drawable, a release at X ≥ 920 within the field clears the text.
                if (event.getX() >= (searchTextView.getWidth() - searchTextView
                        .getCompoundDrawables()[2].getBounds().width()*2)) {

                    searchTextView.setText("");
                    searchTextView.requestFocus();


                }
            }
            // The listener is told on every touch event, not just on release.
            if(searchListListener!=null){
                searchListListener.onSearchFieldTapped();
            }
            // Returning false lets the EditText still handle the touch, so focus and cursor
            // placement work as usual.
            return false;
        }
    };

    /**
     * Creates the inner container once; its generated id and the ids of the buttons let
     * RelativeLayout rules refer to each other.
     */
    private RelativeLayout makeLinearAllView(Context context) {
        if (linearAllLayout == null) {
            linearAllLayout = new RelativeLayout(context);
            linearAllLayout.setId(View.generateViewId());
            linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        return linearAllLayout;
    }

    private ImageButton makeImageCancelButton(Context context) {
        if (imageCancelButton == null) {
            imageCancelButton = new ImageButton(context);
            imageCancelButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.selector_search_clear));
            imageCancelButton.setId(View.generateViewId());
            // The cancel button is placed only when create is disabled and text is entered.
            imageCancelButton.setOnClickListener(cancelClickListener);
        }
        return imageCancelButton;

    }

    OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            EditText searchText = makeEditTextView(getContext());
            // Clearing the text fires the watcher, which relays out to the empty variant and sends
            // the empty string to the listener.
            searchText.setText("");
            searchText.requestFocus();

        }
    };

    private ImageButton makeAddButton(Context context) {
        if (addButton == null) {
            addButton = new ImageButton(context);
            addButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.selector_search_create));
            addButton.setId(View.generateViewId());
            addButton.setOnClickListener(createClickListener);
        }
        return addButton;
    }

    OnClickListener createClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (searchListListener != null) {
                EditText searchText = makeEditTextView(getContext());
                // Passes the field's current text, which can be empty when the add button is
                // pressed with nothing typed.
                searchListListener.onCreateClick(searchText.getText().toString());
            }

        }
    };

    private ImageButton makeImageVoiceButton(Context context) {
        if (imageVoiceButton == null) {
            imageVoiceButton = new ImageButton(context);
            imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.selector_search_voice));
            imageVoiceButton.setId(View.generateViewId());
            imageVoiceButton.setOnClickListener(voiceClickListener);
        }
        return imageVoiceButton;
    }

    OnClickListener voiceClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (searchListListener != null) {
                makeEditTextView(getContext());
                // The listener gets no text here; it only learns that voice input was asked for.
                searchListListener.onVoiceClick();
            }

        }
    };

    private void deleteAllControls() {
        // The inner layout is emptied before the outer one, so every child has a null parent again
        // and can be re-added by the rebuild.
        RelativeLayout linearAllLayout = makeLinearAllView(getContext());
        linearAllLayout.removeAllViews();
        removeAllViews();
    }

    public void setSearchRecipesListener(SearchListListener listener) {
        // Writes the same field as setsearchListListener, so whichever setter runs last decides
        // the listener.
        searchListListener = listener;
    }

    public void setText(String text) {
        EditText searchText = makeEditTextView(getContext());
        // The watcher is removed around setText, so setting text this way sends no onTextChange;
        // the forced rebuild then picks the layout that fits the new text.
        searchText.removeTextChangedListener(editTextWatcher);
        searchText.setText(text);
        searchText.addTextChangedListener(editTextWatcher);
        reInitializeControls(true);
    }
    public void setAddKeyOnKeyboard(){
        EditText edit = makeEditTextView(getContext());
        // This replaces the IME options set when the field was built, so the no-fullscreen and
        // no-extract flags no longer apply.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setOnEditorActionListener(addActionListener);
    }

    TextView.OnEditorActionListener addActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(searchListListener!=null){
                    EditText searchText = makeEditTextView(getContext());
                    searchListListener.onCreateClick(searchText.getText().toString());
                }
            }
            // Returning false lets the editor go on with its default handling of the action after
            // the listener is told.
            return false;
        }
    };

}
