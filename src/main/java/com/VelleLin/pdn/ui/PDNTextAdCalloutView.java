/*
 * Shows a text ad as a callout with a title and an optional add-to-list button, and reports add
 * actions to a listener. Construction inflates either a caller-chosen layout, from a constructor
 * argument or an XML attribute, or the default layout into this frame, then hooks click handlers
 * onto whichever views exist. Tapping the frame opens AdPopupActivity when the ad has a click URL,
 * passing the action string of a broadcast receiver that the view registers while attached to a
 * window. An add broadcast from the popup, the add button, or a frame tap on a URL-less ad all
 * funnel into one path that records a conversion and notifies the listener. Clicks do nothing
 * until setAdUnit supplies an ad.
 */
package com.VelleLin.pdn.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.common.AdPopupReceiver;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.listeners.AdPopupReceiverListener;
import com.VelleLin.pdn.listeners.PDNTextAdCalloutListener;

public class PDNTextAdCalloutView extends FrameLayout {
	
	/**
	 * Sentinel meaning no layout override. It is also the default passed to getResourceId, so a
	 * missing attribute keeps the default layout.
	 */
	private static final int INT_VALUE_NOT_SET = -1;
	
	private PDNTextAdCalloutListener listener;
	private PDNTextAdUnitInfo adUnit;
	private ImageButton addToListButton;
	private TextView calloutTitleLabel;
	private View textAdCalloutFrame;
	/**
	 * Non-null only between onAttachedToWindow and the next detach or cleanup; its unique action
	 * string ties popup broadcasts back to this view instance.
	 */
	protected AdPopupReceiver adPopupReceiver = null;
		
	private int layoutOverride = INT_VALUE_NOT_SET;
		
	public PDNTextAdCalloutView(Context context) {
		  super(context);

		  init();
	}

	public PDNTextAdCalloutView(Context context, int layoutId) {
		super(context);
		
		this.layoutOverride = layoutId;
		
		init();
	}
	  
	public PDNTextAdCalloutView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  
		  // Attributes are read before init so that an XML layout override takes effect at
		  // inflation.
		  extractAttributes(attrs);

		  init();
	}
  
	public PDNTextAdCalloutView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  
		  extractAttributes(attrs);

		  init();
	}
	
	private void init() {
	
		// callout layout can be overridden with the app's own version, so inflate (import) it now
		if (layoutOverride != INT_VALUE_NOT_SET) {			
			// Inflating with this view as root attaches the layout's views as children, so the
			// findViewById calls below search them.
			inflate(getContext(), layoutOverride, this);
		} else {
			inflate(getContext(), R.layout.pdn_text_ad_callout_view, this);
		}
				
		// An override layout may leave out any of these views, so each listener is attached only
		// when its view exists.
		addToListButton = (ImageButton) this.findViewById(R.id.add_to_list_button);
		
		calloutTitleLabel = (TextView) this.findViewById(R.id.callout_title);
		textAdCalloutFrame = this.findViewById(R.id.pdn_text_ad_callout_frame);
		if (textAdCalloutFrame != null) {
			textAdCalloutFrame.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blank or whitespace-only click URL counts as no URL; such ads fall through
					// to the add-to-list path when they support it.
					if (adUnit != null && adUnit.getClickUrl() != null && !adUnit.getClickUrl().trim().equals("")) {
						adUnit.trackClick(PDNTextAdCalloutView.this, "db8d46dd-a54e-427d-8bfb-33ef59fc5a01");
						PDNAddToListInfo addInfo = adUnit.toAddToListInfo();
						String urlToLoad = adUnit.getClickUrl();
						Intent intent = new Intent(getContext(), AdPopupActivity.class);
	    		  		intent.putExtra("url_to_load", urlToLoad); // for dialog that gets popped up
	    		  		intent.putExtra("unique_action_string", adPopupReceiver.getUniqueActionString()); // for dialog that gets popped up
	    		  		// The popup shows an add button only when the ad's add info has a
	    		  		// non-empty name.
	    		  		intent.putExtra("has_add_button", addInfo.getName() != null && addInfo.getName().length() > 0);
	    		  		getContext().startActivity(intent);
					} else if (adUnit != null && adUnit.hasAddToList()) {
						PDNTextAdCalloutView.this.addButtonHasBeenPressed();
					}
				}
			});
		}
		
		if (addToListButton != null) {
			addToListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PDNTextAdCalloutView.this.addButtonHasBeenPressed();
				}
			});
		}	
		
	}
	
	private void extractAttributes(AttributeSet attrs) {
		try {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.PDNTextAdCalloutView, 0, 0);
			layoutOverride = a.getResourceId(R.styleable.PDNTextAdCalloutView_textAdCalloutViewLayout, INT_VALUE_NOT_SET);
			a.recycle();
		} catch (Exception e) {
			// On failure layoutOverride keeps the value it already had, so init inflates the
			// default layout unless a constructor set one.
			Logger.log(String.format("PDNTextAdCalloutView attributes initialization error: %s", e.getMessage()));
		}
	}
	
	/**
	 * Shared by the add button, frame taps on URL-less ads and the popup's add broadcast. It
	 * records a conversion, then hands the ad's add-to-list info to the listener if one is set;
	 * without an ad unit nothing happens.
	 */
	private void addButtonHasBeenPressed() {
		if (adUnit != null) {
			adUnit.trackConversion(this, "db8d46dd-a54e-427d-8bfb-33ef59fc5a01");
			if (listener != null) {
				listener.onTextAdCalloutViewAddToList(PDNTextAdCalloutView.this, adUnit.toAddToListInfo());
			}
		}
	}
	
	private void destroy() {
		if (adPopupReceiver != null) {
			// unregister this receiver
			getContext().unregisterReceiver(adPopupReceiver);
			// Nulling the field makes repeated calls skip a second unregister, for example detach
			// followed by cleanup.
			adPopupReceiver = null;
		}		
	}
	
	private void create() {
		adPopupReceiver = new AdPopupReceiver(popupListener);
  		IntentFilter filter = new IntentFilter(adPopupReceiver.getUniqueActionString());
  		getContext().registerReceiver(adPopupReceiver, filter);
	}
	
	public void cleanup() {
		destroy();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Dropping any earlier receiver first keeps at most one registration per view, even if the
		// view is attached again.
		destroy();
		create();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		destroy();
	}
	
	public void setTextAdCalloutViewListener(PDNTextAdCalloutListener listener) {
		this.listener = listener;
	}
	
	public PDNTextAdUnitInfo getAdUnit() {
		return adUnit;
	}
	
	public void setAdUnit(PDNTextAdUnitInfo adUnit) {
		
		this.adUnit = adUnit;
		
		if(adUnit != null) {
			// A null ad leaves the title and button as they were; otherwise the ad unit itself
			// fills the label and decides the button's visibility.
			adUnit.loadTitleIntoLabel(calloutTitleLabel);
			adUnit.setAddToListVisibility(addToListButton);
		}
        
	}
	
	AdPopupReceiverListener popupListener = new AdPopupReceiverListener() {

		@Override
		public void onReceivedAdd() {
			PDNTextAdCalloutView.this.addButtonHasBeenPressed();
		}

		// Close and unknown broadcasts need no action here.
		@Override
		public void onReceivedClose() {
			
		}

		@Override
		public void onReceivedUnknown() {
			
		}
	};
}
