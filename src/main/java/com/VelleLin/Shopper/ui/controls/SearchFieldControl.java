/*
 * A search bar view: a single-line EditText with buttons to its right, all placed in one inner
 * RelativeLayout. The constructors build this through addButtons and the lazy make methods. The
 * field's text drives two states, applied by reInitializeControls whenever the TextWatcher,
 * setText or disableVoiceInput runs it. Each state swaps the field's right icon, shows or hides
 * the reminders button, and gives the other two buttons their roles: voice and scan, or create and
 * product search. Clicks, the Done key and text changes go to one SearchBarcodeListener, with the
 * current text where the callback takes it, and are dropped while no listener is set.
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
import com.VelleLin.Shopper.listeners.SearchBarcodeListener;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.commonUtils.Logger;

import java.lang.reflect.Field;

public class SearchFieldControl extends LinearLayout
{
	/**
	 * The two states reInitializeControls chooses between; TYPE_TEXT_NONE is only a starting or
	 * reset value that neither computed state equals.
	 */
	public final static int TYPE_TEXT_NONE = 0;
	public final static int TYPE_TEXT_ENTERED = 1;
	public final static int TYPE_TEXT_NOT_ENTERED = 2;
	/**
	 * Starting at TYPE_TEXT_NONE means the first reInitializeControls pass never hits its
	 * same-state early return and always applies a full state.
	 */
	private int currentType = 0;

	public final static int buttonCancelID = -999996;
	public final static int buttonAddID = -999998;
	public final static int buttonVoiceID = -999995;
	public final static int buttonScanID = -999994;
	public final static int buttonSnap2AddID = -999990;
	public final static int buttonSearchID = -999993;
	public final static int buttonRemindersID = -999991;
	public final static int editTextID = -999997;
	public final static int linearAllID = -999992;

	//Controls
	private RelativeLayout linearAllLayout = null;
	private ImageButton imageCancelButton = null;
	private ImageButton imageAddButton = null;
	private ImageButton imageVoiceButton = null;
	private ImageButton imageScanButton = null;
	private ImageButton imageSnap2AddButton = null;
	private ImageButton imageSearchButton = null;

	private ImageButton imageRemindersButton = null;
	/**
	 * searchTextView and the button fields stay null until their make method runs, which builds
	 * the view once and returns the same instance on every later call; the listeners below read
	 * the text through makeEditTextView for that reason.
	 */
	private EditText searchTextView = null;

	//Variables
	private int marginEdgeValue = 10;
	/**
	 * marginEdgeValue (10) is the outer gap, right of the scan button and left of the field, while
	 * this value, 0, sits between neighbours; setMargins takes both as raw pixels.
	 */
	private int marginControlsValue = 0;
	/**
	 * Both flags are read by addButtons to choose anchors; reInitializeControls also reads
	 * isVoiceDisabled to hide the voice button while the field is empty.
	 */
	private boolean isVoiceDisabled = false;
	private boolean isScannerDisabled = false;

	//Events
	private SearchBarcodeListener searchBarcodeListener = null;

	/**
	 * Both constructors build the whole view tree at once, while both disable flags are still
	 * false, so every button is placed.
	 */
	public SearchFieldControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addButtons();
	}

	public SearchFieldControl(Context context)
	{
		super(context);
		addButtons();
	}

	/**
	 * A null listener is allowed: every handler checks for it before calling, so events before
	 * this call are dropped.
	 */
	public void setSearchBarcodeListener(SearchBarcodeListener listener)
	{
		searchBarcodeListener = listener;
	}

	public void disableVoiceInput()
	{
		// Resetting to TYPE_TEXT_NONE makes the reInitializeControls call below skip its early
		// return even if the text state hasn't changed.
		currentType = TYPE_TEXT_NONE;
		isVoiceDisabled = true;
		// Runs the state pass again so the voice button is hidden while the field is empty. The
		// reminders button, anchored on it, then sits beside the scan button, because
		// RelativeLayout follows a gone view's own rule. With text the button is the create
		// button and shows again.
		reInitializeControls();
	}

	/**
	 * This does not rebuild the layout. The flag is read only by addButtons, which runs at
	 * construction.
	 */
	public void disableBarcodeInput()
	{
		// The scan button stays attached, and its visibility is not changed by
		// reInitializeControls.
		currentType = TYPE_TEXT_NONE;
		isScannerDisabled = true;
	}

//Creators start

	private RelativeLayout makeLinearAllView(Context context)
	{
		if (linearAllLayout == null)
		{
			linearAllLayout = new RelativeLayout(context);
			linearAllLayout.setId(View.generateViewId());
			linearAllLayout.setGravity(Gravity.CENTER_VERTICAL);
		}

		return linearAllLayout;
	}

	/**
	 * reInitializeControls later turns this into the create button when text is entered by
	 * swapping its background and click listener, and back to voice when empty.
	 */
	private ImageButton makeImageVoiceButton(Context context)
	{
		if (imageVoiceButton == null)
		{
			imageVoiceButton = new ImageButton(context);
			imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_voice));
			imageVoiceButton.setId(View.generateViewId());
			imageVoiceButton.setOnClickListener(voiceClickListener);
		}

		return imageVoiceButton;
	}

	/**
	 * Swapped by reInitializeControls between scanning (empty field) and product search (text
	 * entered).
	 */
	private ImageButton makeImageScanButton(Context context)
	{
		if (imageScanButton == null)
		{
			imageScanButton = new ImageButton(context);
			imageScanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_scan));
			imageScanButton.setId(View.generateViewId());
			imageScanButton.setOnClickListener(scanClickListener);
		}

		return imageScanButton;
	}

	private ImageButton makeImageSnap2AddButton(Context context)
	{
		if (imageSnap2AddButton == null)
		{
			imageSnap2AddButton = new ImageButton(context);
			imageSnap2AddButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_snap2add));
			imageSnap2AddButton.setId(View.generateViewId());
			imageSnap2AddButton.setOnClickListener(snap2AddClickListener);
		}

		return imageSnap2AddButton;
	}

	/**
	 * Shown only while the field is empty; reInitializeControls sets it GONE once text is entered.
	 */
	private ImageButton makeImageRemindersButton(Context context)
	{
		if (imageRemindersButton == null)
		{
			imageRemindersButton = new ImageButton(context);
			imageRemindersButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_reminders));
			imageRemindersButton.setId(View.generateViewId());
			imageRemindersButton.setOnClickListener(remindersClickListener);
		}

		return imageRemindersButton;
	}

	/**
	 * Builds the field once: styling, a single line, an IME setup, the search icon as right
	 * drawable, a length cap and the touch listener that clears it.
	 */
	private EditText makeEditTextView(Context context)
	{
		if (searchTextView == null)
		{
			searchTextView = new EditText(context);
			searchTextView.setId(View.generateViewId());
			searchTextView.setTextSize(16);
			searchTextView.setImeOptions(0x02000000);
			searchTextView.setHint(getResources().getString(R.string.messageTypeName));
			searchTextView.setHintTextColor(getResources().getColor(R.color.SearchBarHintColor));
			searchTextView.addTextChangedListener(editTextWatcher);
			searchTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
			searchTextView.setSingleLine();
			searchTextView.setBackgroundResource(R.drawable.search_bar);
			searchTextView.setTextColor(getResources().getColor(R.color.searchTextColor));
			searchTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
			searchTextView.setHorizontallyScrolling(false);
			searchTextView.setMaxLines(1);
			//custom cursor drawable through the hidden TextView field
			try
			{
				Field f;
				f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				// If the field can't be found or set, the exception is swallowed and the
				// platform's default cursor stays.
				f.set(searchTextView, R.drawable.my_cursor);
			}
			catch (Exception ignored)
			{
			}

			// Converts 15 dp to pixels, rounding to nearest: at density 2.0, 15 * 2.0 + 0.5 =
			// 30.5, cast to 30 px; at 1.5, 23.0 gives 23 px.
			final int dimensionPixelSize = (int) (15* this.getContext().getResources().getDisplayMetrics().density + 0.5f);
			searchTextView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
			// cancelTouchListener reads this right drawable's width, and reInitializeControls
			// always sets a right drawable too, so one is present from here on.
			searchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);

			InputFilter[] filters = new InputFilter[1];
			// LengthFilter cuts typed or pasted text at 400 characters.
			filters[0] = new InputFilter.LengthFilter(400);
			searchTextView.setFilters(filters);
			searchTextView.setOnTouchListener(cancelTouchListener);
		}

		return searchTextView;
	}

	/**
	 * Lays out right to left: scan at the parent's right, voice left of it, reminders left of
	 * voice, and the field filling what remains to the left. The getParent checks prevent adding a
	 * view twice, which addView would reject.
	 */
	private void addButtons()
	{
		EditText editText = makeEditTextView(getContext());
		RelativeLayout layoutRightButtons = makeLinearAllView(getContext());

		ImageButton imageScanButton = makeImageScanButton(getContext());
		ImageButton imageVoiceButton = makeImageVoiceButton(getContext());
		ImageButton imageRemindersButton = makeImageRemindersButton(getContext());

        RelativeLayout.LayoutParams paramsAll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsAll.addRule(RelativeLayout.CENTER_VERTICAL);

		if (layoutRightButtons.getParent() == null)
			this.addView(layoutRightButtons, paramsAll);

		if (!isScannerDisabled)
		{
            RelativeLayout.LayoutParams paramsScan = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A fresh id is set before any rule reads getId, so the rules below always anchor to
			// the id the view carries now.
			imageScanButton.setId(View.generateViewId());
			paramsScan.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsScan.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsScan.setMargins(marginControlsValue, 0, marginEdgeValue, 0);
			if (imageScanButton.getParent() == null)
				layoutRightButtons.addView(imageScanButton, paramsScan);
		}

		if (!isVoiceDisabled)
		{
            RelativeLayout.LayoutParams paramsVoice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageVoiceButton.setId(View.generateViewId());
			if (!isScannerDisabled)
				paramsVoice.addRule(RelativeLayout.LEFT_OF, imageScanButton.getId());
			else
				paramsVoice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsVoice.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsVoice.setMargins(marginControlsValue, 0, marginControlsValue, 0);
			if (imageVoiceButton.getParent() == null)
				layoutRightButtons.addView(imageVoiceButton, paramsVoice);
		}


        RelativeLayout.LayoutParams paramsReminders = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageRemindersButton.setId(View.generateViewId());
		// Anchors to the nearest button still present: for example, with voice disabled and scan
		// enabled, reminders goes left of scan; with both disabled it takes the right edge.
		if (!isVoiceDisabled)
			paramsReminders.addRule(RelativeLayout.LEFT_OF, imageVoiceButton.getId());
		else if (!isScannerDisabled)
			paramsReminders.addRule(RelativeLayout.LEFT_OF, imageScanButton.getId());
		else
			paramsReminders.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsReminders.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsReminders.setMargins(marginControlsValue, 0, marginControlsValue, 0);
		if (imageRemindersButton.getParent() == null)
			layoutRightButtons.addView(imageRemindersButton, paramsReminders);


        // FILL_PARENT width with LEFT_OF makes the field stretch from the parent's left edge, less
        // marginEdgeValue, up to the reminders button.
        RelativeLayout.LayoutParams paramsEditText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsEditText.addRule(RelativeLayout.LEFT_OF, imageRemindersButton.getId());
		paramsEditText.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsEditText.setMargins(marginEdgeValue, 0, marginControlsValue, 0);
		if (editText.getParent() == null)
			layoutRightButtons.addView(editText, paramsEditText);
		// The field takes focus as soon as it is built.
		editText.requestFocus();
	}

	/**
	 * Picks TYPE_TEXT_ENTERED for non-empty text and TYPE_TEXT_NOT_ENTERED for empty, then applies
	 * the matching icons, listeners and visibility only when that differs from currentType.
	 */
	private void reInitializeControls()
	{
		EditText editText = makeEditTextView(getContext());
		ImageButton imageScanButton = makeImageScanButton(getContext());
		ImageButton imageVoiceButton = makeImageVoiceButton(getContext());
		ImageButton imageRemindersButton = makeImageRemindersButton(getContext());

		int newType;
		if (editText.getText().toString().length() > 0)
		{
			newType = TYPE_TEXT_ENTERED;
		}
		else
		{
			newType = TYPE_TEXT_NOT_ENTERED;
		}
		// Returning here keeps typing a second character from reloading drawables that the first
		// character already set.
		if (newType == currentType)
			return;
		currentType = newType;
		if (currentType == TYPE_TEXT_ENTERED)
		{
			// For example, typing "m" into an empty field shows the clear icon, hides reminders,
			// and makes the voice and scan buttons act as create and product search.
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
			imageRemindersButton.setVisibility(View.GONE);
			imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_create));
			imageVoiceButton.setOnClickListener(createClickListener);
			imageVoiceButton.setVisibility(View.VISIBLE);
			imageScanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_product));
			imageScanButton.setOnClickListener(searchClickListener);
		}
		else
		{
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			imageRemindersButton.setVisibility(View.VISIBLE);
			imageVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_voice));
			imageVoiceButton.setOnClickListener(voiceClickListener);
			// The voice button is reset here each time because the entered branch forces it
			// visible even when voice is disabled.
			imageVoiceButton.setVisibility(isVoiceDisabled ? View.GONE : View.VISIBLE);
			imageScanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_search_scan));
			imageScanButton.setOnClickListener(scanClickListener);
		}
	}

	/**
	 * Detaches the field and buttons from the inner layout, then the inner layout from this
	 * control; the cached views stay in their fields.
	 */
	private void deleteAllControls()
	{
		RelativeLayout layoutRightButtons = makeLinearAllView(getContext());
		layoutRightButtons.removeAllViews();
		this.removeAllViews();
	}


	//Creators start End
	public void setText(String value)
	{
		// The watcher is detached while setting text, so the listener gets no onTextChange;
		// reInitializeControls is then called directly so the buttons still follow the new text.
		EditText editText = makeEditTextView(getContext());
		editText.removeTextChangedListener(editTextWatcher);
		editText.setText(value);
		editText.addTextChangedListener(editTextWatcher);
		reInitializeControls();
	}

	public void setAddKeyOnKeyboard()
	{
		EditText editText = makeEditTextView(getContext());
		// setImeOptions replaces the whole value, so the no-fullscreen and no-extract flags set at
		// creation no longer apply; the Done key now reaches addActionListener.
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(addActionListener);
	}

	public String getText()
	{
		EditText editText = makeEditTextView(getContext());
		// Reads the live field text, so it also reflects edits since the last setText.
		return editText.getText().toString();
	}

	/**
	 * Holds the text as it was before the edit in progress; beforeTextChanged fills it and
	 * onTextChanged compares against it.
	 */
	private String previousTextValue = "";

	TextWatcher editTextWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			previousTextValue = s.toString();
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String newTextValue = s.toString();
			//compare if text value is changed
			if ((previousTextValue != null && newTextValue != null && previousTextValue.equals(newTextValue)) || (previousTextValue == null && newTextValue == null))
			{
				Logger.log("editTextWatcher.onTextChanged cancelled, newTextValue is same as previousTextValue", 0);
				return;
			}

			// Buttons are updated before the listener hears the change, so the listener already
			// sees the new button state.
			reInitializeControls();
			if (searchBarcodeListener != null)
			{
				EditText editText = makeEditTextView(getContext());
				searchBarcodeListener.onTextChange(editText.getText().toString());
			}
		}
	};

	TextView.OnEditorActionListener addActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				if (searchBarcodeListener != null)
				{
					EditText editText = makeEditTextView(getContext());
					searchBarcodeListener.onCreateClick(editText.getText().toString());
				}
			}
			// Returns true for every action, not just Done, so the EditText does no default
			// handling of any editor action.
			return true;
		}
	};

	View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			EditText editText = makeEditTextView(getContext());
			// Clearing fires editTextWatcher when text was present, which switches the buttons
			// back to the empty state and reports "" to the listener.
			editText.setText("");
			editText.requestFocus();
		}
	};

	View.OnTouchListener cancelTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(final View v, MotionEvent event)
		{
			// A release counts as a tap on the right drawable if its x within the field is within
			// two drawable widths of the field's right edge. For example, with width = 1000 and a
			// 48 px drawable, any x of 904 or more counts.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				//clear the text when the right drawable is touched
				if (event.getX() >= (searchTextView.getWidth() - (searchTextView.getCompoundDrawables()[2].getBounds().width() * 2)))
				{
					// The region covers whichever right icon is showing; tapping the search icon
					// on an empty field sets "" again, which the watcher ignores as unchanged.
					searchTextView.setText("");
					searchTextView.requestFocus();
					// Both paths return false, so the EditText still handles the touch itself
					// after any clearing.
					return false;
				}
			}
			return false;
		}
	};

	View.OnClickListener voiceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (searchBarcodeListener != null)
			{
				EditText editText = makeEditTextView(getContext());
				// onVoiceClick takes no text, unlike the scan, search and create callbacks.
				searchBarcodeListener.onVoiceClick();
			}
		}
	};

	/**
	 * Attached to the scan button while the field is empty; passes the field's current text to
	 * onScanClick.
	 */
	View.OnClickListener scanClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (searchBarcodeListener != null)
			{
				EditText editText = makeEditTextView(getContext());
				searchBarcodeListener.onScanClick(editText.getText().toString());
			}
		}
	};

	/**
	 * Forwards to onSnap2AddClick without the field text.
	 */
	View.OnClickListener snap2AddClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (searchBarcodeListener != null)
			{
				searchBarcodeListener.onSnap2AddClick();
			}
		}
	};

    /**
     * Attached to the voice button while text is entered; sends the same callback as the Done key
     * from setAddKeyOnKeyboard.
     */
    View.OnClickListener createClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (searchBarcodeListener != null)
            {
                EditText editText = makeEditTextView(getContext());
                searchBarcodeListener.onCreateClick(editText.getText().toString());
            }
        }
    };

    /**
     * Attached to the scan button while text is entered; passes the text to onSearchClick.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (searchBarcodeListener != null)
            {
                EditText editText = makeEditTextView(getContext());
                searchBarcodeListener.onSearchClick(editText.getText().toString());
            }
        }
    };

	/**
	 * The reminders button reports through onFavoritesClick; it is clickable only while the field
	 * is empty, since it is hidden otherwise.
	 */
	View.OnClickListener remindersClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (searchBarcodeListener != null)
			{
				searchBarcodeListener.onFavoritesClick();
			}
		}
	};
}
