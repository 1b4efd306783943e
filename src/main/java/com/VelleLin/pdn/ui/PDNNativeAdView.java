/*
 * Shows one native ad and reports what the user does with it: it inflates a layout, fills in the
 * ad unit's title and image, and records impressions, clicks and conversions on that unit. Tapping
 * the frame opens AdPopupActivity with the ad's click URL. Results come back through a per-view
 * AdPopupReceiver, which is registered on attach and unregistered on detach or cleanup. Both the
 * inline add button and an add broadcast from the popup go through addButtonHasBeenPressed. A
 * frame tap only opens the popup after setAdUnit has supplied a unit and the view has been
 * attached.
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
import com.VelleLin.pdn.listeners.PDNNativeAdViewListener;

public class PDNNativeAdView extends FrameLayout
{
    /**
     * Sentinel for "no layout override"; a resource id of -1 means the default layout is used.
     */
    private static final int INT_VALUE_NOT_SET = -1;

    private PDNAdUnit pdnNativeAdUnit;

    private TextView productNameLabel;
    private ImageView productImage;

    private boolean isImageLoaded;

    private PDNNativeAdViewListener nativeAdListener;

    private View nativeAdFrame;

    /**
     * Non-null only between create and destroy, that is, from attach until detach or cleanup.
     */
    protected AdPopupReceiver adPopupReceiver = null;

    /**
     * Set by the int constructor or by the nativeAdViewLayout XML attribute, always before init
     * reads it.
     */
    private int layoutOverride = INT_VALUE_NOT_SET;

    public PDNNativeAdView(Context context)
    {
        super(context);
        init();
    }

    public PDNNativeAdView(Context context, int defaultLayoutOverride)
    {
        super(context);
        layoutOverride = defaultLayoutOverride;
        init();
    }

    public PDNNativeAdView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // Attributes must be read before init, because init picks the layout to inflate from
        // layoutOverride.
        extractAttributes(attrs);
        init();
    }

    public PDNNativeAdView(Context context, AttributeSet attrs, int defStyle) 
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
    	if(layoutOverride != INT_VALUE_NOT_SET)
    		inflate(getContext(), layoutOverride, this);
    	else
    		inflate(getContext(), R.layout.pdn_native_ad_view, this);
        
        // setAdUnit dereferences productImage, so any override layout must contain list_item_icon
        // for binding to work.
        productNameLabel = (TextView) findViewById(R.id.list_item_title);
        productImage     = (ImageView) findViewById(R.id.list_item_icon);
        
        nativeAdFrame = findViewById(R.id.pdn_native_ad_frame);
        
        if(nativeAdFrame != null)
	        nativeAdFrame.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) 
				{
					// A tap does nothing until an ad unit whose info carries a non-null URL has
					// been set.
					if(pdnNativeAdUnit != null && pdnNativeAdUnit.getAdUnitInfo() != null && pdnNativeAdUnit.getAdUnitInfo().getUrl() != null)
					{
						// The click is tracked before the click URL is checked, so a blank URL
						// still counts a click but opens no popup.
						pdnNativeAdUnit.trackClick();
						String clickURL = pdnNativeAdUnit.getClickUrl();
						
						if(!clickURL.trim().equals(""))
						{
			                Intent intent = new Intent(getContext(), AdPopupActivity.class);
			                intent.putExtra("url_to_load", clickURL);
			                // Passes the action string this view's receiver filters on, so
			                // broadcasts sent with it reach this view.
			                intent.putExtra("unique_action_string", adPopupReceiver.getUniqueActionString());
			                intent.putExtra("has_add_button", pdnNativeAdUnit.hasAddAction() && pdnNativeAdUnit.hasItemName());//if the action is an "add" and there is an item name
			                getContext().startActivity(intent);
						}
					}
				}
	        });

        ImageButton addButton = (ImageButton) findViewById(R.id.list_item_add);
        
        if(addButton != null)
	        addButton.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// The flash plays even when no ad unit is set; only the tracking and the
	            	// listener call depend on the unit.
	            	showAddAnimation();
	                addButtonHasBeenPressed();
	            }
	         });

    }
    
    /**
     * Any failure while reading the styled attributes is logged and leaves layoutOverride at -1,
     * so the default layout is inflated.
     */
    private void extractAttributes(AttributeSet attrs)
    {
    	try
    	{
    		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PDNNativeAdView, 0, 0);
    		
    		layoutOverride = a.getResourceId(R.styleable.PDNNativeAdView_nativeAdViewLayout, INT_VALUE_NOT_SET);
    		
    		a.recycle();
    	}
    	catch (Exception e) 
    	{
    		Logger.log(String.format("PDNNativeAdView attributes initialization error: %s", e.getMessage()));
		}
    }
    
    /**
     * Records a conversion and, if a listener is set, passes it this view and the unit's
     * add-to-list info; does nothing without an ad unit.
     */
    private void addButtonHasBeenPressed()
    {
        if(pdnNativeAdUnit != null)
        {
            pdnNativeAdUnit.trackConversion();

            if(nativeAdListener != null)
            	nativeAdListener.onNativeAdViewAddToList(PDNNativeAdView.this, pdnNativeAdUnit.toAddToListInfo());
        }
    }
    
    /**
     * Nulling the field makes a second call a no-op, so a detach followed by cleanup unregisters
     * only once.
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
     * Each call builds a new receiver with its own action string, so callers destroy the old one
     * first.
     */
    private void create()
    {
    	// Instantiate ad popup receiver
        adPopupReceiver = new AdPopupReceiver(popupListener);
        // Register the receiver
        IntentFilter filter = new IntentFilter(adPopupReceiver.getUniqueActionString());
        getContext().registerReceiver(adPopupReceiver, filter);
    }
    
    public void cleanup()
    {
    	destroy();
    }
    
    @Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		// Destroying first means a repeated attach replaces the earlier receiver instead of
		// leaving it registered.
		destroy();
		create();
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		destroy();
	}

    public void setNativeAdViewListener(PDNNativeAdViewListener nativeAdListener)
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
            // Resets to the placeholder before the unit loads its own image into the view.
            productImage.setImageResource(R.drawable.default_ad_image);

            // Every call with a non-null unit records an impression, so setting the same unit
            // twice counts it twice.
            pdnNativeAdUnit.trackImpression();

            pdnNativeAdUnit.loadTitleIntoLabel(productNameLabel);
            pdnNativeAdUnit.loadImageIntoImageView(productImage);
           
        }

        // Cleared even for a null unit; only setImage sets it back to true.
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
    	
    	// The frame background must be a TransitionDrawable; a null background skips the effect.
    	final TransitionDrawable transition = (TransitionDrawable)nativeAdFrame.getBackground(); 
    	
    	if(transition == null)
    		return;
    	
    	// Example: fades forward over 300 ms, then after a 300 ms delay reverses over another 300
    	// ms, so the flash takes about 600 ms.
    	transition.startTransition(300);   	
    	nativeAdFrame.postDelayed(new Runnable() {
    	    public void run() {
    	    	transition.reverseTransition(300);
    	    }
    	}, 300);
    }
    
    /**
     * Each new receiver is given this listener; only the add event is acted on, while close and
     * unknown are ignored.
     */
    AdPopupReceiverListener popupListener = new AdPopupReceiverListener() 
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
}
