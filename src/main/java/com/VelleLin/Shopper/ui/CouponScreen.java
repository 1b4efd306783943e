/*
 * Edits the coupon of one shopping-list item: its type (none, currency or percent), its value and
 * its expiration date. When the launching intent supplies a ListItemObj, edits are written
 * straight into it. When it does not (isNew), edits go into temp fields that arrived with the item
 * name. Checkbox taps, the date picker and the clear buttons update that state and call
 * refreshCouponUI to redraw the value row and date button. Leaving through the back button or the
 * back key parses the typed value, stores it, and returns the item plus the temp fields as
 * RESULT_OK extras.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.Utility;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.enums.CouponType;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implements OnDateSetListener so that the DatePickerDialog opened by dateClickListener reports
 * the chosen date to onDateSet.
 */
public class CouponScreen extends DontSleepManagerActivity implements OnDateSetListener {
    /**
     * Dialog id that onCreateDialog turns into the coupon_info_not_init message dialog.
     */
    protected final int COUPON_INFO_NOT_INITIALIZED = 44;

    /**
     * Null when the coupon belongs to an item without a ListItemObj; isNew tests exactly this, and
     * every edit branches on it.
     */
    protected ListItemObj listItemObj;
    /**
     * These working copies are changed only while listItemObj is null. They are read from the
     * extras at start and returned by storeResultsAndClose whether or not they changed.
     */
    private CouponType tempCouponType;
    private float tempCouponValue;
    private Date tempExpirationDate;
    private String tempItemName;

    protected CheckBox checkBoxNone;
    protected CheckBox checkBoxCurrency;
    protected CheckBox checkBoxPercent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_screen);

        // These extra keys match the ones storeResultsAndClose writes back, except listItem, which
        // returns as couponListItem.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listItemObj = (ListItemObj) extras.getSerializable("listItem");
            tempCouponType = (CouponType)extras.getSerializable("tempItemCouponType");
            tempCouponValue = extras.getFloat("tempItemCouponValue");
            tempExpirationDate = (Date)extras.getSerializable("tempItemExpirationDate");
            tempItemName = extras.getString("tempItemName");
        }

        checkBoxNone = (CheckBox) findViewById(R.id.none_checkbox);
        checkBoxCurrency = (CheckBox) findViewById(R.id.currency_checkbox);
        checkBoxPercent = (CheckBox) findViewById(R.id.percent_checkbox);

        // Order matters here. setTextOnScreen puts the currencyText string on currency_title, and
        // fillCurrencyLabel then replaces it with the currency symbol. configUI draws the value
        // row before initCheckBoxes checks a box and writes the type back.
        setNeverDateButtonText();
        setTextOnScreen();
        fillCurrencyLabel();
        configUI();
        initCheckBoxes();
        setAllListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isNew() {
        return listItemObj == null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case COUPON_INFO_NOT_INITIALIZED:
                dialog = getDialog(getResources().getString(R.string.coupon_info_not_init));
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Builds a title-less, cancelable alert from the custom_alert_dialog layout with a single
     * button: the right button is hidden, and the left one, labelled cancelButton, only cancels
     * the dialog.
     */
    private Dialog getDialog(String dialogtext) {
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
        TextView dialogTitleText = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        dialogText.setText(dialogtext);
        dialogTitleText.setText("");

        final Button leftButton = (Button) dialog.findViewById(R.id.left_button);
        final Button rightButton = (Button) dialog.findViewById(R.id.right_button);
        leftButton.setText(getResources().getString(R.string.cancelButton));
        rightButton.setVisibility(View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * fill the text of the currency label according to currency symbol
     */
    private void fillCurrencyLabel() {
        TextView currencyTitle = (TextView) findViewById(R.id.currency_title);
        currencyTitle.setText(getCurrency().getSymbol());
    }

    /**
     * Wires the three type checkboxes, the date button, the back button and the two clear buttons
     * to the listener fields declared further down.
     */
    protected void setAllListeners() {
        checkBoxNone.setOnClickListener(noneOnClickListener);
        checkBoxCurrency.setOnClickListener(currencyOnClickListener);
        checkBoxPercent.setOnClickListener(percentOnClickListener);
        Button dateButton = (Button) findViewById(R.id.DateButton);
        dateButton.setOnClickListener(dateClickListener);
        ImageButton backButton = (ImageButton) findViewById(R.id.BackButton);
        backButton.setOnClickListener(backListener);
        ImageButton clearValueButton = (ImageButton) findViewById(R.id.ClearValueButton);
        clearValueButton.setOnClickListener(clearValueListener);
        ImageButton clearDateButton = (ImageButton) findViewById(R.id.ClearDateButton);
        clearDateButton.setOnClickListener(clearDateListener);
    }

    /**
     * Gives the five static labels the NORMAL custom font and their localized texts.
     */
    private void setTextOnScreen() {
        TextView none = (TextView) findViewById(R.id.none_title);
        TextView currency = (TextView) findViewById(R.id.currency_title);
        TextView percent = (TextView) findViewById(R.id.percent_title);
        TextView valueLabel = (TextView) findViewById(R.id.valueLabel);
        TextView expirationLabel = (TextView) findViewById(R.id.expirationLabel);

        none.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        currency.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        percent.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        valueLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
        expirationLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));

        none.setText(getResources().getString(R.string.noneText));
        currency.setText(getResources().getString(R.string.currencyText));
        percent.setText(getResources().getString(R.string.percentText));
        valueLabel.setText(getResources().getString(R.string.valueText));
        expirationLabel.setText(getResources().getString(R.string.expirationText));
    }

    protected void configUI() {
        TextView itemName = (TextView) findViewById(R.id.ItemNameLabel);
        itemName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));

        if (listItemObj != null) {
            itemName.setText(listItemObj.getName());
        } else {
            itemName.setText(tempItemName);
        }
        refreshCouponUI();
    }

    /**
     * Uses US currency formatting when the default locale's country code is "CS", and the default
     * locale's formatting otherwise. getCurrency and the parsing fallback in
     * setCouponValueToListItem apply the same rule.
     */
    private NumberFormat getCurrencyFormat() {
        if (Locale.getDefault().getCountry().equals("CS"))
            return NumberFormat.getCurrencyInstance(Locale.US);
        else
            return NumberFormat.getCurrencyInstance(Locale.getDefault());
    }

    /**
     * Follows the same "CS" rule as getCurrencyFormat; for other countries it delegates to
     * Utility.getCurrency.
     */
    private Currency getCurrency() {
        if (Locale.getDefault().getCountry().equals("CS"))
            return Currency.getInstance(Locale.US);
        else
            return Utility.getCurrency();
    }
    /**
     * Refresh the coupon corresponding UI according to the coupon Type
     *
     */
    protected void refreshCouponUI() {
        // Two parallel branches draw the same row, one from listItemObj and one from the temp
        // fields. NONE hides the value row with INVISIBLE, which keeps its space in the layout.
        LinearLayout couponValueLayout = (LinearLayout) findViewById(R.id.couponValueLayout);

        if (!isNew()) {
            if (listItemObj.getCouponType().equals(CouponType.NONE)) {
                couponValueLayout.setVisibility(View.INVISIBLE);
            } else {
                couponValueLayout.setVisibility(View.VISIBLE);
                TextView dollarSign = (TextView) findViewById(R.id.dollarSign);
                TextView percentSign = (TextView) findViewById(R.id.percentSign);
                EditText value = (EditText) findViewById(R.id.valueEdit);

                // Currency gets a left-aligned field with the currency sign and a 0.00 hint;
                // percent gets a right-aligned field with the percent sign and a 0 hint.
                if (listItemObj.getCouponType().equals(CouponType.CURRENCY)) {
                    dollarSign.setVisibility(View.VISIBLE);
                    percentSign.setVisibility(View.GONE);
                    value.setHint("0.00");
                    value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (listItemObj.getCouponType().equals(CouponType.PERCENT)) {
                    dollarSign.setVisibility(View.GONE);
                    percentSign.setVisibility(View.VISIBLE);
                    value.setHint("0");
                    value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                float couponValue = listItemObj.getCouponValue();
                // A value of 0 or less shows as an empty field with the hint. Currency values are
                // formatted for the locale and then stripped of the symbol, so 12.5 in a US locale
                // becomes $12.50 and then 12.50. Percent values use Float's string form, so 15
                // shows as 15.0.
                if (couponValue > 0) {
                    if (listItemObj.getCouponType().equals(CouponType.CURRENCY)) {
                        NumberFormat currencyFormat = getCurrencyFormat();
                        Currency currency = getCurrency();
                        value.setText("" + currencyFormat.format(couponValue).replace(currency.getSymbol(), ""));
                    } else
                        value.setText("" + couponValue);
                } else
                    value.setText("");

                Date expirationDate = listItemObj.getCouponExpiration();
                // A null date, or one at epoch time 0, counts as no expiration, and the date
                // button keeps its current text, which onCreate set to the never label.
                if (expirationDate != null && expirationDate.getTime() != 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Button dateButton = (Button) findViewById(R.id.DateButton);
                    String dateToShow = dateFormat.format(expirationDate);
                    dateButton.setText(dateToShow);
                }
            }
        }else{
            if (tempCouponType.equals(CouponType.NONE)) {
                couponValueLayout.setVisibility(View.INVISIBLE);
            } else {
                couponValueLayout.setVisibility(View.VISIBLE);
                TextView dollarSign = (TextView) findViewById(R.id.dollarSign);
                TextView percentSign = (TextView) findViewById(R.id.percentSign);
                EditText value = (EditText) findViewById(R.id.valueEdit);

                if (tempCouponType.equals(CouponType.CURRENCY)) {
                    dollarSign.setVisibility(View.VISIBLE);
                    percentSign.setVisibility(View.GONE);
                    value.setHint("0.00");
                    value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (tempCouponType.equals(CouponType.PERCENT)) {
                    dollarSign.setVisibility(View.GONE);
                    percentSign.setVisibility(View.VISIBLE);
                    value.setHint("0");
                    value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                // Unlike the item branch, a value of 0 here leaves the field's text untouched.
                float couponValue = tempCouponValue;
                if (couponValue > 0) {
                    if (tempCouponType.equals(CouponType.CURRENCY)) {
                        NumberFormat currencyFormat = getCurrencyFormat();
                        Currency currency = getCurrency();
                        value.setText("" + currencyFormat.format(couponValue).replace(currency.getSymbol(), ""));
                    } else
                        value.setText("" + couponValue);
                }

                Date expirationDate = tempExpirationDate;
                if (expirationDate != null && expirationDate.getTime() != 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Button dateButton = (Button) findViewById(R.id.DateButton);
                    String dateToShow = dateFormat.format(expirationDate);
                    dateButton.setText(dateToShow);
                }
            }
        }
    }

    /**
     * Prefers the item's own type and falls back to tempCouponType. Because selectCheckBox writes
     * the type back, an item whose type was null receives tempCouponType.
     */
    protected void initCheckBoxes() {
        if (listItemObj != null && listItemObj.getCouponType() != null)
            selectCheckBox(listItemObj.getCouponType());
        else
            selectCheckBox(tempCouponType);
    }

    /**
     * A type matching none of the three cases leaves every box as it was and the stored type
     * unchanged.
     */
    protected void selectCheckBox(CouponType couponType) {
        if (couponType.equals(CouponType.NONE))
            setNoneSelected();
        else if (couponType.equals(CouponType.CURRENCY))
            setCurrencySelected();
        else if (couponType.equals(CouponType.PERCENT))
            setPercentSelected();
    }

    /**
     * Each type listener first enforces single selection and stores the type, then redraws. The
     * framework toggles a CheckBox before calling onClick, so a tap on the box that is already
     * checked is set back to checked here.
     */
    View.OnClickListener noneOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setNoneSelected();
            refreshCouponUI();
        }
    };

    View.OnClickListener currencyOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setCurrencySelected();
            refreshCouponUI();
        }
    };

    View.OnClickListener percentOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setPercentSelected();
            refreshCouponUI();
        }
    };

    /**
     * Routes the type to listItemObj when it exists and to tempCouponType otherwise; the other
     * holder is not touched.
     */
    private void setCouponTypeToListItem(CouponType type){
        if(listItemObj != null) {
            listItemObj.setCouponType(type);
        }else{
            tempCouponType = type;
        }
    }

    protected void setNoneSelected() {
        checkBoxNone.setChecked(true);
        checkBoxCurrency.setChecked(false);
        checkBoxPercent.setChecked(false);
        setCouponTypeToListItem(CouponType.NONE);
    }

    protected void setCurrencySelected() {
        checkBoxNone.setChecked(false);
        checkBoxCurrency.setChecked(true);
        checkBoxPercent.setChecked(false);
        setCouponTypeToListItem(CouponType.CURRENCY);
    }

    protected void setPercentSelected() {
        checkBoxNone.setChecked(false);
        checkBoxCurrency.setChecked(false);
        checkBoxPercent.setChecked(true);
        setCouponTypeToListItem(CouponType.PERCENT);
    }

    /**
     * Opens the picker on the stored expiration date. A date at epoch 0 counts as unset and is
     * replaced by the current time, and a null date falls back to a GregorianCalendar at the
     * current time.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Date expDate;
            if(isNew()){
                expDate = tempExpirationDate;
            }else{
                expDate = listItemObj.getCouponExpiration();
            }
            if (expDate != null && expDate.getTime() == 0) {
                long time = System.currentTimeMillis();
                expDate = new Date(time);
            }
            Calendar c;
            if (expDate != null) {
                c = Calendar.getInstance();
                c.setTime(expDate);
            } else {
                c = new GregorianCalendar();
            }

            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the month
            // is passed through unchanged.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog alert = new DatePickerDialog(CouponScreen.this,
                    CouponScreen.this,
                    year, month, day);

            alert.show();
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Date d = c.getTime();
        Button dateButton = (Button) findViewById(R.id.DateButton);
        String dateToShow = dateFormat.format(d);
        dateButton.setText(dateToShow);
        // The date goes into the holder chosen by isNew; the other holder keeps its value.
        if(isNew()) {
            tempExpirationDate = d;
        }else{
            listItemObj.setCouponExpiration(d);
        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            storeResultsAndClose();
        }
    };

    View.OnClickListener clearValueListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearValue();
        }
    };

    View.OnClickListener clearDateListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearDate();
        }
    };

    /**
     * Typed values are stored only here, on exit. The text is trimmed and the currency symbol
     * removed before parsing, so a value shown by refreshCouponUI parses back.
     */
    private void setCouponValueToListItem() {
        EditText valueEdit = (EditText) findViewById(R.id.valueEdit);
        String couponValueStr = valueEdit.getText().toString().trim().replace(getCurrency().getSymbol(), "");
        float couponValue = 0;
        try {
            // For example, 12.50 parses here to 12.5, while 1,234.50 throws, and under US rules
            // the fallback number format yields 1234.5.
            couponValue = Float.parseFloat(couponValueStr);
        } catch (Exception e) {
            // text shown by refreshCouponUI uses the locale format, which may group digits or use a comma
            NumberFormat numberFormat = Locale.getDefault().getCountry().equals("CS")
                    ? NumberFormat.getNumberInstance(Locale.US) : NumberFormat.getNumberInstance(Locale.getDefault());
            try {
                couponValue = numberFormat.parse(couponValueStr.trim()).floatValue();
            } catch (Exception e2) {
                // unparsable input keeps the value at 0
            }
        }
        if(isNew()){
            tempCouponValue = couponValue;
        }else{
            listItemObj.setCouponValue(couponValue);
        }
    }

    /**
     * The edit text is parsed first so that the typed value reaches the holder before the result
     * is built. The result carries the item, which is null for new items, and all three temp
     * fields; for an existing item the temp fields are just the values received at start.
     */
    private void storeResultsAndClose() {
        setCouponValueToListItem();
        Intent i = new Intent();
        i.putExtra("couponListItem", listItemObj);
        i.putExtra("tempItemCouponType",tempCouponType);
        i.putExtra("tempItemCouponValue",tempCouponValue);
        i.putExtra("tempItemExpirationDate",tempExpirationDate);
        setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    /**
     * Resets the button to the never label and sets the stored date to null, which refreshCouponUI
     * and dateClickListener then treat as no expiration.
     */
    private void clearDate() {
        Button dateButton = (Button) findViewById(R.id.DateButton);
        dateButton.setText(getResources().getString(R.string.neverText));
        if(isNew()) {
            tempExpirationDate = null;
        }else{
            listItemObj.setCouponExpiration(null);
        }
    }

    /**
     * For an existing item, refreshCouponUI empties the field because the value is now 0. For a
     * new item the field is emptied here, since the temp branch of refreshCouponUI leaves the text
     * as it is.
     */
    private void clearValue() {
        if(isNew()) {
            tempCouponValue = 0;
            ((EditText) findViewById(R.id.valueEdit)).setText("");
        }else{
            listItemObj.setCouponValue(0);
        }
        refreshCouponUI();
    }

    /**
     * Gives the date button the BOLD font and the never label before any stored date is drawn;
     * refreshCouponUI overwrites the label only when a real date exists.
     */
    private void setNeverDateButtonText() {
        Button resetDateButton = (Button) findViewById(R.id.DateButton);
        Typeface tf = CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD);

        resetDateButton.setText(getResources().getString(R.string.neverText));
        resetDateButton.setTypeface(tf);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stores the results and finishes here, and the event is then still passed on
        // to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            storeResultsAndClose();
        }
        return super.onKeyDown(keyCode, event);
    }
}
