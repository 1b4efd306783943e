/*
 * A custom LinearLayout that shows one ad in one of three states (a text ad, a small image ad, or
 * an expanded big image ad under a top bar) and moves between them as the user clicks. The
 * setAdUnitInfo* methods store AdUnitInfo objects, pick currentView and call updateView, which
 * empties every container and rebuilds the layout for that state. The ads form a chain linked by
 * ids: a small ad is accepted only if its banner id equals the text ad's click ad unit id, and a
 * big ad only if its banner id equals the small ad's. Click listeners record impressions, ask the
 * host to load the next ad, open a URL, or report an add action. Inner views are created lazily,
 * once, and reused on every rebuild.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.AdActionClickListener;
import com.VelleLin.Shopper.listeners.AdSizeChangedListener;
import com.VelleLin.Shopper.listeners.AdWebViewClickListener;
import com.ValsaRel.common.beans.AdUnitInfo;

public class  AdControl extends LinearLayout 
{
	public static final int ACTION_CLICK_ON_TEXT = 0;
	public static final int ACTION_CLICK_ON_IMAGE = 1;
	
	/**
	 * Display states held in currentView; the same value is passed to
	 * AdSizeChangedListener.onResize.
	 */
	public static final int VIEW_SMALL  = 1;
	public static final int VIEW_BIG    = 2;
	public static final int VIEW_TEXT   = 3;
	
	
	
	/**
	 * Fixed negative ids given through setId to the lazily built child views.
	 */
	public final static int imageID          = -999999;
	public final static int buttonID         = -999998;
	public final static int textID           = -999997;
	public final static int buttonCloseID    = -999996;
	public final static int linearTopID      = -999995;
	public final static int linearBottomID   = -999994;
	public final static int textInfoID       = -999993;
	public final static int linearAllID      = -999992;
	
	/**
	 * Selects which of the three AdUnitInfo fields updateView draws and which one click handling
	 * and getCurrentAd use.
	 */
	private int currentView = VIEW_SMALL;
	
	/**
	 * Chain text -> small -> big; setting an earlier link clears the later ones, so a new text ad
	 * never shows graphics that came from an older one.
	 */
	private AdUnitInfo adUnitInfoText   = null;
	private AdUnitInfo adUnitInfoSmall  = null;
	private AdUnitInfo adUnitInfoBig    = null;
	
	private ImageButton imageButton = null;
	private ImageButton imageCloseButton = null;
	private ImageView   imageSmallView  = null;
	
	private TextView    textView    = null;
	private TextView 	textInfoView = null;
	
	private LinearLayout linearAllLayout = null;
	private RelativeLayout 	linearTopLayout = null;
	private LinearLayout 	linearBottomLayout = null;
	
	private Context context = null;
	
	private AdActionClickListener  		actionClickListener = null;
	private AdWebViewClickListener 		webViewClickListener = null;
	private AdSizeChangedListener    	adSizeChangedListener = null;
	
	
	public AdControl(Context context) 
	{
		super(context);
		// Kept so the make* helpers can build child views later, on demand.
		this.context = context;
	}
	
	public AdControl(Context context, AttributeSet attr) 
	{
		super(context, attr);
		this.context = context;
	}
	
	public void setActionClickListener(AdActionClickListener  actionClickListener)
	{
		this.actionClickListener = actionClickListener;
	}
	
	public void setWebViewClickListener(AdWebViewClickListener webViewClickListener)
	{
		this.webViewClickListener = webViewClickListener;
	}
	
	public void setAdSizeChangedListener(AdSizeChangedListener adSizeChangedListener)
	{
		this.adSizeChangedListener = adSizeChangedListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Passes the current state so the listener can tell which layout caused the resize.
		if(adSizeChangedListener != null)
			adSizeChangedListener.onResize(currentView);
	}

	/**
	 * Each make* helper creates its view on the first call and returns that same instance
	 * afterwards, so ids and listeners are attached only once.
	 */
	private LinearLayout makeLinearAllView(Context context)
	{
		if(linearAllLayout == null)
		{
			linearAllLayout = new LinearLayout(context);
			linearAllLayout.setOrientation(LinearLayout.VERTICAL);
			linearAllLayout.setId(linearAllID);
			// Clicks on the container itself count as an add action.
			linearAllLayout.setOnClickListener(addRemoveListener);
		}
		
		return linearAllLayout;
	}
	
	private LinearLayout makeLinearBottomView(Context context)
	{
		if(linearBottomLayout == null)
		{
			linearBottomLayout = new LinearLayout(context);
			linearBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearBottomLayout.setId(linearBottomID);
			linearBottomLayout.setOnClickListener(addRemoveListener);
		}
		
		return linearBottomLayout;
	}
	
	private RelativeLayout makeLinearTopView(Context context)
	{
		if(linearTopLayout == null)
		{
			linearTopLayout = new RelativeLayout(context);
			linearTopLayout.setId(linearTopID);
			
			linearTopLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bar_bg));
			linearTopLayout.setOnClickListener(addRemoveListener);
		}
		
		return linearTopLayout;
	}
	
	private ImageButton makeImageCloseButton(Context context)
	{
		if(imageCloseButton == null)
		{
			imageCloseButton = new ImageButton(context);
			imageCloseButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_close));
			imageCloseButton.setId(buttonCloseID);
			imageCloseButton.setBackgroundColor(Color.TRANSPARENT);
			// The close button only drops back to the small state; the big ad stays stored so
			// reopening needs no reload.
			imageCloseButton.setOnClickListener(closeBigAdListener);
		}
		return imageCloseButton;
	}
	
	private ImageButton makeImageButton(Context context)
	{
		if(imageButton == null)
		{
			imageButton = new ImageButton(context);
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus));
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			imageButton.setId(buttonID);
			imageButton.setOnClickListener(addRemoveListener);
			
		}
		
		return imageButton;
	}
	
	private ImageView makeImageView(Context context)
	{
		if(imageSmallView == null)
		{
			imageSmallView = new ImageView(context);
			imageSmallView.setId(imageID);
			// Tapping the image advances the ad through handleClickAction.
			imageSmallView.setOnClickListener(graphicsShowHideListener);
		}
		return imageSmallView;
	}
	
	
	private TextView makeInfoTextView(Context context)
	{
		if(textInfoView == null)
		{
			textInfoView = new TextView(context);
			textInfoView.setId(textInfoID);
			textInfoView.setTextSize(16);
			textInfoView.setGravity(Gravity.CENTER_VERTICAL);
			// The info text shares the text ad's listener, so it also advances the ad.
			textInfoView.setOnClickListener(textualShowHideListener); 
		}
		
		return textInfoView;
	}
	
	private TextView makeTextView(Context context)
	{
		if(textView == null)
		{
			textView = new TextView(context);
			textView.setId(textID);
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			textView.setOnClickListener(textualShowHideListener);
			
		}
		return textView;
	}

	public void setAdUnitInfoText(AdUnitInfo adUnitInfo)
	{
		adUnitInfoText = adUnitInfo;
		// A new text ad starts a new chain, so any small or big ad from the previous one is
		// dropped.
		adUnitInfoSmall = null;
		adUnitInfoBig = null;
		
		currentView = VIEW_TEXT;
		
		updateView();
	}
	//Retrieving next page of graphics ad
	public void setAdUnitInfoGraphics(AdUnitInfo adUnitInfo)
	{
		// Routes an incoming graphic by its banner id. Example: the text ad's click id is "A" and
		// the incoming banner id is "A", so it becomes the small ad. The text link is checked
		// first, and an ad matching neither link is ignored.
		if(adUnitInfoText!=null && adUnitInfo.getBannerId().equals(adUnitInfoText.getClickAdUnitId()))
		{
			adUnitInfoSmall = adUnitInfo;
			
			currentView = VIEW_SMALL;
			updateView();
		}
		else if(adUnitInfoSmall!=null && adUnitInfo.getBannerId().equals(adUnitInfoSmall.getClickAdUnitId()))
		{
			adUnitInfoBig = adUnitInfo;
			
			currentView = VIEW_BIG;
			updateView();
		}
	}
	//Check if current control contains small ad
	public boolean hasSmallAd()
	{
		// Tells callers whether the next graphic should be matched against the small ad.
		return adUnitInfoSmall != null;
	}
	public void setAdUnitInfoSmall(AdUnitInfo adUnitInfo)
	{
		// With no text ad stored, any small ad is accepted; with one, the banner id must match its
		// click id.
		if(adUnitInfoText!=null && !adUnitInfo.getBannerId().equals(adUnitInfoText.getClickAdUnitId()))
			return;
			
		adUnitInfoSmall = adUnitInfo;
		// The big ad belonged to the replaced small ad, so it is cleared.
		adUnitInfoBig = null;
		
		currentView = VIEW_SMALL;
		updateView();
	}
	//Loading of graphics ad when we already have a small one 
	public void setAdUnitInfoBig(AdUnitInfo adUnitInfo)
	{
		// Same matching rule as above, one link further down the chain; the small ad is kept.
		if(adUnitInfoSmall!=null && !adUnitInfo.getBannerId().equals(adUnitInfoSmall.getClickAdUnitId()))
			return;
		
		adUnitInfoBig = adUnitInfo;
		
		currentView = VIEW_BIG;
		updateView();
		
	}
	//Setting Adding or removing product button depending on situation
	public void setAdInTheList(boolean isInList) 
	{
		// Works on the shared button and info text, so the state set here carries into the small
		// and big layouts that reuse them.
		ImageButton button = makeImageButton(context);
		TextView    text   = makeInfoTextView(context);
		
		if(isInList)
		{
			button.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.selector_minus));
			text.setText(getResources().getString(R.string.removeItemText));
		}
		else
		{
			button.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus));
			text.setText(getResources().getString(R.string.addItemText));
		}
	}
	
	//Redraw control depending what info about actin we set
	private void updateView()
	{
		// The child views are reused, so they are detached from their old parents first; adding a
		// view that still has a parent throws IllegalStateException.
		deleteAllControls();
		
		switch(currentView)
		{
		case(VIEW_SMALL):
			showSmallGraphicsAd();
			break;
		case(VIEW_BIG):
			showBigGraphicsAd();
			break;
		case(VIEW_TEXT):
			showTextAd();
			break;
		default:
			break;
		}
	}
	
	private void deleteAllControls()
	{
		LinearLayout linearAll = makeLinearAllView(context);
		RelativeLayout linear = makeLinearTopView(context);
		LinearLayout linearBottom = makeLinearBottomView(context);
		
		linear.removeAllViews();
		linearBottom.removeAllViews();
		linearAll.removeAllViews();
		
		// Also removes whichever container was attached to this control.
		removeAllViews();
	}
	
	public AdUnitInfo getCurrentAd()
	{
		// Stays null when the selected state has no ad stored yet.
		AdUnitInfo refAdInfo = null;
		
		switch(currentView)
		{
		case(VIEW_BIG):
			refAdInfo = adUnitInfoBig;
		break;
		case(VIEW_TEXT):
			refAdInfo = adUnitInfoText;
		break;
		case(VIEW_SMALL):
			refAdInfo = adUnitInfoSmall;
		break;
		}
		return refAdInfo;
	}
	//Listener that handler add action button click (big or small graphics or text ad)
	View.OnClickListener addRemoveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A click is ignored unless the host registered an action listener.
			if(actionClickListener!=null)
				handleAddAction();
		}
	};
	// Listener that handles click on small ad (text or graphics)
	View.OnClickListener graphicsShowHideListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			handleClickAction();
		}
	};
	// Listener that handlers  click on big ad (close ad)
	View.OnClickListener closeBigAdListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			// Shows the small ad again without discarding the big one.
			currentView = VIEW_SMALL;
			updateView();
		}
	};	
	//Listener that handlers click on text ad
	View.OnClickListener textualShowHideListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			handleClickAction();
		}
	};
	
	private void handleAddAction()
	{
		AdUnitInfo refAdInfo = null;
		
		switch(currentView)
		{
		case(VIEW_BIG):
			refAdInfo = adUnitInfoBig;
		break;
		case(VIEW_TEXT):
			refAdInfo = adUnitInfoText;
		break;
		case(VIEW_SMALL):
			refAdInfo = adUnitInfoSmall;
		break;
		}
		
		if(refAdInfo!=null && actionClickListener!=null)
			actionClickListener.onClick(refAdInfo.getShopperItemName(), refAdInfo.getAdUnitUsageData().getActionUrl());
	}	
	
	private void handleClickAction()
	{
		// Each state decides what a click does. Small: switch to an already loaded big ad, or else
		// record an impression and either request the big ad by click id or open its URL. Text:
		// show a loaded small ad, or else open the URL before trying the click id. Big: only opens
		// the URL.
		switch(currentView)
		{
		case VIEW_SMALL:
			{
				if(adUnitInfoBig == null)
				{
					if(adUnitInfoSmall.hasClickAdUnitId())
					{
						
						AdUsageContainerDal.addImpression(adUnitInfoSmall.getAdUnitUsageData().getClickUrl());
						if(actionClickListener!=null)
							actionClickListener.onLoadBigAd( adUnitInfoSmall.getClickAdUnitId() );
						// Switches at once, so showBigGraphicsAd draws the loading image until
						// setAdUnitInfoBig or setAdUnitInfoGraphics delivers the ad.
						currentView = VIEW_BIG;
						updateView();
					}
					else if((adUnitInfoSmall.getUrl()!=null) && !"".equals(adUnitInfoSmall.getUrl()))
					{
						AdUsageContainerDal.addImpression(adUnitInfoSmall.getAdUnitUsageData().getClickUrl());
						if(webViewClickListener!=null)
							webViewClickListener.onClick(adUnitInfoSmall.getUrl());
					}
				}
				else
				{
					currentView = VIEW_BIG;
					updateView();
				}
			}
		break;
		case VIEW_TEXT:
			{
				// A loaded small ad is reused instead of recording another impression.
				if(adUnitInfoSmall != null)
				{
					currentView = VIEW_SMALL;
					updateView();
				}
				else if((adUnitInfoText.getUrl()!=null) && !"".equals(adUnitInfoText.getUrl()))
				{
					AdUsageContainerDal.addImpression(adUnitInfoText.getAdUnitUsageData().getClickUrl());
					if(webViewClickListener!=null)
						webViewClickListener.onClick(adUnitInfoText.getUrl());
				}
				else if(adUnitInfoText.hasClickAdUnitId())
				{
					AdUsageContainerDal.addImpression(adUnitInfoText.getAdUnitUsageData().getClickUrl());
					if(actionClickListener!=null)
						actionClickListener.onLoadBigAd( adUnitInfoText.getClickAdUnitId() );					
				}
			}
		break;
		case VIEW_BIG:
			{
				// Nothing to open while the big ad is still loading.
				if(adUnitInfoBig == null)
					return;
				if((adUnitInfoBig.getUrl() != null) && !"".equals(adUnitInfoBig.getUrl()))
				{
					AdUsageContainerDal.addImpression(adUnitInfoBig.getAdUnitUsageData().getClickUrl());
					if(webViewClickListener!=null)
						webViewClickListener.onClick(adUnitInfoBig.getUrl());
				}
			}
		break;
		default:
		break;
		}
	}

	private void showTextAd()
	{
		// Leaves the control empty when no text ad is stored.
		if(adUnitInfoText == null)
			return;
		
		LinearLayout linear = makeLinearBottomView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView     textView = null;
		
		// Margins in LayoutParams are in pixels: 10 on the top, left and right.
		param.topMargin   = 10;
		param.leftMargin  = 10;
		param.rightMargin = 10;
		
		textView = makeTextView(context);
		// makeTextView returns the same instance just stored in textView, so setting the text
		// below updates the added view.
		linear.addView(makeTextView(context), 0, param);
		
		textView.setText(adUnitInfoText.getTextContent());
		this.addView(linear, 0);
		invalidate();
	}
	
	
	
	private void showSmallGraphicsAd()
	{	
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linear = makeLinearBottomView(context);
		
		linear.setGravity(Gravity.LEFT);
		
		if(adUnitInfoSmall == null)
			return;
		
		byte[] imageData = adUnitInfoSmall.getImageContentByte();
		
		// The plus button is shown only when the ad has both an add action and an item name; the
		// image then moves to index 1.
		if(adUnitInfoSmall.hasAddAction() && adUnitInfoSmall.hasShopperItemName())
		{
			linear.addView(makeImageButton(context), 0);
			linear.addView(makeImageView(context), 1);
		}
		else
			linear.addView(makeImageView(context), 0);
		
		// The horizontal row becomes this control's only child.
		this.addView(linear, 0, param);
		
		Bitmap tmp  = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		imageSmallView.setImageBitmap(tmp);
		
		imageSmallView.invalidate();	
		linear.invalidate();
		
		invalidate();
	}
	
	private void showBigGraphicsAd()
	{
	
		// While the big ad is still loading, the reused image view shows a loading drawable
		// centred in the top bar.
		if(adUnitInfoBig == null)
		{
			// Big ad not loaded yet: show the loading image in the top bar
			RelativeLayout linearTop = makeLinearTopView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = 15;

			imageSmallView.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.loading));
			linearTop.addView(imageSmallView, 0, params);
		
			this.addView(linearTop,0);
			invalidate();
			return;
		}
		
		byte[] imageData = adUnitInfoBig.getImageContentByte();
		
		LinearLayout linearAll    = null;
		RelativeLayout linear = null;
		LinearLayout linearBottom = null;
		ImageButton  addButton      = null;
		
		linearAll    = makeLinearAllView(context);
		linear = makeLinearTopView(context);
		linearBottom = makeLinearBottomView(context);
		addButton    = makeImageButton(context);
		
		// Clears again so this method does not depend on updateView having emptied the containers.
		linearAll.removeAllViews();
		linear.removeAllViews();
		linearBottom.removeAllViews();
		
		// Close button pinned to the right and add button to the left, both 5 pixels down.
		RelativeLayout.LayoutParams param       = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.topMargin = 5;
		
		
		RelativeLayout.LayoutParams paramAdd       = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramAdd.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramAdd.topMargin = 5;
		
		RelativeLayout.LayoutParams paramInfo   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramInfo.topMargin   = 15;
		// Places the info text after the add button; getWidth is 0 until the button has been laid
		// out once.
		paramInfo.leftMargin = addButton.getWidth();

		if(adUnitInfoBig.hasAddAction() && adUnitInfoBig.hasShopperItemName())
			linear.addView(addButton, 0, paramAdd);
		linear.addView(makeInfoTextView(context), paramInfo);
		linear.addView(makeImageCloseButton(context), param); 
	 
		
		// The same image view as the small state, now holding the big image.
		linearBottom.addView(makeImageView(context), 0);	

	
		Bitmap tmp  = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		
		imageSmallView.setImageBitmap(tmp);
		
		// Top bar first, image row second, inside the vertical container.
		linearAll.addView(linear, 0);
		linearAll.addView(linearBottom, 1);
		this.addView(linearAll, 0);
		
		
		invalidate();
	
	}
}
