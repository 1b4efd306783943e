/*
 * A settings-style row that shows a title, an optional value, a chevron, an optional icon beside
 * the title and an optional separator above it. The constructors first read XML attributes into
 * fields, then init inflates the layout, finds the child views and pushes those fields into them
 * through the public setters. Each setter stores its flag and updates the view, and skips a view
 * that is not found.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.pdn.common.Logger;

public class FakeCellWithValue extends RelativeLayout {

    // Fields
    private String initTitleText = "";
    /**
     * Text read from XML is kept only until init applies it; setTitleText and setValueText change
     * the views but not these fields.
     */
    private String initValueText = "";
    private boolean isChevronHidden = false;
    private boolean isValuePresent = true;
    private boolean isUpperSeparatorVisible = false;

    // Default values
    private static final boolean DEFAULT_IS_CHEVRON_HIDDEN = false;
    private static final boolean DEFAULT_IS_VALUE_PRESENT = true;
    private static final boolean DEFAULT_IS_UPPER_SEPARATOR_VISIBLE = false;

    // Controls
    private TextView cellTitle;
    private TextView cellValue;
    private ImageView chevron;
    private ImageView cellTitleRightIcon;
    private View upperSeparator;

    public FakeCellWithValue(Context context) {
        super(context);
        init();
    }

    public FakeCellWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the fields already hold the XML values when init
        // applies them; the one-argument constructor skips this and keeps the field defaults.
        extractAttributes(attrs);
        init();
    }

    public FakeCellWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(attrs);
        init();
    }

    private void init() {
        // Inflates into this cell itself, so the ids looked up below resolve among its own
        // children.
        inflate(getContext(), R.layout.fake_cell_with_value, this);

        cellTitle = (TextView) findViewById(R.id.cell_title);
        cellValue = (TextView) findViewById(R.id.cell_value);
        chevron = (ImageView) findViewById(R.id.chevron);
        cellTitleRightIcon = (ImageView) findViewById(R.id.cell_title_right_icon);
        upperSeparator = findViewById(R.id.upperSeparator);

        setTitleText(initTitleText);
        setValueText(initValueText);
        setIsChevronHidden(isChevronHidden);
        setIsValuePresent(isValuePresent);
        setIsUpperSeparatorVisible(isUpperSeparatorVisible);
    }

    private void extractAttributes(AttributeSet attrs) {
        try {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FakeCellWithValue, 0, 0);
            // Attributes are read by position, so these indices must match the order of the
            // generated styleable array; getString gives null for an unset attribute, and the
            // checks below then keep the empty default.
            String newTitleText = a.getString(3);
            String newValueText = a.getString(4);
            isValuePresent = a.getBoolean(2, DEFAULT_IS_VALUE_PRESENT);
            isUpperSeparatorVisible = a.getBoolean(1, DEFAULT_IS_UPPER_SEPARATOR_VISIBLE);
            isChevronHidden = a.getBoolean(0, DEFAULT_IS_CHEVRON_HIDDEN);
            a.recycle();
            if (newTitleText != null) initTitleText = newTitleText;
            if (newValueText != null) initValueText = newValueText;
        } catch (Exception e) {
            Logger.log(String.format("FakeCellWithValue attributes initialization error: %s", e.getMessage()));
        }
    }

    public void cleanup() {
        destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        destroy();
        create();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the two text views follow the enabled state, so their styling matches the cell; the
        // chevron and icon are left as they are.
        if (cellTitle != null)
            cellTitle.setEnabled(enabled);
        if (cellValue != null)
            cellValue.setEnabled(enabled);
    }

    public void setTitleText(String newText) {
        if (cellTitle != null) {
            cellTitle.setText(newText);
        }
    }

    public void setValueText(String newText) {
        if (cellValue != null) {
            cellValue.setText(newText);
        }
    }

    public void setIsChevronHidden(boolean newIsChevronHidden) {
        isChevronHidden = newIsChevronHidden;
        if (chevron != null) {
            // GONE rather than INVISIBLE, so a hidden chevron or value takes no room in the row.
            chevron.setVisibility((isChevronHidden) ? GONE : VISIBLE);
        }
    }

    public void setIsValuePresent(boolean newIsValuePresent) {
        isValuePresent = newIsValuePresent;
        if (cellValue != null) {
            cellValue.setVisibility((isValuePresent) ? VISIBLE : GONE);
        }
    }

    public void setCellTitleRightIcon(Drawable newDrawable) {
        if (cellTitleRightIcon != null) {
            // Passing null both hides the icon and clears it; a non-null drawable makes it visible
            // again.
            if (newDrawable != null) {
                cellTitleRightIcon.setVisibility(VISIBLE);
            } else {
                cellTitleRightIcon.setVisibility(GONE);
            }
            cellTitleRightIcon.setImageDrawable(newDrawable);
        }
    }

    public void setIsUpperSeparatorVisible(boolean newIsUpperSeparatorVisible) {
        isUpperSeparatorVisible = newIsUpperSeparatorVisible;
        if (upperSeparator != null) {
            upperSeparator.setVisibility((isUpperSeparatorVisible) ? VISIBLE : GONE);
        }
    }

    private void create() {

    }

    private void destroy() {

    }
}
