/*
 * A row with a title, a checkmark shown only when checked and an optional separator above it. The
 * constructors read XML attributes into fields, then init inflates the layout, finds the views and
 * applies those fields through the setters, which skip any view that is not found.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.pdn.common.Logger;

public class FakeCheckableCell extends RelativeLayout {

    // Fields
    private String initTitleText = "";
    /**
     * The checked state is not read from XML, so it starts false and changes only through
     * setIsChecked.
     */
    private boolean isChecked = false;
    private boolean isUpperSeparatorVisible = false;

    // Default values
    private static final boolean DEFAULT_IS_CHECKED = false;
    private static final boolean DEFAULT_IS_UPPER_SEPARATOR_VISIBLE = false;

    // Controls
    private TextView cellTitle;
    private ImageView checkmark;
    private View upperSeparator;

    public FakeCheckableCell(Context context) {
        super(context);
        init();
    }

    public FakeCheckableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reading attributes before init lets init apply the XML title and separator flag; the
        // one-argument constructor keeps the defaults.
        extractAttributes(attrs);
        init();
    }

    public FakeCheckableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(attrs);
        init();
    }

    private void init() {
        // Inflates into this cell, so the ids below resolve among its own children.
        inflate(getContext(), R.layout.fake_checkable_cell, this);

        cellTitle = (TextView) findViewById(R.id.cell_title);
        checkmark = (ImageView) findViewById(R.id.checkmark);
        upperSeparator = findViewById(R.id.upperSeparator);

        setTitleText(initTitleText);
        setIsChecked(isChecked);
        setIsUpperSeparatorVisible(isUpperSeparatorVisible);
    }

    private void extractAttributes(AttributeSet attrs) {
        try {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FakeCheckableCell, 0, 0);
            // Indices must match the order of the generated styleable array; an unset title gives
            // null, and the empty default then stays.
            String newTitleText = a.getString(1);
            isUpperSeparatorVisible = a.getBoolean(0, DEFAULT_IS_UPPER_SEPARATOR_VISIBLE);
            a.recycle();
            if (newTitleText != null) initTitleText = newTitleText;
        } catch (Exception e) {
            Logger.log(String.format("FakeChecableCell attributes initialization error: %s", e.getMessage()));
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
        // Only the title follows the enabled state; the checkmark and separator are left
        // unchanged.
        if (cellTitle != null)
            cellTitle.setEnabled(enabled);
    }

    public void setTitleText(String newText) {
        if (cellTitle != null) {
            cellTitle.setText(newText);
        }
    }

    public void setIsChecked(boolean newIsChecked) {
        isChecked = newIsChecked;
        if (checkmark != null) {
            // An unchecked row hides the checkmark with GONE, so it takes no room.
            checkmark.setVisibility((isChecked) ? VISIBLE : GONE);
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
