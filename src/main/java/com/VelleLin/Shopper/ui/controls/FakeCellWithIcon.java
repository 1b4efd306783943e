/*
 * A row control that inflates either a layout chosen by XML attribute or a default one, then fills
 * in a title, left and right icons, a chevron and an upper separator, each found by id. The two-
 * and three-argument constructors read all attributes into fields before init, and init uses them
 * to pick the layout and configure the views; the one-argument constructor keeps every default.
 * Each setter checks its view for null, so a layout without some of these views still works.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.pdn.common.Logger;

public class FakeCellWithIcon extends RelativeLayout 
{
	// Variables ==========================================================================================================
	
	private static final boolean DEFAULT_IS_CHEVRON_HIDDEN = true;
	private static final boolean DEFAULT_IS_UPPER_SEPARATOR_VISIBLE = false;
	private static final boolean DEFAULT_IS_USING_REGULAR_FONT = false;
	/**
	 * -1 marks an int or float attribute that was not given; init then leaves the related view as
	 * the layout defines it.
	 */
	private static final int INT_VALUE_NOT_SET = -1;
	private static final float FLOAT_VALUE_NOT_SET = -1;
	
	private String initTitleText = "";
	private boolean isChevronHidden = DEFAULT_IS_CHEVRON_HIDDEN;
	private boolean isUpperSeparatorVisible = DEFAULT_IS_UPPER_SEPARATOR_VISIBLE;
	private boolean isUsingRegularFont = DEFAULT_IS_USING_REGULAR_FONT;
	private int iconResourceId = INT_VALUE_NOT_SET;
	private int rightIconResourceId = INT_VALUE_NOT_SET;
	private int customLayoutId = INT_VALUE_NOT_SET;
	private float customTextSize = FLOAT_VALUE_NOT_SET;
	
	private TextView cellTitle;
	private ImageView cellIconRight;
	private ImageView cellIconLeft;
	private ImageView chevron;
	private View upperSeparator;
	
	// Methods ============================================================================================================
	
	public FakeCellWithIcon(Context context)
	{
		super(context);
		this.init();
	}
	
	public FakeCellWithIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.extractAttributes(attrs);
		this.init();
	}
	
	public FakeCellWithIcon(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.extractAttributes(attrs);
		this.init();
	}

	private void init()
	{
		// The layout choice comes from extractAttributes, so it has to be read before init runs. A
		// custom layout is looked up by the same ids. Views it lacks are skipped.
		if (customLayoutId != INT_VALUE_NOT_SET)
		{
			inflate(this.getContext(), customLayoutId, this);
		}
		else
		{
			inflate(this.getContext(), R.layout.fake_cell_with_icon, this);
		}
		
		this.cellTitle = (TextView)findViewById(R.id.cell_title);
		cellIconLeft = (ImageView)findViewById(R.id.cell_icon);
		cellIconRight = (ImageView)findViewById(R.id.cell_icon_right);
		chevron = (ImageView)findViewById(R.id.chevron);
		upperSeparator = findViewById(R.id.upperSeparator);
		// The right icon starts hidden and shows only once a right icon resource is set.
		if (cellIconRight != null)
		{
			cellIconRight.setVisibility(View.GONE);
		}
		
		this.setTitleText(this.initTitleText);
		this.setIsChevronHidden(this.isChevronHidden);
		this.setIsUpperSeparatorVisible(this.isUpperSeparatorVisible);
		// Without an icon attribute, the left image stays as the layout defines it.
		if (iconResourceId != INT_VALUE_NOT_SET)
		{
			this.setIconResourceId(iconResourceId);
		}
		if (rightIconResourceId != INT_VALUE_NOT_SET)
		{
			this.setRightIconResourceId(rightIconResourceId);
		}
		
		// The title gets the custom bold typeface unless the regular-font attribute is true.
		if (cellTitle != null && !this.isUsingRegularFont)
		{
			cellTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		}
		
		if (cellTitle != null)
		{
			// The size is applied in sp, so a value of 18 renders as 18 sp; the -1 default leaves
			// the layout's own size.
			if (customTextSize != FLOAT_VALUE_NOT_SET)
			{
				cellTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.customTextSize);
			}
		}
		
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
			TypedArray arr = this.getContext().obtainStyledAttributes(attrs, R.styleable.FakeCellWithIcon, 0, 0);
			// Indices 0 to 7 are positions in the R.styleable.FakeCellWithIcon array and must
			// match its attribute order; the text size is read as a plain float, not as a
			// dimension.
			String titleText = arr.getString(7);
			this.iconResourceId = arr.getResourceId(1, INT_VALUE_NOT_SET);
			this.customTextSize = arr.getFloat(6, FLOAT_VALUE_NOT_SET);
			this.rightIconResourceId = arr.getResourceId(5, INT_VALUE_NOT_SET);
			this.customLayoutId = arr.getResourceId(0, INT_VALUE_NOT_SET);
			this.isUpperSeparatorVisible = arr.getBoolean(3, DEFAULT_IS_UPPER_SEPARATOR_VISIBLE);
			this.isUsingRegularFont = arr.getBoolean(4, DEFAULT_IS_USING_REGULAR_FONT);
			// The chevron stays hidden unless the attribute sets this to false.
			this.isChevronHidden = arr.getBoolean(2, DEFAULT_IS_CHEVRON_HIDDEN);
			arr.recycle();
			
			if (titleText != null)
			{
				this.initTitleText = titleText; 
			}
		}
		catch (Exception ex)
		{
			// On failure the error is logged, and init runs with the defaults plus any values read
			// before the failure.
			Logger.log(String.format("FakeCellWithIcon attributes initialization error: %s",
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
		
		// Only the title follows the enabled state; the icons and the chevron do not change.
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
	
	/**
	 * Passes the id straight to the left image; unlike the right icon, its visibility is not
	 * changed.
	 */
	public void setIconResourceId(int pIconResourceId)
	{
		if (cellIconLeft != null)
		{
			cellIconLeft.setImageResource(pIconResourceId);
		}
	}
	
	/**
	 * Setting a right icon also makes it visible, undoing the GONE that init applies.
	 */
	public void setRightIconResourceId(int pIconResourceId)
	{
		if (cellIconRight != null)
		{
			cellIconRight.setImageResource(pIconResourceId);
			cellIconRight.setVisibility(View.VISIBLE);
		}
	}
	
	public void setIsChevronHidden(boolean pIsChevronHidden)
	{
		this.isChevronHidden = pIsChevronHidden;
		if (chevron != null)
		{
			chevron.setVisibility(this.isChevronHidden ? View.GONE : View.VISIBLE);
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
