package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.common.EmailClient;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.Logger;

import java.util.ArrayList;

/**
 * Screen where the user names an item by hand: name, brand and category are written into
 * slyceObject, which is then marked as found by the user and pushed back to the recognition queue.
 */
public class PDNEmptyResultActivity extends Activity {
	private static final String TAG = "PDNEmptyResultActivity";
	//our private constants
	private static final int MIDDLE_BUTTON_ID = 1000;
	private static final int ITEM_CATEGORY = 100;
	public static final String MIDDLE_TITLE_BUTTON = "middle_title_button";
	//our slyce object
	private PDNSlyceObject slyceObject;
	private PDNButton middleTitleButton = null;
    ArrayList<PDNCategory> selectedCategoryArray = null;
    protected ButtonUpdatedReceiver buttonUpdatedReceiver = null;
    
    private BCastReceiver bcast = new BCastReceiver();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Set the content view
        setContentView(R.layout.empty_result_layout);
        
        //Initialize and get the data
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	//get the slyceObject
        	slyceObject = (PDNSlyceObject)extras.getSerializable("slyceObject");
        	// The category starts as the object's original category. It is replaced by whatever
        	// the category picker returns in onActivityResult.
        	selectedCategoryArray = slyceObject.getOriginalCategory() ;
        	//See if we have a bunch of middle buttons
        	if(extras.containsKey(MIDDLE_TITLE_BUTTON)) {
        		middleTitleButton = (PDNButton) extras.getSerializable(MIDDLE_TITLE_BUTTON);
        	}
        }
        
        //Set up the middle button
        setMiddleButton();
        
        //Set up the buttons listeners
        registerListeners();        
        
        //Set up the objects fields
        setItemImage();
        
        // Both receivers call findViewById when they fire, so they are registered only after
        // setContentView has built the views.
        registerReceiver();
        
        //Set up the middle button updater
        buttonUpdatedReceiver = new ButtonUpdatedReceiver();
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated");
		registerAppReceiver(buttonUpdatedReceiver,filter);
    }

	/**
	 * On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
	 * receiver. Older versions have no flag overload, so the two-argument form is used there.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		//Cleanup the receiver
		if( buttonUpdatedReceiver != null ) {
			unregisterReceiver(buttonUpdatedReceiver);
			buttonUpdatedReceiver = null;
		}
		
		// bcast is created when the field is initialised and registered in onCreate, so it is
		// unregistered here without any check.
		destroyReceiver();
		super.onDestroy();
	}
	
	private void registerListeners() {
		ImageButton button = (ImageButton) findViewById(R.id.emptyResultScreenCancelButton);
		button.setOnClickListener(cancelButton);
		
		button = (ImageButton) findViewById(R.id.emptyResultScreenCameraButton);
		button.setOnClickListener(cameraButton);
		
		button = (ImageButton) findViewById(R.id.createItemButton);
		button.setOnClickListener(createItemButton);
		
		EditText editText = (EditText)findViewById(R.id.itemCategory);
		editText.setOnClickListener(categoryButton);
		
		editText = (EditText)findViewById(R.id.itemBrand);
		editText.setOnClickListener(itemBrandButton);
		
		button = (ImageButton) findViewById(R.id.reportProblemButton);
		button.setOnClickListener(reportProblemListener);
	}
	
	View.OnClickListener reportProblemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendProblemReportEmail();
		}
	};
	
	private void sendProblemReportEmail() {
		EmailClient emailClient = new EmailClient(this);
		emailClient.sendEmail(slyceObject);
	}
	
	View.OnClickListener cancelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	PDNEmptyResultActivity.this.finish();
        }
    };
    
    View.OnClickListener cameraButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Finishes the history screen as well as this one, so both leave the back stack
        	// together.
        	PDNHistoryActivity.historyActivity.finish();
        	PDNEmptyResultActivity.this.finish();
        }
    };
    
    View.OnClickListener createItemButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	EditText itemNameField = (EditText) findViewById(R.id.itemName);         		 
        	EditText itemBrandField = (EditText) findViewById(R.id.itemBrand);
        	EditText itemCategoryField = (EditText) findViewById(R.id.itemCategory);
        	
        	String itemName = itemNameField.getText().toString();        	       	
        	// getText().toString() does not return null, so in practice only an empty name stops
        	// here. The user gets no message.
        	if(itemName == null || itemName.length() <= 0) {
        		//Nothing to do, quit
        		return;
        	}
			
        	slyceObject.setName(itemName);
        	slyceObject.setBrandName(itemBrandField.getText().toString());
            // If no category was picked and the object had none originally, the object's category
            // is left as it was.
            if( selectedCategoryArray != null )
            {
                slyceObject.setCategory(selectedCategoryArray);
            }
        	
            // The status and source must be set before upgradeObjectAndStatus, so the queue gets
            // the user-entered result.
            slyceObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedSuccessFound);
            slyceObject.setRecognitionSource(PDNSlyceObject.RecognitionSource.RecognitionSourceUser);
            ImageRecognitionQueue.getInstance().upgradeObjectAndStatus(slyceObject);

			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
        	PDNEmptyResultActivity.this.finish();
        }
    };
    
    View.OnClickListener categoryButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	callCategoryScreen();
        }
    };
    
    View.OnClickListener itemBrandButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	callBrandNameScreen();
        }
    };
    
    View.OnClickListener middleButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("com.VelleLin.pdn.common.MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT");
			sendBroadcast(intent);
		}
	};

	
    /**
     * editTextBrand reads the item name field and editTextName reads the brand field. Nothing
     * opens until an item name is entered.
     */
    private void callBrandNameScreen() {
    	try {
    	EditText editTextBrand = (EditText)findViewById(R.id.itemName);
		EditText editTextName = (EditText)findViewById(R.id.itemBrand);
		String string=editTextBrand.getText().toString();
		if(string.length()==0){
			return;
		}
		else{
    	ArrayList<String> arrayCategory = new ArrayList<String>();
    	if (selectedCategoryArray != null && selectedCategoryArray.size() > 0) {
 	     	
 	    	for (PDNCategory category : selectedCategoryArray) {
				arrayCategory.add(category.getCategoryName());
			}  

 	    }
    	Intent intent = new Intent();
		// Started without a request code, and onActivityResult handles only ITEM_CATEGORY. The
		// brand field is set only by BCastReceiver.
		intent.setClass(this, PDNBrandChooserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("itemName", editTextBrand.getText().toString());
		bundle.putString("selectedBrand", editTextName.getText().toString());
		bundle.putStringArrayList("categoryArray", arrayCategory);
		intent.putExtras(bundle);
		startActivity(intent);			
    }
    	}catch (Exception e) {
    		
		}
    	
	}

	/**
	 * Sends at most the first two selected categories to the picker under
	 * "add_and_select_category". With no selection the extras stay empty.
	 */
	private void callCategoryScreen() {
       
    	
    	Bundle extras = new Bundle();
 	    if (selectedCategoryArray != null && selectedCategoryArray.size() > 0) {
 	     	
 	    	// These are aliases of selectedCategoryArray, not copies.
 	    	ArrayList<PDNCategory> mainSelectedArray = selectedCategoryArray;
 	    	ArrayList<PDNCategory> tempArray = mainSelectedArray;
 	    	ArrayList<PDNCategory> selectedArrayBundle = new ArrayList<PDNCategory>();
 	    	
 	    	//This is for navigation in category screen.
 	     
 	    	if(mainSelectedArray.size()>2){
 	    		
 		    	// For example, [A, B, C] is sent as [A, B]. A list of one or two entries is sent
 		    	// as it is.
 		    	for(int i=0; i<2;i++){
 	 	    		
 	 	    		selectedArrayBundle.add(tempArray.get(i));
 	 	    		
 	 	    	}
 		    	
	 	    	extras.putSerializable("add_and_select_category", selectedArrayBundle);
 	    	}else {
 	    				    		    	
 	    		extras.putSerializable("add_and_select_category", selectedCategoryArray);
			}
  	    
 	    }
 	   
    	
    	Intent intent = new Intent( this, PDNCategoryPickerActivity.class );
    	intent.putExtras(extras);
    	startActivityForResult(intent, ITEM_CATEGORY);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent ) {
		// The result intent is read only when RESULT_OK comes back for the category request.
		if (resultCode == RESULT_OK && requestCode == ITEM_CATEGORY ) {

			Bundle resultBundle = resultIntent.getExtras();

			ArrayList<PDNCategory> selectedCategoryfromResult = (ArrayList<PDNCategory>) resultBundle
					.getSerializable("output_category");
			// A missing "output_category" stores null here. getPlainCategory then returns "" and
			// the field is cleared.
			selectedCategoryArray = selectedCategoryfromResult;

			EditText itemCategory = (EditText) findViewById(R.id.itemCategory);    		    	
			itemCategory.setText(getPlainCategory(selectedCategoryfromResult));			

		}
	}
	
	
	/**
	 * Joins at most the first two category names with "/". For example, [Food, Dairy, Milk] gives
	 * "Food/Dairy". A null or empty list gives "".
	 */
	private String getPlainCategory(ArrayList<PDNCategory> categoryArray) {
		//NOTE: the 2 here is a magic number
		String plainCategory = ""; 
		StringBuilder builder = new StringBuilder();
		
		try {
			if(categoryArray != null && categoryArray.size() >0 ) {
				int counter = 0;
				for ( PDNCategory category : categoryArray ) {
					if( builder.length() == 0 ) {
						builder.append(category.getCategoryName());
					} else {
						builder.append("/"+category.getCategoryName());
					}
					// This cap of 2 matches the two categories sent to the picker in
					// callCategoryScreen.
					if(++counter >= 2) {
						break;
					}
				}
			}
		} catch( Exception e ) {
		}
		
		plainCategory = builder.toString();
		return plainCategory;
	}

/**
 * The decoded image is scaled so that its longer side is 240 dp, then framed with
 * item_image_frame.
 */
private void setItemImage() {
		//Get our image
		ImageView itemImage = (ImageView)findViewById(R.id.itemImage);
		byte[] imageBytes = null;
		if(slyceObject != null ) {
			imageBytes = slyceObject.getObjectImage();
		}
		Bitmap itemBUitmap = null;
		if ( imageBytes != null ) {			
			itemBUitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);									
		}				
		if ( itemBUitmap != null ) {
			itemBUitmap = shrinkBitmap(itemBUitmap,250,250);
		}
		itemImage.setBackgroundResource(R.drawable.item_image_frame);
		itemImage.setImageBitmap(itemBUitmap);
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 240 dp at density
	 * 1.5 gives 360.5, which becomes 360.
	 */
	private int dipToPixels(int dipValue) {
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		int value = (int)(dipValue * density + 0.5f);
		return value;
	}
	
	/**
	 * The final size comes only from the 240 dp target, and the aspect ratio is kept. For example,
	 * 800x600 at density 2.0 gives 480x360.
	 */
	private Bitmap shrinkBitmap(Bitmap bitmap, int width, int height) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		
		int heightRatio = (int)Math.ceil(options.outHeight/(float)height);
		int widthRatio = (int)Math.ceil(options.outWidth/(float)width);
			
		if (heightRatio > 1 || widthRatio > 1) 		{
			if (heightRatio > widthRatio)
			{
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
	
		options.inJustDecodeBounds = false;		
		final int scaleFactor = 240;	
		int modifiedHeight = 0;
		int modifiedWidth = 0;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		// A square image takes the portrait branch, so its height is the side that gets fixed.
		if( bitmapWidth > bitmapHeight) {
			//landscape
			modifiedWidth = dipToPixels(scaleFactor);
			// Multiplying before dividing keeps precision under integer division, which truncates.
			modifiedHeight = bitmapHeight*modifiedWidth/bitmapWidth;
		} else {
			//portrait
			modifiedHeight = dipToPixels(scaleFactor);
			modifiedWidth = bitmapWidth*modifiedHeight/bitmapHeight;
		}
		
		bitmap = Bitmap.createScaledBitmap(bitmap,modifiedWidth,modifiedHeight,true);
		return bitmap;
	}
	
	/**
	 * Runs in onCreate and again on every button-update broadcast. The old view with
	 * MIDDLE_BUTTON_ID is removed first, so the top bar never holds two middle views.
	 */
	private void setMiddleButton() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.emptyResultScreenTopBarLayout);
		if(layout != null) {
			
			//Remove the last button if it exists
			View oldMiddleButton = layout.findViewById(MIDDLE_BUTTON_ID);
			if(oldMiddleButton != null ) {
				layout.removeView(oldMiddleButton);
			}
			
			View middleTitleButtonView = null;
			if( middleTitleButton != null ) {
				middleTitleButtonView = middleTitleButton.createButton(this);
			} else {
				TextView middleTextButton = new TextView(this);
				middleTextButton.setText(R.string.emptyResultScreenTitle);
				
				middleTextButton.setTextColor(Color.BLACK);
				
				middleTextButton.setTypeface(Typeface.DEFAULT_BOLD);
				
				middleTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19 );
				middleTitleButtonView = middleTextButton;
			}
						
			//Do the layout stuff for it 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			middleTitleButtonView.setLayoutParams(params);
			//Really dig deep to center it
			params = (RelativeLayout.LayoutParams)middleTitleButtonView.getLayoutParams();			
			// -1 is RelativeLayout.TRUE, which turns the rule on.
			params.addRule(RelativeLayout.CENTER_IN_PARENT,-1); 
			middleTitleButtonView.setBackgroundColor(Color.TRANSPARENT);			
			middleTitleButtonView.setLayoutParams(params);
			// This id is what the next call looks up to remove this view.
			middleTitleButtonView.setId(MIDDLE_BUTTON_ID);
			((View)middleTitleButtonView).setOnClickListener(middleButtonListener);
			layout.addView(middleTitleButtonView);
		}
	}

	//NOTE: Below are our stuff for selecting a brand
	
	@SuppressWarnings("unused")
	private void showBrandPicker() {
		
    	try {
    	EditText editTextBrand = (EditText)findViewById(R.id.itemName);
		EditText editTextName = (EditText)findViewById(R.id.itemBrand);
		String string=editTextBrand.getText().toString();
		if(string.length()==0){
			return;
		}
		else{
    	ArrayList<String> arrayCategory = new ArrayList<String>();
    	if (selectedCategoryArray != null && selectedCategoryArray.size() > 0) {
 	     	
 	    	for (PDNCategory category : selectedCategoryArray) {
				arrayCategory.add(category.getCategoryName());
			}  

 	    }
    	Intent intent = new Intent();
		intent.setClass(this, PDNBrandChooserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("itemName", editTextBrand.getText().toString());
		bundle.putString("selectedBrand", editTextName.getText().toString());
		bundle.putStringArrayList("categoryArray", arrayCategory);
		intent.putExtras(bundle);
		startActivity(intent);			
    }
    	}catch (Exception e) {
    		
		}
	}
	
	 /**
	  * Replaces the middle button config and rebuilds the view. Delivery is on the main thread, so
	  * touching views here is allowed.
	  */
	 protected class ButtonUpdatedReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.log("PDNEmptyResultActivityReceived button update");
				
				Bundle extras = intent.getExtras();
				String action = intent.getAction();
				// Broadcasts without extras are ignored, as are those missing MIDDLE_TITLE_BUTTON.
				if(extras != null && action.equals("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated")) {
					//Extract middle button config
					if(extras.containsKey(MIDDLE_TITLE_BUTTON)) {
						middleTitleButton = (PDNButton) extras.getSerializable(MIDDLE_TITLE_BUTTON);
						setMiddleButton();
					}
				}
			}
		}
	    /**
	     * Registers the receiver that fills in the brand name field.
	     */   
		private void registerReceiver() {		
			IntentFilter iff = new IntentFilter();
			// The filter here and the check in BCastReceiver must use the same action string.
			iff.addAction(String.valueOf(990241342L));
			registerAppReceiver(bcast, iff);
		}	
		
		private void destroyReceiver() {
				unregisterReceiver(bcast);					
		}
		
		private class BCastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(String.valueOf(990241342L))) {
					// The key is "object0". If that extra is missing, setText(null) empties the
					// brand field.
					String brandName = intent.getStringExtra("object" + 0);
					EditText itemBrand = (EditText) findViewById(R.id.itemBrand);
					itemBrand.setText(brandName);

				}
				
			}
		}
}
