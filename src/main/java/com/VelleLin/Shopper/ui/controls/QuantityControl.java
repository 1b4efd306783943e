/*
 * A compound control that shows a list item's quantity between a down and an up image button,
 * inflating its children from the quantity_control layout once inflation finishes. Each button
 * click changes the attached ListItemObj by one, refreshes the number, passes the signed change to
 * DB2Dal and posts a global event with the item's list ID and ID. The shown number always comes
 * from the attached item, so with no item it reads 0 and clicks do nothing. Only the clicks
 * persist changes; the setters change the item and display alone.
 */
package com.VelleLin.Shopper.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.ListItemObj;

public class QuantityControl extends LinearLayout
{
    
    /**
     * Item being shown and edited; may be null, which makes clicks no-ops and the display read 0.
     */
    protected ListItemObj listItemObj;
    protected ImageView buttonDown;
    protected ImageView buttonUp;
    protected TextView textViewQuantityVal;
    
    public QuantityControl(Context context)
    {
        super(context);
    }

    public QuantityControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        /*
         * inflate the layout and get references to its children
         */
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.quantity_control, this);
        
        // These lookups find children only because the inflate above has already added them; that
        // inflate casts the context, so the control must be built with an Activity context.
        buttonDown = (ImageView)findViewById(R.id.quantity_down_img);
        buttonDown.setOnClickListener(this.buttonDownClickListener);
        
        buttonUp = (ImageView)findViewById(R.id.quantity_up_img);
        buttonUp.setOnClickListener(this.buttonUpClickListener);
        
        textViewQuantityVal = (TextView)findViewById(R.id.quantity_val);
    }

    /**
     * Steps down by one but stops at zero: at 0 nothing happens, while 3 becomes 2 and DB2Dal
     * receives a delta of -1.
     */
    protected OnClickListener buttonDownClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (getListItemObj() != null)
            {
                // The quantity is cast to int, so any fractional part is dropped before stepping.
                int quantity = (int)getListItemObj().getQuantity();
                if (quantity > 0)
                {
                    getListItemObj().setQuantity(quantity - 1);
                    updateQuantity();
                    // The in-memory item is changed and redrawn first, then the store gets the
                    // same change as a delta, then listeners are notified.
                    DB2Dal.updateListItemQuantity(getListItemObj(), -1);
                    ApplicationManager.getApplicationManager().postGlobalEvent(8839935086292475890L, 0, 0, getListItemObj().getListID(), getListItemObj().getID());
                }
            }
        }
    };
    
    /**
     * Has no upper bound: 5 becomes 6 and DB2Dal receives a delta of +1.
     */
    protected OnClickListener buttonUpClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (getListItemObj() != null)
            {
                int quantity = (int)getListItemObj().getQuantity();
                getListItemObj().setQuantity(quantity + 1);
                updateQuantity();
                DB2Dal.updateListItemQuantity(getListItemObj(), 1);
                ApplicationManager.getApplicationManager().postGlobalEvent(8839935086292475890L, 0, 0, getListItemObj().getListID(), getListItemObj().getID());
            }
        }
    };

    /**
     * Reads through getQuantity, so a null item renders "0"; needs onFinishInflate to have run,
     * since that sets the text view.
     */
    protected void updateQuantity()
    {
        textViewQuantityVal.setText(Integer.toString(getQuantity()));
        textViewQuantityVal.setTextColor(getResources().getColor(R.color.quantityColor));
    }
    
    public int getQuantity()
    {
        if (getListItemObj() != null)
            return (int)getListItemObj().getQuantity();
        else
            return 0;
    }

    /**
     * With no item attached the value is dropped and the display shows 0; neither the database nor
     * the event is touched here.
     */
    public void setQuantity(int value)
    {
        if (getListItemObj() != null)
            getListItemObj().setQuantity(value);
        updateQuantity();
    }
    
    /**
     * Text that isn't an integer throws from parseInt before any state changes.
     */
    public void setQuantity(String value) throws NumberFormatException
    {
        int quantity = Integer.parseInt(value);
        setQuantity(quantity);
        updateQuantity();
    }
    
    public ListItemObj getListItemObj()
    {
        return listItemObj;
    }

    /**
     * Attaching redraws at once; passing null shows 0.
     */
    public void setListItemObj(ListItemObj listItemObj)
    {
        this.listItemObj = listItemObj;
        updateQuantity();
    }
    
    /**
     * Non-clickable buttons no longer deliver clicks to the listeners above; needs the buttons
     * found in onFinishInflate.
     */
    public void disableButtons()
    {
        buttonDown.setClickable(false);
        buttonUp.setClickable(false);
    }
    
    public void enableButtons()
    {
        buttonDown.setClickable(true);
        buttonUp.setClickable(true);
    }
    
}
