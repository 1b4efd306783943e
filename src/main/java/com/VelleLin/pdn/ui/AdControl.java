package com.VelleLin.pdn.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.listeners.PDNAdActionClickListener;
import com.VelleLin.pdn.listeners.PDNAdSizeChangedListener;
import com.VelleLin.pdn.listeners.PDNAdWebViewClickListener;
import com.mopub.mobileads.MoPubView;

/**
 * AdControl renders the actual banner including behavior
 */
abstract class AdControl extends LinearLayout {
	/**
	 * View id's. Used for custom tagging and tracking of what is clicked (i.e. the image or text)
	 */
	public final static int currentAdUnit = 1;
	
	/**
	 * Each id is distinct and is set once, when its view is first created by the matching make
	 * method.
	 */
	public final static int linearAllID = -999992;
	private static final int groupFrameID = -999991;
	public final static int textInfoID = -999993;
	public final static int buttonID = -999998;
	public final static int textID = -999997;
	public final static int imageID = -999999;
	public final static int linearTopID = -999995;
	public final static int linearBottomID = -999994;
	public final static int buttonCloseID = -999996;
	/* AdUnitType Size */
	public final static int VIEW_SMALL = 1;
	public final static int ACTION_CLICK_ON_TEXT = 0;
	public final static int ACTION_CLICK_ON_IMAGE = 1;
	/**
	 * Keeps track of what size of view is shown
	 */
	private int currentView = VIEW_SMALL;
	/**
	 * currentView holds either VIEW_SMALL or VIEW_TEXT. updateView treats any value other than
	 * VIEW_TEXT as the small ad.
	 */
	public final static int VIEW_TEXT = 3;
	/**
	 * The ad that is displayed when showing the one with text
	 */
	private PDNAdUnit adUnitText = null;
	/**
	 * Ad that is displayed when showing the small banner
	 */
	private IAdUnit adUnitSmall = null;
	/**
	 * The add/remove button that appears on small banners
	 */
	private ImageButton imageButton = null;
	/**
	 * The cancel button that appears on the the big banner (the one with text and close button)
	 */
	private ImageButton imageCloseButton = null;
	/**
	 * The image view that shows the ads
	 */
	private ImageView imageSmallView = null;
	/**
	 * Text view for the big banner
	 */
	private TextView textView = null;
	/**
	 * Text view for the small ad
	 */
	private TextView textInfoView = null;
	/**
	 * The entire view surrounding anything related to banner ad
	 */
	private LinearLayout linearAllLayout = null;
	/**
	 * The view that contains the top smartbanner (with x button) when showing the big ad
	 */
	private RelativeLayout linearTopLayout = null;
	/**
	 * The banner that will contain either the small ad or big ad
	 */
	private FrameLayout linearBottomLayout = null;
	/**
	 * The control that will contain the full banner when showing the small ad
	 */
	private FrameLayout groupFrameLayout = null;
	/**
	 * The underlying mopub
	 */
	protected MoPubView moPubView;
	/**
	 * The app's context
	 */
	protected Context context = null;
	/**
	 * PDN listener for ad click events executed upon   
	 */
	
	private PDNAdActionClickListener actionClickListener = null;
	/**
	 * PDN listeners for any webviews or popups
	 */
	private PDNAdWebViewClickListener webViewClickListener = null;
	/**
	 * Called when the ad size changes. Useful for in-listview ads to notify adapter so scrolling is handled correctly
	 */
	private PDNAdSizeChangedListener adSizeChangedListener = null;

	/**
	* 
	* Check if the banner is displayed as a smart banner
	*/
	protected boolean isSmartBanner = false;
	
	
	/**
	 * When built from code, no attributes are read, so isSmartBanner stays false and the bottom
	 * frame wraps its content.
	 */
	public AdControl(Context context) {
		super(context);
		this.context = context;
		initControl();
	}

	public AdControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must run before initControl, because initControl reads isSmartBanner to size the bottom
		// frame.
		extractAttributes(attrs);
		initControl();
	}

	/**
	 * Adds the bottom frame that holds the ad, sized as a smart banner if requested.
	 */
	private void initControl() {
		// The bottom frame goes in at index 0. It is the one view that holds either the small ad
		// or the text ad.
		FrameLayout.LayoutParams params = null;
		if (isSmartBanner) {
  			int height = calculateSmartBannerHeight();
   			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
   		}
		else {
   	 		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
	    			LayoutParams.WRAP_CONTENT);
   		} 
		FrameLayout view = makeLinearBottomView(context);
		addView(view, 0, params);
	}

	/**
	 * Reads the isSmartBanner attribute from the layout attributes.
	 */
	private void extractAttributes(AttributeSet attrs) {
		// On any failure reading the attributes, the error is logged and isSmartBanner keeps its
		// default of false.
		try {
	    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PDNAdView, 
	    			0, 0);
	    	isSmartBanner = a.getBoolean(R.styleable.PDNAdView_isSmartBanner, false);
	    	// The TypedArray is released once the single boolean has been read from it.
	    	a.recycle();
		} catch (Exception e) {
			Logger.log(String.format("AdControl extractAttributes error: %s", e.getMessage()));
		}		
	}

	/**
	 * Maps screen height in dp to a banner height, then back to px: up to 400dp gives 32dp, up to
	 * 720dp gives 50dp, and above that gives 90dp. For example, 1920px at density 3.0 is 640dp,
	 * which gives 50dp, or 150px.
	 */
	protected int calculateSmartBannerHeight(){
		
		
		/**
		* get screen hight
		*/
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
   			.getDefaultDisplay().getMetrics(displaymetrics);
		// heightPixels follows the current orientation, so rotating the device can move the screen
		// into a different height bucket.
		int deviceHeightPx = displaymetrics.heightPixels;
		
		// get density 
		float density = getContext().getResources().getDisplayMetrics().density;
		
		// calculate height in DP
		float deviceHeightDp = (float)deviceHeightPx / density;
		
		// The three ranges cover every float except NaN. The final else is reached only for NaN.
		float bannerHeight = 0;
		if (deviceHeightDp <= 400)
   			bannerHeight = 32;
    	else if (deviceHeightDp > 400 && deviceHeightDp <= 720)
   			bannerHeight = 50;
	    else if (deviceHeightDp > 720)
  			bannerHeight = 90;
    	else
   			return 0;
	
		// convert banner height back to PX
		
		int bannerHeightPx = (int)(bannerHeight * density);
		// The cast truncates toward zero. For example, 32dp at density 1.33 gives 42.56, which
		// becomes 42px.
		return bannerHeightPx;
	}	
	/**
	 * Specifies interface object that implements this class methods 
	 * @param listener methods to be executed upon click
	 */
	protected void setActionClickListener(PDNAdActionClickListener listener) { 
		actionClickListener = listener;
	}

	/**
	 * Specifies interface object that implements this class methods 
	 * @param listener methods to be executed upon click
	 */
	protected void setWebViewClickListener(PDNAdWebViewClickListener listener) { 
		webViewClickListener = listener;
	}

	/**
	 * Specifies interface object that implements this class methods 
	 * @param listener methods to be executed upon resize
	 */
	protected void setAdSizeChangedListener(PDNAdSizeChangedListener listener) { 
		adSizeChangedListener = listener;
	}
	
    /**
     * Called to set this AdControl's size
     * @param w width of AdControl
     * @param h height of AdControl
     * @param oldw old width of AdControl
     * @param oldh old height of AdControl
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The listener receives the view mode (VIEW_SMALL or VIEW_TEXT), not pixel sizes.
    	super.onSizeChanged(w, h, oldw, oldh);
    	if (adSizeChangedListener != null) {
    		adSizeChangedListener.onResize(currentView);
    	}
    	// The scale type is recomputed here because a size change may come from a change of
    	// orientation.
    	if (imageSmallView != null) {
    		imageSmallView
    				.setScaleType(getBannerScaleType());
    	}
    	// A shown small ad took its height from the old width (0 before the first layout), so it is
    	// drawn again after this layout. The redraw keeps the width, so it does not come back here.
    	if (w != oldw && imageSmallView != null && imageSmallView.getParent() != null) {
    		post(new Runnable() {
    			@Override
    			public void run() {
    				updateView();
    			}
    		});
    	}
    }

	/**
	 * Resolves linearAllLayout with all elements
	 * @param context Context of the application
	 * @return All LinearLayout inside the control
	 */
	private LinearLayout makeLinearAllView(Context context){

		// Created once and then reused; every later call returns the same instance. The other make
		// methods follow the same rule.
		if (linearAllLayout == null)		{
			linearAllLayout = new LinearLayout(context);
			linearAllLayout.setOrientation(LinearLayout.VERTICAL);
			linearAllLayout.setId(linearAllID);
			// A tap anywhere on this container runs the add action.
			linearAllLayout.setOnClickListener(addRemoveListener);
		}
		return linearAllLayout;
	}

	/**
	 * Resolves the bottom FrameLayout that holds the ad
	 * @param context Context of the application
	 * @return the bottom FrameLayout
	 */
	protected FrameLayout makeLinearBottomView(Context context){

		if (linearBottomLayout == null)
		{
			linearBottomLayout = new FrameLayout(context);
			linearBottomLayout.setId(linearBottomID);
			linearBottomLayout.setPadding(0, 0, 0, 0);
		}

		return  linearBottomLayout;

	}

	/**
	 * Resolves LinearTopLayout
	 * @param context Context of the application
	 * @return RelativeLayout
	 */
	private RelativeLayout makeLinearTopView(Context context){

		if (linearTopLayout == null)
		{
			linearTopLayout = new RelativeLayout(context);
			linearTopLayout.setId(linearTopID);
			linearTopLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bar_bg));
			linearTopLayout.setOnClickListener(addRemoveListener);
		}

		return  linearTopLayout;
	}

	/**
	 * Resolves groupFrameLayout
	 * @param context Context of the application
	 * @return the group FrameLayout
	 */
	private FrameLayout makeGroupFrameView(Context context){

		if (groupFrameLayout == null)
		{
			groupFrameLayout = new FrameLayout(context);
			groupFrameLayout.setId(groupFrameID);
			groupFrameLayout.setPadding(0, 0, 0, 0);
			// Wraps its width, fills the parent's height, and is centred horizontally.
			FrameLayout.LayoutParams frap = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			frap.gravity = Gravity.CENTER_HORIZONTAL ;
			groupFrameLayout.setLayoutParams(frap);
		}

		return groupFrameLayout;
	}

	/**
	 * Resolves imageCloseButton with the referenced image
	 * @param context Context of the application
	 * @return Button with close image
	 */
	private ImageButton makeImageCloseButton(Context context){
		if (imageCloseButton == null)
		{
			imageCloseButton = new ImageButton(context);
			imageCloseButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_close));
			imageCloseButton.setId(buttonCloseID);
			imageCloseButton.setBackgroundColor(Color.TRANSPARENT );
			imageCloseButton.setOnClickListener(closeBigAdListener);
		}

		return imageCloseButton;
	}
	
	/**
	 * Resolves imageButton with the referenced image
	 * @param context Context of the application
	 * @return Button with plus image
	 */
	private ImageButton makeImageButton(Context context){
		if (imageButton == null)
		{
			imageButton = new ImageButton(context);

			// This call must come after imageButton is assigned, because addDrawableToButton does
			// nothing while the button is null.
			addDrawableToButton();
			imageButton.setPadding(0,0,0,0);
			imageButton.setId(buttonID);
			imageButton.setOnClickListener(addRemoveListener);
			FrameLayout.LayoutParams fp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
			fp2.gravity = Gravity.BOTTOM | Gravity.LEFT;
			imageButton.setLayoutParams(fp2);
			
		}
		return imageButton;
	}

	/**
	 * Add drawable (plus) to the readd button
	 */
	private void addDrawableToButton() {
		if (imageButton == null) {
			return;
		}
		// setBackground exists only from API 16. Older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_small_plus));
		}
		else {
			imageButton.setBackground(getResources().getDrawable(R.drawable.selector_small_plus));
		}
	}

	/**
	 * Resolves imageSmallView with the referenced image
	 * @param context Context of the application
	 * @return ImageView with the banner image
	 */
	private ImageView makeImageView(Context context){
		if (imageSmallView == null)
		{
			imageSmallView = new ImageView(context);
			imageSmallView.setId(imageID);
			imageSmallView.setBackgroundColor(Color.TRANSPARENT);
			imageSmallView.setOnClickListener(graphicsShowHideListener);
			imageSmallView.setOnTouchListener(detectTransparencyListener);
			imageSmallView.setScaleType(getBannerScaleType());
			FrameLayout.LayoutParams fp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			fp2.gravity = Gravity.CENTER_HORIZONTAL ;
			imageSmallView.setLayoutParams(fp2);
		}

		// Runs on every call. Each redraw of the small ad therefore resets the button to the plus
		// drawable, replacing the green one set by setAddButtonGreen.
		addDrawableToButton();
		
		return imageSmallView;
	}

	/**
	 * Landscape and undefined orientations align the image to the start. Portrait crops the image
	 * to fill the view.
	 */
	private ImageView.ScaleType getBannerScaleType() {
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			return ImageView.ScaleType.FIT_START;
		}
		else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			return ImageView.ScaleType.CENTER_CROP;
		}
		return ImageView.ScaleType.FIT_START;
	}

	/**
	 * Resolves only text with Add text otherwise Removed text
	 * @param context Context of the application
	 * @return Text for Img or Txt Ad event
	 */
	private TextView makeInfoTextView(Context context){

		if (textInfoView == null)
		{
			textInfoView = new TextView(context);
			textInfoView.setId(textInfoID);
			textInfoView.setTextSize(16);
			textInfoView.setGravity(android.view.Gravity.CENTER_VERTICAL);
			textInfoView.setOnClickListener(textualShowHideListener);
		}

		return textInfoView;
	}

	/**
	 * Resolves textView with the referenced image
	 * @param context Context of the application
	 * @return Text Ad
	 */
	private TextView makeTextView(Context context){

		if (textView == null)
		{
			textView = new TextView(context);
			textView.setId(textID);
			textView.setTextSize(16);
			textView.setOnClickListener(textualShowHideListener);
		}

		return textView;
	}

	/**
	 * sets available Ad Unit, if Ad Unit is null hides ad
	 * @param adUnit ad unit object to be set
	 */
	protected void setAdUnitText(PDNAdUnit adUnit) { 
		// Switching to text mode drops any small ad. A null unit clears the control, because
		// showTextAd then draws nothing.
		adUnitText = adUnit;
		adUnitSmall = null;
		currentView = VIEW_TEXT;
		updateView();
	}

	protected boolean hasSmallAd(){
		return this.adUnitSmall != null;

	}

    protected void setAdUnitSmall(IAdUnit adUnit) {
    	// While a text ad is shown, a small ad is accepted only if its banner id equals the text
    	// ad's click ad unit id. Any other small ad is silently ignored.
    	if (adUnitText != null && adUnit != null) {
    		if (!adUnit.getBannerId().equals(adUnitText.getAdUnitInfo().getClickAdUnitId())) {
    			return;
    		}
    	}

    	this.adUnitSmall = adUnit;
    	currentView = VIEW_SMALL;
    	updateView(); 	
    }

    protected void setAdUnitSmallWithEmptyBanner(IAdUnit adUnit) {
    	if (adUnitText != null && adUnit != null) {
    		if (!adUnit.getBannerId().equals(adUnitText.getAdUnitInfo().getClickAdUnitId())) {
    			return;
    		}
    	}
    	
    	this.adUnitSmall = adUnit;
    	currentView = VIEW_SMALL;
    	// Same check as setAdUnitSmall, but the controls are only cleared and nothing is drawn.
    	deleteAllControls();

    }

    /**
     * Sets the info text to the add or remove label
     * @param inList whether the item is already in the list
     */
    protected void setAdInTheList(boolean inList){

    	// Makes sure the add/remove button and the info label exist before the label text is set.
    	makeImageButton(context);
    	TextView textInfoView = makeInfoTextView(context);
    	
    	// update text state
    	if (inList){
    		textInfoView.setText(getResources().getString(R.string.removeItemText));
    	}
    	else{
    		textInfoView.setText(getResources().getString(R.string.addItemText));
    	}
    }

	private void updateView() {

		// Child views are reused between redraws, so they must be detached first. Adding a view
		// that still has a parent throws IllegalStateException.
		deleteAllControls();

		if (currentView != VIEW_TEXT) showSmallGraphicsAd();
		else showTextAd();
	}

	protected void deleteAllControls() {
		LinearLayout lm = makeLinearAllView(context);
		RelativeLayout l1 = makeLinearTopView(context);
		FrameLayout l2 = makeLinearBottomView(context);

		// The inner layouts are emptied before the outer one. After this, no reused child is still
		// attached anywhere.
		l1.removeAllViews();
		l2.removeAllViews();

		lm.removeAllViews();
	}

	/**
	 * Handles button Add/Remove event
	 */
	private void handleAddAction() {
		// call the action
		IAdUnit adUnit = (currentView != VIEW_TEXT)? adUnitSmall : adUnitText;
		// With no ad unit for the current mode, nothing is tracked and no listener is called.
		if (adUnit != null) {
			adUnit.trackConversion();
			if (actionClickListener != null) {
				actionClickListener.onClick(adUnit.getItemName(), adUnit.getActionUrl());
			}
		}
	}
	
	/**
	 * Handles press event on text Ad or the Banner Image Ad and either opens a 
	 * webview with given URL to an activity, opens up the big activity or
	 * starts the add/remove action.
	 */
	private void handleClickAction() {
		// Small mode: a non-blank popup url opens a web view. Otherwise, a banner with an add
		// action behaves like the add button.
		if (currentView != VIEW_TEXT) {
			if (adUnitSmall.getPopupUrl() != null && adUnitSmall.getPopupUrl().trim().length() > 0) {
				adUnitSmall.trackClick();
				if (webViewClickListener != null) {
					webViewClickListener.onClick(adUnitSmall.getPopupUrl());
				}
			}
			else {
				/**
				* handle small smart banner click event 
				*/
				if (showAdActionButton(adUnitSmall)) {
                    // A tap on the banner counts as an add press, and the button turns green.
                    addRemoveHasBeenPressed(adUnitSmall);
                 	setAddButtonGreen();
   				
                }
			}
		}
		else {
			// Text mode with no small ad yet: ask for the linked ad by its click ad unit id. The
			// reply comes back through setAdUnitSmall, which accepts only that id.
			if (adUnitSmall == null) {
				if (adUnitText.getAdUnitInfo().hasClickAdUnitId()) {
					
					// load another ad
					adUnitText.trackClick();
					
					if (actionClickListener != null) {
						actionClickListener.onLoadBigAd(adUnitText.getAdUnitInfo().getClickAdUnitId());
					}
					
				} 
				else {
					// Used when no click ad unit id is set. A null or empty url makes the tap do
					// nothing.
					if ((adUnitText.getAdUnitInfo().getUrl() != null) && !adUnitText.getAdUnitInfo().getUrl().isEmpty()) {
						adUnitText.trackClick();
						if (webViewClickListener != null) {
							webViewClickListener.onClick(adUnitText.getAdUnitInfo().getUrl());
						}
					}
				}
			} 
			else {	// show the Image Ad
				// A small ad is already loaded, so switch back to it without reloading.
				currentView = VIEW_SMALL;
				updateView();
			}
		}		
	}

	/**
	 * Show the text ad
	 */
	private void showTextAd() {
		// With no text unit, the control stays empty.
		if (adUnitText == null) {
			return;
		}
		
		FrameLayout l2 = makeLinearBottomView(context);
		
		FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		fp1.topMargin = 10;
		fp1.leftMargin = 10;
		fp1.rightMargin = 10;

		// makeTextView always returns the same instance, so setting the text on button also
		// updates the view added below it.
		TextView button = makeTextView(context);
		l2.addView(makeTextView(context),0,fp1);
		button.setText(adUnitText.getAdUnitInfo().getTextContent());
		
		if (l2.getParent() == null)
			addView(l2,0);
		invalidate();
   	}

    protected boolean showAdActionButton(IAdUnit adUnit){
		return adUnit.hasAddAction() && adUnit.hasItemName();
	}
    
	/**
	 * Draws and presents the small ad
	 */
	private void showSmallGraphicsAd() {
		// With no small unit, the control stays empty.
		if (adUnitSmall == null) {
			return;
		}
		
		FrameLayout.LayoutParams fp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		FrameLayout l2 = makeLinearBottomView(context);
  		
  		// The image is always shown. The add button is shown only when the ad has both an add
  		// action and an item name.
  		if (showAdActionButton(adUnitSmall)) {
  			l2.addView(makeImageView(context));
  			l2.addView(makeImageButton(context));
  		}
  		else {
			l2.addView(makeImageView(context));
  		}
  		
  		if (imageButton != null && imageSmallView != null) {
	       	// correct button and image size
			imageButton.measure(imageButton.getLayoutParams().width, imageButton.getLayoutParams().height);
			imageSmallView.measure(imageSmallView.getLayoutParams().width, imageSmallView.getLayoutParams().height);
			int imageButtonHeight = imageButton.getMeasuredHeight();
			int imageSmallViewHeight =  imageSmallView.getMeasuredHeight();	
  		}

		// Raw image bytes take precedence. getImage() is used only when the byte array is null or
		// empty.
		byte[] content = adUnitSmall.getImageContentByte();
		Bitmap bm = null;
		
		
		 if((content != null) && (content.length > 0)){
			 // decodeByteArray returns null for data it cannot decode. In that case nothing is
			 // drawn.
			 bm = BitmapFactory.decodeByteArray(content, 0, content.length);
		 }
		 else
		 {
			 bm = adUnitSmall.getImage();
		 }
		
		if (bm != null) {
			int width = getWidth();
			int newWidth = bm.getWidth();
			int newHeight = bm.getHeight();
			int aspectWidth = width;
			// spread
			if(isSmartBanner){
				
				// Smart banner: the height is fixed to the bucket size and the width follows the
				// bitmap's aspect ratio. For example, a 320x50 bitmap at 150px high becomes
				// 150*320/50 = 960px wide.
				int height = calculateSmartBannerHeight();
 				int aspectHeight = height;
				imageSmallView.getLayoutParams().height = aspectHeight;
				imageSmallView.getLayoutParams().width = aspectHeight * newWidth / newHeight;
				this.setBackgroundColor(Color.WHITE);
			}
			else { 
				// The height follows the control's current width. For example, a width of 1080
				// with a 320x50 bitmap gives 1080*50/320 = 168. Before the first layout,
				// getWidth() is 0, so the height is 0 until onSizeChanged draws the ad again.
				int aspectHeight = aspectWidth * newHeight / newWidth;
				imageSmallView.getLayoutParams().height = aspectHeight;// set small ad height to native
			}
			imageSmallView.setImageBitmap(bm);
			
			imageSmallView.invalidate();
			if (imageButton != null) imageButton.invalidate();
			
			if (imageButton != null) imageButton.requestLayout();
			imageSmallView.requestLayout();
			l2.invalidate();
			invalidate();
			
			
		}
	}

	/**
	 * Set the add button color to green
	 */
	private void setAddButtonGreen() {
		// set add button to green
		if (Build.VERSION.SDK_INT<16) {
			imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_add_button_green));
		} else {
			imageButton.setBackground(getResources().getDrawable(R.drawable.small_add_button_green));
		}
	}

	/**
	 * click listener for cancel button on the big ad
	 */
	View.OnClickListener closeBigAdListener = new OnClickListener() {			

		@Override
		public void onClick(View v) {
			// Closing the big ad always returns to small mode and redraws.
			currentView = VIEW_SMALL;
			updateView();
		}
	};

	/**
	 * Click listener for the add/remove button
	 */
	View.OnClickListener addRemoveListener = new OnClickListener() {			

		@Override
		public void onClick(View v) {
			addRemoveHasBeenPressed(adUnitSmall);
			
			
			setAddButtonGreen();
		}
	};

	/**
	 * Click listener for the banner ad
	 */
	View.OnClickListener graphicsShowHideListener = new OnClickListener() {			

		@Override
		public void onClick(View v) {
			bannerHasBeenPressed(adUnitSmall);
		}
	};

	/**
	 * Click listener for the textual ad
	 */
	View.OnClickListener textualShowHideListener = new OnClickListener() {	

		@Override
		public void onClick(View v) {
			handleClickAction();
		}
	};

	/**
	 * On touch listener for the small ad that consumes touches landing on transparent pixels of the ad image.
	 */
	View.OnTouchListener detectTransparencyListener = new OnTouchListener() {           
	    @Override
	    public boolean onTouch(View ibutton, MotionEvent e) {            
	        // Snapshots the view and checks the pixel under the finger. Returning true for a
	        // transparent pixel consumes the touch, so the click listener does not fire there.
	        if(ibutton != null){
	            Bitmap bmp = null;
	            ibutton.setDrawingCacheEnabled(true);
	            ibutton.buildDrawingCache(true);
	            bmp = Bitmap.createBitmap(ibutton.getDrawingCache());
	            // createBitmap copies the cache, so turning the cache off afterwards leaves bmp
	            // usable.
	            ibutton.setDrawingCacheEnabled(false);
	            
	            if(bmp != null){
	            	try {
	            		if ((e.getX() > 0) && (e.getX() <= bmp.getWidth())
	            				&& (e.getY() > 0) && (e.getY() <= bmp.getHeight()))
	            			return (bmp.getPixel((int)e.getX(), (int)e.getY()) == Color.TRANSPARENT )?true:false;            		                          
	            } catch (Exception ex) {
	            	// Errors are logged and the touch is not consumed.
	            	Logger.log("AdControl.onTouch() error: " + ex.getMessage());
	            }
	        }    	
	     }           
	        return false;
	   }
	};

	/**
	 * Called by the Click listener for the add/remove button when a user tries to add this banner to the list
	 * @param adUnit ad unit to be added
	 */
	protected void addRemoveHasBeenPressed(IAdUnit adUnit) {
		// do add item start action
		handleAddAction();
	}

	/**
	 * Called by the clicklistener for the banner
	 * @param adUnit ad unit that was pressed
	 */
	protected void bannerHasBeenPressed(IAdUnit adUnit) {
		// Subclasses may override this to replace the default click handling.
		handleClickAction();
	}
}
