/*
 * Shows one of two support panels from an inflated layout, choosing by
 * SettingsDal.getIsSubscribedUser(): subscribers see the gold panel and everyone else sees the
 * trial panel. The choice is made again on attach, when the view becomes visible and when its
 * window gains focus, so a status change appears on the next such event.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;

public class FakeCellCallCustomerSupport extends RelativeLayout
{
	// Variables ==========================================================================================================
	private View trialSupportLayout;
	/**
	 * Either panel may be null if the layout lacks its id, and adaptToUserStatus skips a null one.
	 */
	private View goldSupportLayout;
	
	// Methods ============================================================================================================
	
	public FakeCellCallCustomerSupport(Context context)
	{
		super(context);
		this.init();
	}
	
	public FakeCellCallCustomerSupport(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.extractAttributes(attrs);
		this.init();
	}
	
	public FakeCellCallCustomerSupport(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.extractAttributes(attrs);
		this.init();
	}

	private void init()
	{
		// Passing this as the root attaches the layout's views directly to this control, so the
		// findViewById calls below can find them.
		inflate(this.getContext(), R.layout.fake_cell_call_customer_support, this);
		
		trialSupportLayout = findViewById(R.id.trialSupportLayout);
		goldSupportLayout = findViewById(R.id.goldSupportLayout);
	}

	private void destroy()
	{
	}
	
	private void create()
	{
		this.adaptToUserStatus();
	}
	
	private void extractAttributes(AttributeSet attrs)
	{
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
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		
		// This fires for changes to this view or to an ancestor; only a change to VISIBLE checks
		// the status again.
		if (visibility == View.VISIBLE)
		{
			this.adaptToUserStatus();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus)
		{
			this.adaptToUserStatus();
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}
	
	// Methods ===============================================================
	
	public void cleanup()
	{
		this.destroy();
	}
	
	/**
	 * Sets the two panels to opposite visibility so at most one shows: when the setting is true
	 * the gold panel shows, and when it is false the trial panel shows.
	 */
	private void adaptToUserStatus()
	{
		
        boolean isSubscribedUser = SettingsDal.getIsSubscribedUser();
		if (isSubscribedUser)
		{
	        if (trialSupportLayout != null)
	        {
	        	trialSupportLayout.setVisibility(View.GONE);
	        }
	        if (goldSupportLayout != null)
	        {
	        	goldSupportLayout.setVisibility(View.VISIBLE);
	        }
		}
		else
		{
			if (trialSupportLayout != null)
	        {
	        	trialSupportLayout.setVisibility(View.VISIBLE);
	        }
	        if (goldSupportLayout != null)
	        {
	        	goldSupportLayout.setVisibility(View.GONE);
	        }
		}
	}
}
