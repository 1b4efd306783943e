/*
 * A row control that inflates a layout with a title, a checkbox, an optional right icon and an
 * upper separator. The two- and three-argument constructors first read XML attributes into fields,
 * and init then pushes those values into the views through the same public setters that callers
 * use; the one-argument constructor keeps the defaults. The checked and separator flags are also
 * kept in fields, and getIsCheckboxChecked refreshes the checked flag from the live checkbox.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.pdn.common.Logger;

public class FakeCellWithCheckbox extends RelativeLayout 
{
	// Variables ==========================================================================================================
	
	private static final boolean DEFAULT_IS_CHECKBOX_CHECKED = false;
	private static final boolean DEFAULT_IS_UPPER_SEPARATOR_VISIBLE = false;
	
	private String initTitleText = "";
	/**
	 * Holds the XML value until init applies it; after that it mirrors the last value set or read,
	 * and it does not follow user taps until getIsCheckboxChecked is called.
	 */
	private boolean isCheckboxChecked = DEFAULT_IS_CHECKBOX_CHECKED;
	private boolean isUpperSeparatorVisible = DEFAULT_IS_UPPER_SEPARATOR_VISIBLE;
	
	private TextView cellTitle;
	private CheckBox cellCheckbox;
	private ImageView cellTitleRightIcon;
	private View upperSeparator;
	
	// Methods ============================================================================================================
	
	public FakeCellWithCheckbox(Context context)
	{
		super(context);
		this.init();
	}
	
	public FakeCellWithCheckbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.extractAttributes(attrs);
		this.init();
	}
	
	public FakeCellWithCheckbox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.extractAttributes(attrs);
		this.init();
	}

	private void init()
	{
		inflate(this.getContext(), R.layout.fake_cell_with_checkbox, this);
		
		cellTitle = (TextView)findViewById(R.id.cell_title);
		cellCheckbox = (CheckBox)findViewById(R.id.cell_checkbox);
		cellTitleRightIcon = (ImageView)findViewById(R.id.cell_title_right_icon);
		upperSeparator = findViewById(R.id.upperSeparator);
		
		// extractAttributes filled these fields before this runs, so these calls turn the XML
		// values into view state.
		this.setTitleText(this.initTitleText);
		this.setIsCheckboxChecked(this.isCheckboxChecked);
		this.setIsUpperSeparatorVisible(this.isUpperSeparatorVisible);
	}

	private void destroy()
	{
	}
	
	private void create()
	{
	}
	
	private void extractAttributes(AttributeSet attrs)
	{
		try
		{
			TypedArray arr = this.getContext().obtainStyledAttributes(attrs, R.styleable.FakeCellWithCheckbox, 0, 0);
			// Indices 0 to 2 are positions in the R.styleable.FakeCellWithCheckbox array and must
			// match its attribute order.
			String titleText = arr.getString(2);
			this.isCheckboxChecked = arr.getBoolean(0, DEFAULT_IS_CHECKBOX_CHECKED);
			this.isUpperSeparatorVisible = arr.getBoolean(1, DEFAULT_IS_UPPER_SEPARATOR_VISIBLE);
			arr.recycle();
			
			// A missing title attribute leaves the empty-string default.
			if (titleText != null)
        	{
				this.initTitleText = titleText; 
        	}
		}
		catch (Exception ex)
		{
			// Any failure is only logged: fields already read keep their new values, and the rest
			// keep their defaults.
			Logger.log(String.format("FakeCellWithCheckbox attributes initialization error: %s",
				ex.getMessage()));
		}
	}
		
	// Overrides ========================================================================================================
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		this.destroy();
		this.create();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		this.destroy();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Only the title is enabled or disabled; the checkbox keeps its own enabled state.
		if (cellTitle != null)
		{
			cellTitle.setEnabled(enabled);
		}
	}
	
	// Methods ===============================================================
	
	public void cleanup()
	{
		this.destroy();
	}
	
	public void setTitleText(String pTitleText)
	{
		if (cellTitle != null)
        {
			cellTitle.setText(pTitleText);
        }
	}
	
	public void setIsCheckboxChecked(boolean pIsCheckboxChecked)
	{
		this.isCheckboxChecked = pIsCheckboxChecked;
		if (cellCheckbox != null)
        {
			cellCheckbox.setChecked(this.isCheckboxChecked);
        }
	}
	
	/**
	 * The user can tap the checkbox without going through the setter, so the live state is copied
	 * back into the field before returning; when the checkbox is absent, the cached value is
	 * returned.
	 */
	public boolean getIsCheckboxChecked()
	{
		if (cellCheckbox != null)
        {
			this.isCheckboxChecked = cellCheckbox.isChecked();
        }
		return this.isCheckboxChecked;
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		if (cellCheckbox != null)
        {
			cellCheckbox.setOnCheckedChangeListener(listener);
        }
	}
	
	/**
	 * A null drawable hides the icon with GONE so it takes no space; any other drawable shows it.
	 */
	public void setCellTitleRightIcon(Drawable iconDrawable)
	{
		if (cellTitleRightIcon != null)
        {
			if (iconDrawable != null)
			{
				cellTitleRightIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				cellTitleRightIcon.setVisibility(View.GONE);
			}
			
			cellTitleRightIcon.setImageDrawable(iconDrawable);
        }
	}
	
	public void setIsUpperSeparatorVisible(boolean pIsUpperSeparatorVisible)
	{
		this.isUpperSeparatorVisible = pIsUpperSeparatorVisible;
		if (upperSeparator != null)
		{
			upperSeparator.setVisibility(this.isUpperSeparatorVisible ? View.VISIBLE : View.GONE);
		}
	}
}
