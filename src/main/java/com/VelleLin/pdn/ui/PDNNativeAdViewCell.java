/*
 * Cell version of the native ad view: it binds an ad unit's title and image, tracks impressions,
 * clicks and conversions, and opens AdPopupActivity when the frame is tapped. Unlike the plain
 * view, it builds its popup listener and registers its receiver inside init, so the receiver
 * already exists right after construction. Attaching registers a receiver again only if detach or
 * cleanup has released it. Adds from the inline button and adds broadcast back by the popup both
 * pass through addButtonHasBeenPressed, which tells a PDNNativeAdViewCellListener.
 */
package com.VelleLin.pdn.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.common.AdPopupReceiver;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.listeners.AdPopupReceiverListener;
import com.VelleLin.pdn.listeners.PDNNativeAdViewCellListener;

/**
 * Cell variant of the native ad view. Its popup receiver is registered in init, and registered
 * again on attach after detach or cleanup.
 */
public class PDNNativeAdViewCell extends FrameLayout
{
    /**
     * Marks layoutOverride as unset; -1 selects the default cell layout.
     */
    private static final int INT_VALUE_NOT_SET = -1;

    private PDNAdUnit pdnNativeAdUnit;

    private TextView productNameLabel;
    private ImageView productImage;

    private boolean isImageLoaded;

    private PDNNativeAdViewCellListener nativeAdListener;

    private View nativeAdFrame;

    /**
     * Created at the end of init, then nulled by destroy and recreated on the next attach.
     */
    protected AdPopupReceiver adPopupReceiver = null;

    /**
     * Must be assigned before create runs, because create hands it to the new receiver.
     */
    private AdPopupReceiverListener popupListener;

    /**
     * Comes from the int constructor or the nativeAdViewCellLayout attribute and is read once by
     * init.
     */
    private int layoutOverride = INT_VALUE_NOT_SET;

    public PDNNativeAdViewCell(Context context)
    {
        super(context);
        init();
    }

    public PDNNativeAdViewCell(Context context, int defaultLayoutOverride)
    {
        super(context);
        layoutOverride = defaultLayoutOverride;
        init();
    }

    public PDNNativeAdViewCell(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // Read before init, because init uses layoutOverride to choose the layout.
        extractAttributes(attrs);
        init();
    }

    public PDNNativeAdViewCell(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        extractAttributes(attrs);
        init();
    }
    
    /*
     * Init View
     */
    private void init()
    {
    	// Example: layoutOverride still at -1 inflates pdn_native_ad_view_cell into this cell.
    	if(layoutOverride != INT_VALUE_NOT_SET)
    		inflate(getContext(), layoutOverride, this);
    	else
    		inflate(getContext(), R.layout.pdn_native_ad_view_cell, this);
        
        // setAdUnit uses productImage directly, so an override layout needs the list_item_icon id.
        productNameLabel = (TextView) findViewById(R.id.list_item_title);
        productImage     = (ImageView) findViewById(R.id.list_item_icon);
        
        nativeAdFrame = findViewById(R.id.pdn_native_ad_frame);
        
        if(nativeAdFrame != null)
        {
	        nativeAdFrame.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) 
				{
					// A tap is ignored until an ad unit with a non-null URL in its info has been
					// set.
					if(pdnNativeAdUnit != null && pdnNativeAdUnit.getAdUnitInfo() != null && pdnNativeAdUnit.getAdUnitInfo().getUrl() != null)
					{
						// The click counts even if the click URL later turns out to be blank and
						// no popup opens.
						pdnNativeAdUnit.trackClick();
						String clickURL = pdnNativeAdUnit.getClickUrl();
						
						if(!clickURL.trim().equals(""))
						{
			                Intent intent = new Intent(getContext(), AdPopupActivity.class);
			                intent.putExtra("url_to_load", clickURL);
			                // The popup receives the action string this cell's current receiver is
			                // filtering on.
			                intent.putExtra("unique_action_string", adPopupReceiver.getUniqueActionString());
			                intent.putExtra("has_add_button", pdnNativeAdUnit.hasAddAction() && pdnNativeAdUnit.hasItemName());//if the action is an "add" and there is an item name
			                getContext().startActivity(intent);
						}
					}
				}
	        });
        }
        
        ImageButton addButton = (ImageButton) findViewById(R.id.list_item_add);
        
        if(addButton != null)
        {
	        addButton.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The visual flash comes first; the conversion is tracked only when an ad unit
	            	// is present.
	            	showAddAnimation();
	                addButtonHasBeenPressed();
	            }
	         });
        }
        
        // Only onReceivedAdd does work, routing a popup add through the same path as the inline
        // button.
        popupListener = new AdPopupReceiverListener() 
        {
            @Override
            public void onReceivedAdd(){
                // User clicked add from popup
            	
            	addButtonHasBeenPressed();
            }

            @Override
            public void onReceivedClose() {

            }

            @Override
            public void onReceivedUnknown() {

            }

        };
        
        // Registering here, at the end of init, is why a newly built cell can open the popup
        // before it is attached.
        create();
    }

    /**
     * A fresh receiver, with its own action string, is made on each call; earlier ones are not
     * unregistered here.
     */
    private void create()
    {
        // Instantiate ad popup receiver
        adPopupReceiver = new AdPopupReceiver(popupListener);
        // Register the receiver
        IntentFilter filter = new IntentFilter(adPopupReceiver.getUniqueActionString());
        getContext().registerReceiver(adPopupReceiver, filter);
    }
    
    /**
     * On any exception the error is logged and layoutOverride stays -1, so the default layout is
     * used.
     */
    private void extractAttributes(AttributeSet attrs)
    {
    	try
    	{
    		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PDNNativeAdViewCell, 0, 0);
    		
    		layoutOverride = a.getResourceId(R.styleable.PDNNativeAdViewCell_nativeAdViewCellLayout, INT_VALUE_NOT_SET);
    		
    		a.recycle();
    	}
    	catch (Exception e) 
    	{
    		Logger.log(String.format("PDNNativeAdViewCell attributes initialization error: %s", e.getMessage()));
		}
    }
    
    
    /**
     * Records a conversion and, if a listener is set, passes it this cell and the unit's
     * add-to-list info; a null unit makes it a no-op.
     */
    private void addButtonHasBeenPressed()
    {
        if(pdnNativeAdUnit != null)
        {
            pdnNativeAdUnit.trackConversion();

            if(nativeAdListener != null)
            	nativeAdListener.onNativeAdViewCellAddToList(PDNNativeAdViewCell.this, pdnNativeAdUnit.toAddToListInfo());
        }
    }
    
    /**
     * Resetting the field to null lets both detach and cleanup call this without unregistering
     * twice.
     */
    private void destroy()
    {
    	if (adPopupReceiver != null) 
    	{
            getContext().unregisterReceiver(adPopupReceiver);
            adPopupReceiver = null;
        }
    }

    
    /**
     * Releases the receiver early; a later attach registers a new one because the field is then
     * null.
     */
    public void cleanup()
    {
    	destroy();
    }

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// The null check keeps the receiver made in init from being replaced by a second one on
		// the first attach.
		if (adPopupReceiver == null)
		{
			create();
		}
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		// The receiver is released here. Re-attaching the cell registers it again.
		destroy();
	}

    public void setNativeAdUnitCellListener(PDNNativeAdViewCellListener nativeAdListener)
    {
        this.nativeAdListener = nativeAdListener;
    }
    
    public PDNAdUnit getAdUnit()
    {
        return pdnNativeAdUnit;
    }

    public void setAdUnit(PDNAdUnit pdnNativeAdUnit)
    {
        this.pdnNativeAdUnit = pdnNativeAdUnit;

        if(pdnNativeAdUnit != null)
        {
            // The placeholder is set before the unit loads its own image into the view.
            productImage.setImageResource(R.drawable.default_ad_image);

            // Counted on every call with a non-null unit, including repeat calls with the same
            // unit.
            pdnNativeAdUnit.trackImpression();

            pdnNativeAdUnit.loadTitleIntoLabel(productNameLabel);
            pdnNativeAdUnit.loadImageIntoImageView(productImage);
           
        }

        // Reset for a null unit too; setImage is the only place that sets it to true.
        isImageLoaded = false;
    }

    public void setImage(Bitmap image)
    {
        isImageLoaded = true;

        if(productImage != null)
        	productImage.setImageBitmap(image);
    }
    

    private void showAddAnimation()
    {
    	if(nativeAdFrame == null)
    		return;
    	
    	// Requires a TransitionDrawable background; a null background ends the method with no
    	// effect.
    	final TransitionDrawable transition = (TransitionDrawable)nativeAdFrame.getBackground(); 
    	
    	if(transition == null)
    		return;
    	
    	// Example: 300 ms forward, a 300 ms delay, then a 300 ms reverse, so the flash lasts about
    	// 600 ms.
    	transition.startTransition(300);   	
    	nativeAdFrame.postDelayed(new Runnable() {
    	    public void run() {
    	    	transition.reverseTransition(300);
    	    }
    	}, 300);
    }
}
