package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.VelleLin.PDN;
import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.common.EmailClient;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNMappingManager;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.listeners.PDNAdViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one scanned item and lets the user override its name, brand and category as saved
 * mappings. The ad is hidden while the details scroll.
 */
public class DetailsTabActivity extends Activity {
	private EditText productNameLabel;
	private TextView productPriceLabel;
	private TextView categoryValueLabel;
	private EditText brandValueLabel;
	private TextView sourceValueLabel;
	private PDNSlyceObject selectedItem;
	private TextView productNameOriginalLabel;
	private TextView productBrandOriginalLabel;
	private TextView productCategoryOriginalLabel;
	
	private ImageButton editProductName;
	private ImageButton editCategory;
	private ImageButton editBrandName;
	private boolean isReady;
	
	private int upcRating;
	private static final int noGS = 0;
	private static final int oneGS = 1;
	private static final int twoGS = 2;
	private static final int threeGS = 3;
	private static final int noRating = -1;
	private static final int CATEGORY_PICKER_REQUEST = 5210;
	
	private PDNAdView adView = null;
	
	/**
	 * Delay in ms after the last scroll event before the ad is shown again.
	 */
	private static final long AD_HIDDEN_DURATION = 2000L;
	private ShowAd showAdRunnable = new ShowAd();
	/**
	 * The Handler is created when the activity is instantiated on the main thread, so
	 * showAdRunnable runs on the UI thread.
	 */
	Handler handler = new Handler();
	
	private BCastReceiver bcast = new BCastReceiver();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_tab_layout);

		// The extras are read before setItemImage and bindControls because both use selectedItem
		// and upcRating.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectedItem = (PDNSlyceObject) extras.getSerializable("slyceObject");
			// Without any extras, upcRating keeps its field default of 0, which is noGS, not
			// noRating.
			upcRating = extras.getInt("upcRating", noRating);
		}

		setItemImage();
		bindControls();
		registerListeners();
		
		registerReceiver();
		
		//ad support
		PDNAdSpec spec = this.createAdSpecInstance();
		spec.setAdKeywords(this.getAdKeywordsFromItems());
		adView = (PDNAdView) findViewById(R.id.ad);
		adView.setAdSpec(spec);
		adView.setAdViewListener(new PDNAdViewListener(){

			@Override
			public void onAdViewAddToList(PDNAdView adView, PDNAddToListInfo addToListInfo) {
				// The broadcast is sent only for non-null info, carried under "add_to_list_info".
				if(addToListInfo != null){
					Bundle data = new Bundle();
					data.putSerializable("add_to_list_info", addToListInfo);
					Intent intent = new Intent("com.VelleLin.pdn.common.ON_ADD_TO_LIST");
					intent.putExtras(data);
					sendBroadcast(intent);
				}	
			}

			@Override
			public void onAdLoaded(PDNAdView adView) {
			}

			@Override
			public void onAdResumed(PDNAdView adView) {
			}
			
			@Override
			public void onAdViewError(PDNAdView adView, PDNAdError errorInfo) {
			}

			@Override
			public void onAddNeedToLog(Date timestamp, String url) {
			}

			@Override
			public void onNoAds(PDNAdView adView) {
			}
		});
		
		/*
		 * Hide the ad while the details are scrolled and show it again once scrolling has stopped.
		 */
		 final ScrollView detailsScrollLayout = (ScrollView) findViewById(R.id.scrollLayout);		
		 detailsScrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {


		                        @Override
		                        public void onScrollChanged() {
		                        	// Scroll events are ignored until the first layout pass, while
		                        	// paused, and after showAd until the next layout pass or
		                        	// onResume sets isReady again.
		                        	if (isReady) {
			                            // hide ad if it is currently visible
		                        		
		                        		if (null != adView && adView.isVisible()) {
		                        			adView.hide();
		                        		}
		                        		
		                        		/*
		                        		 * Remove any previous callbacks for showAdRunnable from the handler
		                        		 * and post a new callback to show the ad after a certain amount of time.
		                        		 */
		                        		handler.removeCallbacks(showAdRunnable);
		                        		// Removing first keeps at most one pending show, so every
		                        		// scroll event restarts the 2000 ms countdown and the ad
		                        		// comes back only 2 s after the last scroll event.
		                        		handler.postDelayed(showAdRunnable, AD_HIDDEN_DURATION);
			                        }
			                    }
		                });
		 
		 RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		 mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// This listener is never removed, so isReady is set again after every layout pass,
				// not only the first.
				isReady = true;
			}
		});
	}
	
	private void showAd() {
		/*
		 * Show ad, if we have an ad that is not already visible and the current preference for showing ads is enabled
		 * for this application then show ad.
		 */
		if (null != adView && !adView.isVisible() && SettingsDal.getIsAllowedSnap2AddAds(PDN.getContext())) {
    		// isReady is cleared before show(), so scroll changes are ignored until the next
    		// global layout pass or onResume sets it back.
    		isReady = false;
    		adView.show();
        }
	}
	
	private PDNAdSpec createAdSpecInstance(){
		PDNAdSpec adSpec = new PDNAdSpec();
		adSpec.setAppZone("InAppZone");
		return adSpec;
	}
	
	private PDNAdKeyword[] getAdKeywordsFromItems() {
        // The array always has length 1. Its only element stays null when there is no
        // selectedItem.
        PDNAdKeyword[] keywords = new PDNAdKeyword[1];
        if (selectedItem != null) {
        	keywords[0] = new PDNAdKeyword(Integer.toString(selectedItem.getObjectID()), 
        			selectedItem.getName(), 
        			new String[0], 
        			"", 0.0);
        }
        return keywords;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (adView != null) {
			adView.start();
		}
		// After the ad restarts, scrolling may hide it again.
		isReady = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// isReady is cleared first, so scrolls while paused neither hide the ad nor schedule
		// showing it.
		isReady = false;
		if (adView != null) {
			adView.stop();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyReceiver();
		isReady = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && requestCode == CATEGORY_PICKER_REQUEST) {
			// Runs only for an OK result from the category picker request.
			ArrayList<PDNCategory> selectedCategory = (ArrayList<PDNCategory>)intent.getExtras().getSerializable("output_category");
			selectedItem.setMappedCategory(selectedCategory);
			onItemDetailsUpdated(selectedItem, PDNSlyceObject.ItemTypeChange.ItemTypeChangeCategory);
			bindLabels();
		}
	}
	
	View.OnClickListener reportProblemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendProblemReportEmail();
		}	
	};
	
	private void registerListeners() {		
		ImageButton reportProblemButton = (ImageButton) findViewById(R.id.reportProblemButton);
		reportProblemButton.setOnClickListener(reportProblemListener);
	}
	
	private void sendProblemReportEmail() {
		EmailClient client = new EmailClient(DetailsTabActivity.this);
		client.sendEmail(selectedItem);
	}

	private void bindControls() {
		productNameLabel = (EditText) findViewById(R.id.itemName);
		productNameOriginalLabel = (TextView)findViewById(R.id.itemNameOriginal);
		productPriceLabel = (TextView) findViewById(R.id.itemPrice);
		ImageView productRatingImage = (ImageView) findViewById(R.id.itemRatingImage);
		categoryValueLabel = (TextView) findViewById(R.id.itemCategoryValue);
		productCategoryOriginalLabel = (TextView)findViewById(R.id.itemCategoryOriginal);
		brandValueLabel = (EditText)findViewById(R.id.itemBrandValue);
		productBrandOriginalLabel = (TextView)findViewById(R.id.itemBrandOriginal);
		sourceValueLabel = (TextView)findViewById(R.id.itemSourceValue);
		TextView productDateLabel = (TextView)findViewById(R.id.itemDateValue);
		
		productDateLabel.setText(DateFormat.format("MM/dd/yy hh:mm aa", new Date(selectedItem.getScannedDate())).toString());

		if (selectedItem != null) {
			if (selectedItem.getPrice() == null || selectedItem.getCurrencyCode() == null) {
				productPriceLabel.setText(""); 
			} else {
				productPriceLabel.setText(selectedItem.getPrice() + selectedItem.getCurrencyCode());
			}
		}

		// Any value outside -1..3 falls to default and clears the image exactly like noRating.
		switch (upcRating) {
			case noRating: 
				productRatingImage.setBackgroundColor(0x00000000);
				// Resource id 0 removes the background drawable.
				productRatingImage.setBackgroundResource(0);
				break;
			case noGS:
				productRatingImage.setBackgroundColor(0x00000000);
				productRatingImage.setBackgroundResource(R.drawable.gs_0_flat);
				break;
			case oneGS:
				productRatingImage.setBackgroundColor(0x00000000);
				productRatingImage.setBackgroundResource(R.drawable.gs_1_flat);
				break;
			case twoGS:
				productRatingImage.setBackgroundColor(0x00000000);
				productRatingImage.setBackgroundResource(R.drawable.gs_2_flat);
				break;
			case threeGS:
				productRatingImage.setBackgroundColor(0x00000000);
				productRatingImage.setBackgroundResource(R.drawable.gs_3_flat);
				break;
			default:
				productRatingImage.setBackgroundColor(0x00000000);
				productRatingImage.setBackgroundResource(0);
				break;
		}
		this.editProductName = (ImageButton)findViewById(R.id.editProductName);
		this.editProductName.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An open brand edit is committed before the name is toggled, so at most one field
				// is editable at a time.
				if(brandValueLabel.isEnabled())
					switchBrand();
				switchName();
			}
		});
		
		this.editCategory = (ImageButton)findViewById(R.id.editCategory);
		this.editCategory.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both open edits are committed before the picker opens, so unsaved text is not
				// lost when this activity is left.
				if(brandValueLabel.isEnabled())
					switchBrand();
				if(productNameLabel.isEnabled())
					switchName();
				showCategoryPicker();
			}

		});
		
		this.editBrandName = (ImageButton)findViewById(R.id.editBrandName);
		this.editBrandName.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(productNameLabel.isEnabled())
					switchName();
				showBrandPicker();
			}

		});
		
		this.bindLabels();
	}
	
	private void showVirtualKeyboard(){
		final Timer timer = new Timer();
		// Soft input is toggled 200 ms after the field requests focus. The task runs on the
		// Timer's own thread.
		timer.schedule(new TimerTask() { 
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) DetailsTabActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, 200);
	}
	
	private void hideKeyboard() {
		// getCurrentFocus() may return null. Any exception here is logged rather than thrown.
		try {
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Logger.log("DetailsTabActivity.hideKeyboard() error: " + e.getMessage());
		}
	}

	private void setItemImage() {
		ImageView productImage = (ImageView) findViewById(R.id.itemImage);
		byte[] arr = null;
		if(selectedItem != null)
			arr = selectedItem.getObjectImage();
		Bitmap bmp = null;
		
		if (arr != null)
			bmp = BitmapFactory.decodeByteArray(arr, 0, arr.length);
		
		if (bmp != null)
			bmp = this.shrinkBitmap(bmp, 350, 350);
		productImage.setImageBitmap(bmp);

	}

	private Bitmap shrinkBitmap(Bitmap bmp, int width, int height) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);

		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;

		// scale the longer side to the display width minus padding, keeping the aspect ratio
		int basicPadding = 10;
		// The longer side is scaled to the display width minus 10, keeping the aspect ratio. On a
		// 720 px display, 400x300 becomes 710x532, and 300x400 becomes 532x710 (integer division
		// truncates).
		width = this.getDisplayWidht() - basicPadding;

		int oldWidth = bmp.getWidth(); // original width, height
		int oldHeight = bmp.getHeight();
		if (oldWidth > oldHeight) {
			height = width * oldHeight / oldWidth;
		} else {
			height = width;
			width = width * oldWidth / oldHeight;
		}

		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	private int getDisplayWidht() {
		// SDK_INT above 12 means API 13 or later, where Display.getSize is available. Older
		// releases use getWidth.
		if (Build.VERSION.SDK_INT > 12) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			return size.x;
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			return display.getWidth(); // deprecated
		}
	}
	
	private void switchName(){
		if(!this.productNameLabel.isEnabled()){
			this.productNameLabel.setEnabled(true);
			this.productNameLabel.requestFocus();
			this.showVirtualKeyboard();
			this.editProductName.setImageResource(R.drawable.selector_done);
		}else{
			this.productNameLabel.setEnabled(false);
			this.productNameLabel.clearFocus();
			this.hideKeyboard();
			this.editProductName.setImageResource(R.drawable.selector_edit);
				
			String newName = productNameLabel.getText().toString();
			String originalName = selectedItem.getOriginalName();
			// A mapped name is stored only when it is non-empty and differs from the original.
			// Empty or unchanged text stores null, so typing the original "Cola" back removes the
			// override.
			if(newName != null && newName.length() > 0 && (originalName == null || (!originalName.equals(newName)))){
				selectedItem.setMappedName(newName);
			}else{
				selectedItem.setMappedName(null);
			}
				
			this.onItemDetailsUpdated(this.selectedItem, PDNSlyceObject.ItemTypeChange.ItemTypeChangeName);
			this.bindLabels();
		}
	}
	
	private void switchBrand(){
		if(!this.brandValueLabel.isEnabled()){
			this.brandValueLabel.setEnabled(true);
			this.brandValueLabel.requestFocus();
			this.showVirtualKeyboard();
			this.editBrandName.setImageResource(R.drawable.selector_done);
		}else{
			this.brandValueLabel.setEnabled(false);
			this.brandValueLabel.clearFocus();
			this.hideKeyboard();
			this.editBrandName.setImageResource(R.drawable.selector_edit);
				
			String newBrand = brandValueLabel.getText().toString();
			String originalBrand = selectedItem.getOriginalBrandName();
			// Same rule as the name: an empty brand, or one equal to the original, clears the
			// mapping with null.
			if(newBrand != null && newBrand.length() > 0 && (originalBrand == null || (!originalBrand.equals(newBrand)))){
				selectedItem.setMappedBrandName(newBrand);
			}else{
				selectedItem.setMappedBrandName(null);
			}
				
			this.onItemDetailsUpdated(this.selectedItem, PDNSlyceObject.ItemTypeChange.ItemTypeChangeBrand);
			this.bindLabels();
		}
	}
	
	/**
	 * The mapping is saved first, then the same change is pushed to items already queued for image
	 * recognition.
	 */
	private void onItemDetailsUpdated(PDNSlyceObject mappedItem, PDNSlyceObject.ItemTypeChange changedPart){
		//save the edited object details mapping
		PDNMappingManager.getInstance().addObjectMapping(mappedItem, changedPart);
		
		//instantly apply mapped object details to objects which are in the queue for image recognition
		ImageRecognitionQueue.getInstance().updateMappedObjectsInQueue(mappedItem, changedPart);
	}
	
	private void bindLabels(){
		try{
			if(this.selectedItem == null)
				return;
			this.productNameLabel.setText(selectedItem.getName());
			if (selectedItem.getPrice() != null) {
				String fullPrice = selectedItem.getPrice() + (selectedItem.getCurrencyCode() != null ? selectedItem.getCurrencyCode() : "");
				productPriceLabel.setText(fullPrice);
			}
			String plainCategory = selectedItem.getPlainCategory();
			String plainOriginalCategory = selectedItem.getPlainOriginalCategory();
			int srcLabelResId = this.selectedItem.getRecognitionSourceStringRepresentationId();
			// -1 means there is no source string, and the label keeps its previous text.
			if(srcLabelResId != -1)
				sourceValueLabel.setText(srcLabelResId);
			this.categoryValueLabel.setText(plainCategory);
			if (selectedItem.getBrandName() != null) {
                brandValueLabel.setText(selectedItem.getBrandName());
			}
			String mappedObjectName = selectedItem.getMappedName();
			// The original name is shown in parentheses only when a real override exists, e.g.
			// mapped "Diet Cola" with original "Cola" shows "(Cola)".
			if(mappedObjectName != null && mappedObjectName.length() > 0 && (selectedItem.getOriginalName() == null || (!mappedObjectName.equals(selectedItem.getOriginalName())))){
				this.productNameOriginalLabel.setText(String.format("(%s)", selectedItem.getOriginalName()));
				this.productNameOriginalLabel.setVisibility(View.VISIBLE);
			}else{
				this.productNameOriginalLabel.setText("");
				this.productNameOriginalLabel.setVisibility(View.GONE);
			}
			
			String mappedBrandName = selectedItem.getMappedBrandName();
			String originalBrandName = selectedItem.getOriginalBrandName();
			if(mappedBrandName != null && mappedBrandName.length() > 0 && (originalBrandName == null || (!mappedBrandName.equals(originalBrandName)))){
				// The original-brand label stays visible with empty text when there is no original
				// brand.
				if(originalBrandName != null && originalBrandName.length() > 0)
					this.productBrandOriginalLabel.setText(String.format("(%s)", originalBrandName));
				else
					this.productBrandOriginalLabel.setText("");
				this.productBrandOriginalLabel.setVisibility(View.VISIBLE);
			}else{
				this.productBrandOriginalLabel.setText("");
				this.productBrandOriginalLabel.setVisibility(View.GONE);
			}
			
			// The original category is shown only when a mapped category exists and its text
			// differs from a non-empty original.
			if(null != selectedItem.getMappedCategory() && !plainCategory.equals(plainOriginalCategory) && plainOriginalCategory.length() > 0){
				this.productCategoryOriginalLabel.setText(String.format("(%s)", plainOriginalCategory));
				this.productCategoryOriginalLabel.setVisibility(View.VISIBLE);
			}else{
				this.productCategoryOriginalLabel.setText("");
				this.productCategoryOriginalLabel.setVisibility(View.GONE);
			}
		}catch(Exception e){
		}
	}
	
	private void showCategoryPicker(){
		Bundle extras = new Bundle();
		
		ArrayList<PDNCategory> defaultCategories = selectedItem.getCategory();
		if (defaultCategories != null && defaultCategories.size() > 0) {
			// At most the first two categories are passed. They are copied into a new ArrayList
			// because subList returns a view backed by the original list.
			if (defaultCategories.size() > 2) {
				defaultCategories = new ArrayList<PDNCategory>(defaultCategories.subList(0, 2));
			}
			extras.putSerializable("add_and_select_category", defaultCategories);
		}
		
		ArrayList<PDNCategory> originalSelectedCategory = selectedItem.getMappedCategory();
		// This hint reuses the current original-category label text, e.g. "(Snacks)" becomes
		// "Default: (Snacks)". It is added only when the mapped category differs from the
		// original.
		if(originalSelectedCategory != null && !originalSelectedCategory.equals(selectedItem.getOriginalCategory())){
			extras.putString("add_default_category", String.format("Default: %s", this.productCategoryOriginalLabel.getText()));
		}
		
		Intent categoryPicker = new Intent(this, PDNCategoryPickerActivity.class);
		categoryPicker.putExtras(extras);
		startActivityForResult(categoryPicker, CATEGORY_PICKER_REQUEST);
	}
	
	private void showBrandPicker(){
		try{
			EditText productNameArg = (EditText) findViewById(R.id.itemName);
			EditText brandValue = (EditText) findViewById(R.id.itemBrandValue);
			// The brand chooser is not opened while the name field is empty.
			if (productNameArg.getText().toString().length() == 0) {
				return;
			}
			ArrayList<String> categoryArray = new ArrayList<String>();
			if (null != selectedItem.getMappedCategory() && selectedItem.getMappedCategory().size() > 0) {
				for(PDNCategory cat : selectedItem.getMappedCategory())
					categoryArray.add(cat.getCategoryName());
			}
			final Intent i = new Intent();
			i.setClass(this, PDNBrandChooserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("itemName", productNameArg.getText().toString());
			bundle.putString("selectedBrand", brandValue.getText().toString());
			bundle.putStringArrayList("categoryArray", categoryArray);
			i.putExtras(bundle);
			startActivity(i);
		}catch(Exception e){}
	}
	
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(String.valueOf(990241342L));
		// Registered in onCreate and unregistered in onDestroy. The two calls must stay paired.
		this.registerReceiver(this.bcast, intentFilter);
	}
	
	private void destroyReceiver(){
		this.unregisterReceiver(this.bcast);
	}
	
	private class BCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is the decimal text of this long. It must match the value registered in
			// registerReceiver.
			if(intent.getAction().equals(String.valueOf(990241342L))){
				String brand = intent.getStringExtra("object0");
				// This only sets the field text. No brand mapping is saved here.
				brandValueLabel.setText(brand);
			}
		}
		
	}

	private final class ShowAd implements Runnable {
		@Override
		public void run() {
			showAd();
        }
	}

}
