/*
 * Edits one product catalog entry, either an aisle (a section, when isSectionChangeMode is true)
 * or an item, and can also add that item to or remove it from the current shopping list. onCreate
 * reads the intent extras into fields and wires every widget listener; bindControls then fills the
 * form and shows or hides its parts for the chosen mode. Edits stay in the widgets and in temp
 * fields (coupon type, value and expiration, and brand-chooser snapshots) until saveChanges
 * validates them. saveChanges writes through ProductCatalogDal, DB2Dal, ProductCatalogOrderDal and
 * TempItemDetailsStore, posts global events and usually finishes the screen. Child screens (aisle,
 * coupon, unit, photo, barcode, permission) report back through onActivityResult by request code,
 * while a chosen brand arrives as a broadcast that hRefresh applies on the UI thread.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.listeners.PopupHiddenAisleListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.TempItemDetails;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.ui.PDNBrandChooserActivity;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.StoreItemPrice;
import com.ValsaRel.common.beans.UriConverter;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.exception.NonGoldException;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Activity serving two forms in one layout. Aisle mode shows only the name, plus visibility and
 * delete for an existing aisle. Item mode shows name, barcode, price, quantity, coupon, brand,
 * unit, note and favorite. The class implements OnDateSetListener itself, so the coupon expiration
 * picker calls back into onDateSet on this activity.
 */
public class AisleDetailsScreen extends GoldMembershipRegularActivity implements OnDateSetListener 
{	
	/**
	 * Intent extra keys read in onCreate. Callers must use these same strings; otherwise the
	 * values fall back to the Bundle defaults (0, false or null), except the section flag, which
	 * defaults to true.
	 */
	public static final String SELECTED_AISLE_PARENT_ID_INPUT_PARAMETER = "selectedAisleParentID";
	public static final String SHOP_ID_INPUT_PARAMETER = "shopId";
	public static final String IS_SECTION_CHANGE_MODE_INPUT_PARAMETER = "isSectionChangeMode";
	public static final String CATALOG_ITEM_TO_EDIT_INPUT_PARAMETER = "catalogItemToEdit";	
	public static final String IS_FROM_STORES_DETAILS_SCREEN_INPUT_PARAMETER = "isFromStoresDetailsScreen";
	public static final String IS_READ_ONLY_INPUT_PARAMETER = "isReadOnly";
	public static final String IS_FROM_FAVORITES_INPUT_PARAMETER  = "isFromFavorites";
	public static final String DAYS_BETWEEN_INPUT_PARAMETER = "daysBetween";
	public static final String CURRENT_LIST_ID_INPUT_PARAMETER = "currentListID";
	public static final String IS_FROM_ITEM_DETAILS_INPUT_PARAMETER = "isFromItemDetails";
	public static final String NEW_ITEM_NAME_INPUT_PARAMETER = "newItemName";
	
	/**
	 * Message codes handled by hRefresh. itemPathUpdated is sent after an aisle has been picked,
	 * so that the aisle field is refilled from the new parent id.
	 */
	public static final int 	itemPathUpdated 		= 97;
	public static final int 	itemDeleted 			= 98;
	
	/**
	 * brandUpdated tags the message that BrandsUpdatedReceiver sends to hRefresh. ELEMENT_NULL is
	 * the value placed in the excludeElement extra when no catalog entry is to be left out of the
	 * aisle chooser.
	 */
	public static final int 	brandUpdated				= 93;
	public static final long 	ELEMENT_NULL 				= -99999999L;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult tells the results apart
	 * only by these values, so each one must stay distinct, including
	 * CAMERA_PERMISSION_REQUEST_CODE, which is declared further down.
	 */
	protected static final int 	COUPON_REQUEST_CODE 		= 455;
	protected static final int 	SELECT_PICTURE 				= 457;
	protected static final int 	CAMERA_REQUEST 				= 458;
	protected static final int 	SELECT_AISLE_CODE 			= 575;
	public static final int 	BARCODE_ACTIVITY 			= 101;
	protected static final int 	SELECT_UOM_CODE 			= 460;

	
	/**
	 * Initial shop id. onCreate overwrites it with getInt, which yields 0 when the extra is
	 * absent, so saveChanges treats both NO_SHOP_ID and 0 as "no shop" and uses the current list's
	 * store id instead.
	 */
	private static final int	NO_SHOP_ID = -99999;
	
	/**
	 * oldPhotoId holds the photo id already saved on the edited entry and is filled when the photo
	 * popup opens. currentPhotoId holds a newly taken or chosen photo. If either is non-empty, the
	 * popup shows its delete button.
	 */
	private String 				oldPhotoId 					= "";	
	private String 				currentPhotoId 				= "";	
	/**
	 * Together with isSectionChangeMode, makes the aisle chooser offer its clear option. It is
	 * reset to false after an aisle is picked and whenever local details are restored.
	 */
	boolean 					showAisleList 				= false;	
	/**
	 * Working copy of the coupon being edited. updateCouponInformation may refill these three
	 * fields from TempItemDetailsStore, and a CouponScreen result replaces them. saveChanges
	 * copies them into TempItemDetails and into new list items. A null expiration, or one whose
	 * time is 0, means the coupon never expires.
	 */
	private float 				tempItemCouponValue 		= 0;
	private CouponType 			tempItemCouponType 			= CouponType.NONE;
	private Date 				tempItemExpirationDate 		= null;
	/**
	 * Set just before the brand chooser opens, so that the next onResume restores the snapshot
	 * taken by gatherEditTextData. It is cleared once used, or when the launch fails.
	 */
	private boolean 			isFromBrand 				= false;
	/**
	 * Catalog id of the aisle that is, or will become, the parent; 0 means none. A new aisle or
	 * item is added under this id, and an aisle picked in the chooser replaces it.
	 */
	private long 			selectedAisleParentID		= 0;
	/**
	 * Snapshot of the item fields kept while the brand chooser is in front. gatherEditTextData
	 * writes it and populateTempEditTextData puts it back.
	 */
	private String 				itemNameTextTemp			= "";
	private String 				quantityTextTemp 			= "";
	private String 				priceTextTemp 				= "";
	private String 				barcodeTextTemp 			= "";
	private String 				noteTextTemp 				= "";
	private boolean 			isFavoriteTemp 				= false;
	/**
	 * Becomes true when a photo is chosen, taken or deleted, so that a successful save writes
	 * currentPhotoId onto the catalog entry.
	 */
	private boolean 			isPhotoSelected 			= false;
	/**
	 * Entry being edited; null means a new aisle or item is being created, which is exactly what
	 * isNew tests. Adding an existing item to the list replaces it with the freshly looked-up
	 * entry.
	 */
	private ProductCatalogItem 	catalogItemToEdit 			= null;
	/**
	 * Created together with the activity; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BrandsUpdatedReceiver brandsUpdateReceiver 	= new BrandsUpdatedReceiver();
	private long 				excludeElement 				= ELEMENT_NULL;
	private boolean 			isReadOnly 					= false;
	private boolean 			isSectionChangeMode 		= false;
	private boolean 			isFromStoresDetailsScreen 	= false;	
	/**
	 * addItemClicked and removeItemClicked are true only for the length of one saveChanges call
	 * started by the add or remove button. They steer saveChanges into its list add or remove step
	 * and keep it from finishing the screen afterwards.
	 */
	private boolean 			addItemClicked;
	private boolean 			removeItemClicked;
	private boolean 			isFromFavorites;
	private boolean 			isFromItemDetails;
	private int 				daysBetween;
	private int 				shopId 						= NO_SHOP_ID;
	/**
	 * Current shopping list, fetched once in onCreate. Its store holds the per-store price written
	 * on save and supplies the fallback shop id for aisle visibility.
	 */
	private ListObj 			currentList;
	private boolean 			barcodeScanner 				= false;
	/**
	 * Content uri created for the camera to write into; onActivityResult reads it back when
	 * CAMERA_REQUEST returns.
	 */
	private Uri 				imageUri 					= null;
	/**
	 * showClearOption and createNewAisle are passed to the aisle chooser when an existing item is
	 * edited.
	 */
	boolean 					showClearOption 			= false;
	boolean 					createNewAisle 				= true;
	/**
	 * True only between a CouponScreen result and the next updateCouponInformation call, so that
	 * this call keeps the returned coupon instead of reloading the stored one.
	 */
	private boolean 			backFromCouponScreen 		= false;
	/**
	 * When true, cancel and a successful save do not leave the screen. Instead they put back the
	 * mode and edited entry from the temp fields below and rebind the form. Cancel also restores
	 * the parent id; save sets the parent to the id it just created.
	 */
	private boolean 			isLocalItemDetails 			= false;
	private ProductCatalogItem 	tempCatalogItemToEdit 		= null;
	private boolean 			tempIsSectionChangeMode 	= false;
	private boolean 			tempIsFromStoresDetailsScreen = false;
	private long 			tempSelectedAisleParentID 	= 0;
	private boolean 			tempShowAisleList 			= false;
	/**
	 * Per-entry list details (quantity, note, favorite, coupon), looked up from
	 * TempItemDetailsStore by catalog id and written back there on save.
	 */
	private TempItemDetails 	itemDetails;
	/**
	 * Created at the end of onCreate on the main thread; the add-item dialog posts its delayed
	 * refocus through it.
	 */
	Handler 					uiHandler; 
	private String 				newItemName;
	/**
	 * Invisible state of the aisle as bindControls loaded it. saveChanges writes the shop's order
	 * list only when the checkbox now differs from this value.
	 */
	private boolean 			startingAisleVisibilityStatus;
	/**
	 * Non-null while the hidden aisle info popup may be showing, so that onBackPressed can treat
	 * back as a choice to hide the aisle.
	 */
	private InfoPopupManager 	hideAislePopup;
	/**
	 * Set in onCreate for an existing entry that sits on a shared list whose items may not be
	 * edited; validateSharedList then blocks renaming.
	 */
	private boolean 			isEditItemNameRestricted = false;
	private boolean 			isSaved = false;
	/**
	 * Aisle-name watcher added by bindControls. It is kept here so that the next bindControls call
	 * removes it before adding a fresh one.
	 */
	private TextWatcher 		itemNameWatcher = null;
	

	
	
	
	/**
	 * Leaves the name field enabled but unfocusable when renaming is restricted. A tap then cannot
	 * place a cursor and instead reaches the click listener, which shows the shared list error. It
	 * must run after onCreate has set isEditItemNameRestricted.
	 */
	private void validateSharedList()
	{
		EditText itemNameNoCatalog = (EditText) findViewById(R.id.ItemNameNoCatalog);
        if (isEditItemNameRestricted)
        {
        	itemNameNoCatalog.setEnabled(true);
        	itemNameNoCatalog.setFocusable(false);            
            itemNameNoCatalog.setOnClickListener
            (
                new View.OnClickListener() 
                {					
    				public void onClick(View v) 
    				{
    					showMessageAlert(getResources().getString(R.string.errorRenameOtherSharedItemMessage), getResources().getString(R.string.errorRenameSharedItemTitle));
    				}
    			}
            );        	
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.aisle_details_screen);

		// getExtras is dereferenced directly, so callers must always start this screen with
		// extras.
		Bundle extras 	= getIntent().getExtras();
		selectedAisleParentID 	= extras.getLong(SELECTED_AISLE_PARENT_ID_INPUT_PARAMETER);
		catalogItemToEdit = (ProductCatalogItem) extras.getSerializable(CATALOG_ITEM_TO_EDIT_INPUT_PARAMETER);
		// Defaults to true, so a caller that leaves this extra out gets the aisle form.
		isSectionChangeMode = extras.getBoolean(IS_SECTION_CHANGE_MODE_INPUT_PARAMETER, true);
		isReadOnly = extras.getBoolean(IS_READ_ONLY_INPUT_PARAMETER, false);
		isFromStoresDetailsScreen = extras.getBoolean(IS_FROM_STORES_DETAILS_SCREEN_INPUT_PARAMETER, false);	
		isFromFavorites = extras.getBoolean(IS_FROM_FAVORITES_INPUT_PARAMETER);
		daysBetween = extras.getInt(DAYS_BETWEEN_INPUT_PARAMETER);
		extras.getLong(CURRENT_LIST_ID_INPUT_PARAMETER);
		isFromItemDetails = extras.getBoolean(IS_FROM_ITEM_DETAILS_INPUT_PARAMETER, false);
		// getInt returns 0 when the shop extra is absent, replacing the NO_SHOP_ID initial value.
		this.shopId = extras.getInt(SHOP_ID_INPUT_PARAMETER);	
		currentList = DB2Dal.getCurrentList();
		newItemName = extras.getString(NEW_ITEM_NAME_INPUT_PARAMETER);
		
		// A name passed in pre-fills the aisle name field; the delayed block below then focuses
		// that field.
		if (newItemName != null)
			((EditText) findViewById(R.id.ItemName)).setText(newItemName);
		
		// Listeners are attached before bindControls and refreshCouponUI fill the widgets. Text
		// placed into the coupon value field therefore already reaches its watcher, which parses
		// it back into tempItemCouponValue.
		registerReceiver();
		setLabelText();
		setAllListeners();			
		bindControls();
		showHideControls();
		fillProductCatalogName();
		
		// Only an entry already saved to the catalog loads its coupon summary at start.
		if (catalogItemToEdit != null && catalogItemToEdit.isItSaved())
		     updateCouponInformation(false);

		fillCurrencyLabel();

		refreshCouponUI();
		// The coupon checkboxes are synced to tempItemCouponType in every case except a brand-new
		// aisle.
		if (isSectionChangeMode == false || !isNew()) 
			initCheckBoxes();

		initScrollListener();

		// Only an existing entry can sit on a shared list, so the check is skipped for new ones
		// and the flag stays false.
		if (!isNew())
		{
			isEditItemNameRestricted = ShopperUtilities.isItemOnSomeNonEditableSharedList(catalogItemToEdit);
		}
		
		validateSharedList();
		
		//Force keyboard to show (and scroll) top of screen.
		Handler handler = new Handler(Looper.getMainLooper());
		
		// Only when a new name was passed in: 300 ms after creation, the name field takes focus
		// and the keyboard is forced open.
		if (newItemName != null)
		{
		handler.postDelayed(new Runnable() 
			{			
				public void run() 
				{
					EditText itemName = (EditText) AisleDetailsScreen.this.findViewById(R.id.ItemName);
					itemName.requestFocus();
					InputMethodManager imm = (InputMethodManager) AisleDetailsScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					
				}
			}, 300);
		}
		
		uiHandler = new Handler();
		
	}
	
	/**
	 * True when no catalog entry was passed in, meaning the screen creates an entry instead of
	 * editing one.
	 */
	private boolean isNew() 
	{
		return catalogItemToEdit == null;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reset each time the screen returns to the front. A scan result sets it again in
		// onActivityResult, which Android delivers before onResume.
		barcodeScanner = false;
			
		// The snapshot is restored only after a return from the brand chooser. The flag is cleared
		// first, so a later resume does not restore stale text.
		if (isFromBrand)
		{
			isFromBrand = false;
			populateTempEditTextData();			
		}
		
		isSaved = false;
	}
	
	@Override
	protected void onStart() 
	{
		// The analytics session opened here is closed in onStop.
		super.onStart();	
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
	}

	@Override
	protected void onStop() 
	{
		super.onStop();	
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		destroyReceiver();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back while the hidden aisle popup is showing closes the popup and checks the invisible
		// box, which counts as a choice to hide. Otherwise, in aisle mode a new aisle is discarded
		// and an existing one is saved; in item mode back always saves.
		if (hideAislePopup != null && hideAislePopup.isRatePopupShowing())
		{
			hideAislePopup.dismissRatePopup();
			FlurryAgent.onEvent("DO_HIDE_AISLE_FROM_POPUP");
			CheckBox isInvisibleChecked = (CheckBox) findViewById(R.id.isInvisibleChecked);
			isInvisibleChecked.setChecked(true);
			hideAislePopup = null;
		}
		else if (isSectionChangeMode == true)
		{
			if (isNew())
			{
				FlurryAgent.onEvent("CANCEL_AISLE_CHANGES");
				finish();
			}
			else
				saveChanges();
		}
		else
			saveChanges();				
	}
	
	private void setLabelText()
	{
		// The title reads "add aisle" for any new entry, even in item mode. It reads "edit aisle"
		// for an existing section and "edit item" otherwise.
		if (isNew())
			((TextView)findViewById(R.id.TopTextInfo)).setText(getResources().getString(R.string.addNewAisle)); 
		else
			if (catalogItemToEdit.getIsSection())		
				((TextView)findViewById(R.id.TopTextInfo)).setText(getResources().getString(R.string.editAisle)); 
			else
				((TextView)findViewById(R.id.TopTextInfo)).setText(getResources().getString(R.string.editItem)); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Falls through to the superclass only for ids that applyMenuChoice does not handle.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	
	public boolean applyMenuChoice(MenuItem item) 
	{
		// Ids 0, 1 and 2 are the item ids given in populateMenu; any other id returns false.
		switch(item.getItemId()) 
		{
			case 0: 
				showHomeScreen();				
				return true;
				
			case 1:
				Intent intent = new Intent();
				intent.setClass(this, ContactSupportMockActivity.class);
				startActivity(intent);
				return true;
				
			case 2:
				showInfo(null);
				return true;
		}
		
		return false;
	}

	private void showHomeScreen()
	{
		try
		{
			Intent intent = new Intent();
			
			intent.setClass(this,HomeScreen.class);
			
			// CLEAR_TOP brings an existing HomeScreen forward and closes the screens above it. A
			// launch failure is only printed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void populateMenu(Menu menu) 
	{
		// Each item uses its id as its group and order too, so the menu shows home, support and
		// info in that order. applyMenuChoice keys on the same ids.
		menu.setQwertyMode(true);

		MenuItem m_home = menu.add(0, 0, 0, this.getResources().getString(R.string.menuItemHome));		
		m_home.setAlphabeticShortcut('h');		
		m_home.setIcon(this.getResources().getDrawable(R.drawable.menu_home));

		MenuItem m_css = menu.add(1, 1, 1, this.getResources().getString(R.string.menuItemCss));		
		m_css.setAlphabeticShortcut('c');
		m_css.setIcon(this.getResources().getDrawable(R.drawable.menu_ccs));

		MenuItem m_info = menu.add(2, 2, 2, this.getResources().getString(R.string.menuItemInfo));		
		m_info.setAlphabeticShortcut('i');		
		m_info.setIcon(this.getResources().getDrawable(R.drawable.menu_info));
	}
	
	private void showInfo(String text) 
	{
		// Nothing is shown once the activity is finishing. A null text picks the help text for a
		// new entry or for an existing one.
		if (!isFinishing())
		{
			if (text == null)
			{
				if (isNew())
					text = getResources().getString(R.string.info_new_aisle_details_screen);
				else
					text = getResources().getString(R.string.info_aisle_details_screen);
			}
			
			InfoPopupManager popupManager = new InfoPopupManager();
			popupManager.popupInit(this, 1, text);
			popupManager.popupShow();
		}
	}
	
	private void fillProductCatalogName() 
	{
		// A chosen parent id wins and its name is shown. The exception is the uncategorized
		// category, matched case-insensitively against the localized name, which shows the unknown
		// aisle text instead. Without a parent, an existing aisle shows blank, an existing item
		// shows its own parent's name, and a new entry shows blank.
		if (this.selectedAisleParentID != 0L)
		{
			// If the parent id no longer finds an entry, the field keeps its previous text.
			ProductCatalogItem productCatalog = ProductCatalogDal.findItemByID(selectedAisleParentID);	
			if (productCatalog != null)
			{
				if (productCatalog.getItemName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized)))
					((EditText) findViewById(R.id.Aisle)).setText(getResources().getString(R.string.aisleUnknownText));
				else
					((EditText) findViewById(R.id.Aisle)).setText(productCatalog.getItemName());
			}
		}
		else
		{		
			if (catalogItemToEdit != null)
					if (catalogItemToEdit.getIsSection())
						((EditText) findViewById(R.id.Aisle)).setText("");
					else
					{
						// A parent id of -199 leaves the field blank. Any other parent loads
						// the parent's name.
						if (catalogItemToEdit.getParentCatalogItemID() != -199L)
						{
							ProductCatalogItem productCatalogItem = ProductCatalogDal.findItemByID(catalogItemToEdit.getParentCatalogItemID());
							((EditText) findViewById(R.id.Aisle)).setText(productCatalogItem.getItemName());
						}
						else
							((EditText) findViewById(R.id.Aisle)).setText("");
					}					
			else
				((EditText)findViewById(R.id.Aisle)).setText("");
		}
	}

	/**
	 * Wires every widget to its listener field. It must run after setContentView, because it looks
	 * each view up by id.
	 */
	private void setAllListeners() 
	{
		final EditText note = (EditText) findViewById(R.id.Note);
		note.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Scroll the note back to its start when it loses focus.
				if (!hasFocus)
				{
					note.setSelection(0);
					note.scrollTo(0, 0);
				}
			}
		});
		((ImageButton) findViewById(R.id.OkButton)).setOnClickListener(saveListener);
		findViewById(R.id.itemImage).setOnClickListener(callCameraListener);
		((ImageButton) findViewById(R.id.CancelButton)).setOnClickListener(cancelListener);
		((EditText)findViewById(R.id.Aisle)).setOnClickListener(chooseAisleListener);
		((ImageButton)findViewById(R.id.ClearPriceButton)).setOnClickListener(clearPriceListener);
		((EditText)findViewById(R.id.etCoupon)).setOnClickListener(changeCouponListener);
		((ImageButton)findViewById(R.id.ClearQuantityButton)).setOnClickListener(clearQuantityListener);
		((ImageButton)findViewById(R.id.ClearNoteButton)).setOnClickListener(clearNoteListener);
		((ImageButton)findViewById(R.id.ClearBrandButton)).setOnClickListener(clearBrandListener);	
		((EditText)findViewById(R.id.etBrand)).setOnClickListener(changeBrandListener);
		((EditText)findViewById(R.id.etUom)).setOnClickListener(changeUomListener);
		((CheckBox)findViewById(R.id.none_checkbox)).setOnClickListener(noneOnClickListener);
		((CheckBox)findViewById(R.id.currency_checkbox)).setOnClickListener(currencyOnClickListener);
		((CheckBox)findViewById(R.id.percent_checkbox)).setOnClickListener(percentOnClickListener);
		((Button)findViewById(R.id.DateButton)).setOnClickListener(dateClickListener);
		((ImageButton)findViewById(R.id.ClearValueButton)).setOnClickListener(clearValueListener);
		((ImageButton)findViewById(R.id.ClearDateButton)).setOnClickListener(clearDateListener);
		((EditText)findViewById(R.id.valueEdit)).addTextChangedListener(textChangedListener);
		((ImageButton)findViewById(R.id.contextButton)).setOnClickListener(contextMenuListener);
		((Button)findViewById(R.id.DeleteAisleButton)).setOnClickListener(deleteAisleListener);
		((EditText) findViewById(R.id.ItemName)).setOnClickListener(enableCursorListener);
		((EditText) findViewById(R.id.Quantity)).setOnClickListener(enableCursorListener);
		((EditText) findViewById(R.id.etPrice)).setOnClickListener(enableCursorListener);
		((EditText) findViewById(R.id.etBarcode)).setOnClickListener(enableCursorListener);
		((EditText) findViewById(R.id.Note)).setOnClickListener(enableCursorListener);
		((ImageButton)findViewById(R.id.GuidingStartsButton)).setOnClickListener(guidingStarsListener);
		((CheckBox)findViewById(R.id.isInvisibleChecked)).setOnCheckedChangeListener(aisleInvisibleListener);
		((Button) findViewById(R.id.addItemButton)).setOnClickListener(addItemListener);
		((Button) findViewById(R.id.removeItemButton)).setOnClickListener(removeItemListener);
		((ImageButton) findViewById(R.id.noteShortcut)).setOnClickListener(noteShortcutListener);
		((ImageButton) findViewById(R.id.barcodeButton)).setOnClickListener(barcodeListener);
	}	
	

	OnClickListener clearBrandListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("CLEAR_ITEM_BRAND");
			clearBrand();
		}
	};		
	
	/**
	 * The brand chooser needs an item name to search with. With an empty name field, an info popup
	 * explains this instead.
	 */
	OnClickListener changeBrandListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			 String itemName = ((EditText) findViewById(R.id.ItemNameNoCatalog)).getText().toString();
			 if (itemName != null && itemName.length() != 0)
			 {
				FlurryAgent.onEvent("CHOOSE_ITEM_BRAND");
				hideKeyboard();
				openBrandChooserScreen(); 
			 }
			 else
				showInfo(getResources().getString(R.string.notAllowedBrandScreen));			 
		}
	};
	
	OnClickListener changeUomListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			hideKeyboard();
			changeUomChooser(); 			 
		}
	};
	
	/**
	 * A read-only screen ignores the tap, although the analytics event is still logged before the
	 * check. For an existing entry, its own id is stored in excludeElement.
	 */
	OnClickListener chooseAisleListener = new OnClickListener() 
	{	
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("CHOOSE_AISLE_FOR_NEW_AISLE");
			if (isReadOnly)
				return;
			
			if (isNew() == false)
				excludeElement = catalogItemToEdit.getCatalogItemID();
			
			if ((showAisleList == true) && (isSectionChangeMode == true))				
				showClearOption = true;			
			
			showAisleChooser();
		}
	};
	
	OnClickListener saveListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{	
			FlurryAgent.onEvent("SAVE_AISLE_CHANGES");
			saveChanges();			 
		}
	};
	
	/**
	 * With local item details active, cancel puts back the mode, entry and parent and rebinds the
	 * form without leaving. Otherwise a new entry is discarded, while an existing one is saved
	 * exactly as OK would save it.
	 */
	OnClickListener cancelListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{	
			hideKeyboard();
			if (isLocalItemDetails)
			{
				catalogItemToEdit = tempCatalogItemToEdit;
				isSectionChangeMode = tempIsSectionChangeMode;
				selectedAisleParentID = tempSelectedAisleParentID;
				isFromStoresDetailsScreen = tempIsFromStoresDetailsScreen;
				showAisleList = false;
				isFromItemDetails = false;
				
				isLocalItemDetails = false;
				
				bindControls();
			}
			else
			{
				if (isNew())
				{
					FlurryAgent.onEvent("CANCEL_AISLE_CHANGES");
					finish();
				}
				else
				{
					FlurryAgent.onEvent("SAVE_AISLE_CHANGES");
					saveChanges();
				}
			}
		}
	};
	
	OnClickListener clearPriceListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{			
			clearPrice();
		}
	};
	
	OnClickListener clearQuantityListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("CLEAR_ITEM_QUANTITY");
			clearQuantity();
		}
	};
	
	OnClickListener clearNoteListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			FlurryAgent.onEvent("CLEAR_ITEM_NOTE");
			clearNote(); 
		}
	};
	
	/**
	 * Premium users toggle the inline coupon editor. Closing it first reads the typed value into
	 * tempItemCouponValue, then redraws the coupon summary. Non-premium users get the membership
	 * popup instead.
	 */
	OnClickListener changeCouponListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
			{
				FlurryAgent.onEvent("CHANGE_ITEM_COUPON");
				hideKeyboard();
				disableCursorFromAllEditTextFields();
				LinearLayout couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
				if (couponLayout.getVisibility() == View.VISIBLE)
				{	
					couponLayout.setVisibility(View.GONE);					
					setCouponValueToListItem();
					updateCouponInformation(false);
				}	 
				else
					couponLayout.setVisibility(View.VISIBLE);
			}
			else 
				openGoldMembershipPopup(getResources().getString(R.string.couponsEditPopup));
		}
	};
	
	/**
	 * Each coupon type box makes itself the only checked box, records its type, shows or hides the
	 * value row and updates the summary. The three listeners differ only in the type they select.
	 */
	OnClickListener noneOnClickListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			hideKeyboard();
			disableCursorFromAllEditTextFields();
			setNoneSelected();
			refreshCouponUI();
			updateCouponInformation(false);
		}
	};
	
	OnClickListener currencyOnClickListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			hideKeyboard();
			disableCursorFromAllEditTextFields();
			setCurrencySelected();
			refreshCouponUI();
			updateCouponInformation(false);
		}
	};
	
	OnClickListener percentOnClickListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			hideKeyboard();
			disableCursorFromAllEditTextFields();
			setPercentSelected();
			refreshCouponUI();	
			updateCouponInformation(false);
		}
	};
	
	/**
	 * Opens the picker on the current expiration, or on today when none is set (null, or time 0).
	 * Example: an expiration on the 15th of March gives the dialog month 2, since Calendar months
	 * start at 0, and day 15; the dialog hands the same zero-based month back to onDateSet.
	 */
	OnClickListener dateClickListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			Date date;
			if (tempItemExpirationDate != null && tempItemExpirationDate.getTime() == 0)
			{
				long timeNow = System.currentTimeMillis();
				date = new Date(timeNow);
			}
			else
				date = tempItemExpirationDate;
			
			Calendar cal;
			
			if (date != null)
			{
				cal = Calendar.getInstance();
				cal.setTime(date);				
			}
			else
				cal = new GregorianCalendar();
			
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			// On API 24 the dialog gets an explicit theme
			DatePickerDialog dp;
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
			{
				dp =  new DatePickerDialog(
						   AisleDetailsScreen.this,
						   android.support.design.R.style.Base_Theme_AppCompat_Light_Dialog, AisleDetailsScreen.this, year, month, day);
			}
			else
			{
				dp = new DatePickerDialog(AisleDetailsScreen.this,AisleDetailsScreen.this, year, month, day);		
			}

			dp.show();
		}
	};	
	
	OnClickListener clearValueListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			clearValue();
		}
	};	
	
	OnClickListener clearDateListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			clearDate();
		}
	};	
	
	/**
	 * Each change in the coupon value field re-parses the text into tempItemCouponValue and
	 * redraws the summary, so the temp value tracks the field without a save.
	 */
	TextWatcher textChangedListener = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			setCouponValueToListItem();
			updateCouponInformation(false);
		}		

		public void afterTextChanged(Editable s) {}		
		
	};	

	/**
	 * Temporary accounts are sent to log in first. Only subscribed users get the photo popup.
	 */
	OnClickListener callCameraListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			if (UserInfoDal.isTempAccount())
				showSelectionLoginScreen();
			else if (SettingsDal.getIsSubscribedUser())
				callPhotoPopup();
			else
				//users can change pictures only on gold member
				openGoldMembershipPopup(getResources().getString(R.string.changeAisleImagesPopup)); 
		}
	};
	
	OnClickListener contextMenuListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			openOptionsMenu();
		}
	};	
	
	/**
	 * Accepting the gold offer opens the purchases screen; declining does nothing.
	 */
	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener()  
	{		
		public void continueGoldMember() 
		{
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_AISLE_DETAILS_ITEM_PHOTO");
			openPurchasesScreen();
		}
		
		public void cancelGoldMember() {		}
	};		
	
	
	OnClickListener deleteAisleListener = new OnClickListener() 
	{		
		public void onClick(View v) 
		{
			deleteAisle();
		}
	};
	
	/**
	 * A tap on any main text field shows the cursors again after the coupon controls have hidden
	 * them.
	 */
	OnClickListener enableCursorListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			enableCursorFromAllEditTextFields();
		}
	};
	
	OnClickListener guidingStarsListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			openGuidingStarsScreen();
		}
	};
	

	/**
	 * Forwards brand updates to hRefresh, which sets the brand field. The action string must match
	 * the one added in registerReceiver.
	 */
	private class BrandsUpdatedReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// The brand name arrives in the object0 extra and is passed on to hRefresh as a
	    	// brandUpdated message.
	    	if (intent.getAction().equals(String.valueOf(990241342L)))
			{
				String brandname = intent.getStringExtra("object0");
				
	            Message msg = new Message();
	            
	            msg.what = brandUpdated;
	            msg.obj = brandname;
	            
	            hRefresh.sendMessage(msg);
			}				
	    }		
	}
	
	/**
	 * Created during activity construction, so its messages run on the main thread, where the
	 * views may be touched. brandUpdated puts the name into the brand field; itemPathUpdated
	 * refills the aisle field from selectedAisleParentID and clears showAisleList.
	 */
	Handler hRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{				
				case brandUpdated:
					String brandName = msg.obj.toString();
					updateBrandName(brandName);
					break;	
					
				case itemPathUpdated:
					fillProductCatalogName();
					showAisleList = false;
					break;
			};
		}
	};
	
	private void destroyReceiver()
    {
		unregisterReceiver(brandsUpdateReceiver);		
    }
	
	/**
	 * The filter action must equal the string compared in BrandsUpdatedReceiver.onReceive; both
	 * are built from the same long constant.
	 */
	private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(990241342L));
        registerReceiver(brandsUpdateReceiver, intentFilter);
    }
	
    /**
     * Formats with the locale's currency format and then strips the symbol, so the fields hold
     * bare numbers; zero gives an empty string. Example, with a US locale and a dollar currency:
     * 2.5 formats as $2.50 and comes back as 2.50.
     */
    private String getFormattedPrice(double price)
    {
    	String returnPriceString = "";
    	if (price != 0)
        {    		
    		Currency currency = getCurrency();    		
    		NumberFormat priceFormat = getCurrencyFormat();
            returnPriceString = priceFormat.format(price).replace(currency.getSymbol(), "");
        }
        
        return returnPriceString;
    }    
    
    /**
     * A locale country of CS formats as US; any other country uses the default locale's currency
     * format. getCurrency makes the same CS choice.
     */
    private NumberFormat getCurrencyFormat()
    {
    	String cc = Locale.getDefault().getCountry();
        
        NumberFormat currencyFormat;
        
        if (cc.equals("CS"))
        	currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        else	
        	currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        
        return currencyFormat;
    }
    
    /**
     * For countries other than CS, the currency comes from Utility.getCurrency.
     */
    private Currency getCurrency()
    {
    	String cc = Locale.getDefault().getCountry();    	
        
        Currency currency;
        
        if (cc.equals("CS"))
        	currency = Currency.getInstance(Locale.US);
        else
    		currency = Utility.getCurrency();
        
        return currency;
    }
    
	/**
	 * Validates the form, writes the entry and its list details, then reports and usually closes
	 * the screen. It returns false only when it stops early after showing an alert or popup. Every
	 * path that reaches the end returns true, and isSuccess alone decides whether the after-save
	 * steps run. Order: coupon value, name, barcode, store price, quantity, catalog add or edit,
	 * list details or aisle visibility, then the list add or remove when one of those buttons
	 * started the call.
	 */
	private boolean saveChanges() 
	{
		// The coupon field is read first, so the temp coupon value saved below matches the visible
		// text.
		setCouponValueToListItem();
		
		String productName;		
		if (isSectionChangeMode)
			productName = ((EditText) findViewById(R.id.ItemName)).getText().toString();
		else
			productName = ((EditText) findViewById(R.id.ItemNameNoCatalog)).getText().toString();
		
		// Example: "  Whole   milk " becomes "Whole milk". A name made only of spaces becomes
		// empty and is rejected as missing.
		productName = productName.trim();
		productName = productName.replaceAll(" +", " "); //to replace multiple spaces with single space
		
		if (productName.equals(""))
		{
			showMessageAlert(getResources().getString(R.string.errorMandatoryData), null);
			return false;
		}
		
		final String note = ((EditText) findViewById(R.id.Note)).getText().toString();		
		final String barcode = ((EditText) findViewById(R.id.etBarcode)).getText().toString();
		final EditText etUom = (EditText) findViewById(R.id.etUom);
		final EditText etBrand = (EditText) findViewById(R.id.etBrand);
		
		String brandName = "";
		if (etBrand != null)
		{	
			brandName = etBrand.getText().toString();
		}
		
		String unitOfMeasure = "";
		if (etUom != null)
		{	
			unitOfMeasure = etUom.getText().toString();
		}
		
		// A non-empty barcode must be all digits and 6, 8, 12 or 13 long: "012345678905" passes,
		// while "12345" and "0123-4567" fail. When editing, a barcode already held by a catalog
		// item with a different name is refused.
		if (barcode != null && barcode.length() != 0)
		{
			if (!barcode.matches("[0-9]+") || !(barcode.length() == 6 || barcode.length() == 8 || barcode.length() == 12 || barcode.length() == 13))
			{					
				showMessageAlert(getResources().getString(R.string.errorBarcode), getResources().getString(R.string.errorBarcodeTitle));		
				return false;
			}
			else
			{				
				ProductCatalogItem productCatalogItem = ProductCatalogDal.findItemByItemBarcode(barcode);
				if (productCatalogItem != null && catalogItemToEdit != null)
				{
					if (!productCatalogItem.getItemName().equals(catalogItemToEdit.getItemName()))
					{
						showMessageAlert(getResources().getString(R.string.errorBarcodeExist), "");
						return false; 
					}
				}				
			}
		}		
		
		double price = 0;
		String priceString = ((EditText)findViewById(R.id.etPrice)).getText().toString();
		// The currency symbol is removed and the rest is parsed with the default locale's number
		// format. Text that cannot be parsed leaves price at 0 without an error. Example, if the
		// symbol is $: "$3.49" gives 3.49.
		if (!priceString.trim().equals(""))
		{			
			try
			{
				priceString = priceString.replace(getCurrency().getSymbol(), "");					
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				price = nf.parse(priceString).doubleValue();
			}
			catch(Exception e){}
		}
		
		// The price is set per store on the current list's store: an existing price row for this
		// item is updated, otherwise a new row is appended. Nothing is set for a new entry, or
		// when there is no current list or no store.
		if (this.catalogItemToEdit != null && this.currentList != null)
		{
			ShopLocalStore store = this.currentList.getStore();
			if (store != null)
			{
				StoreItemPrice itemPrice = store.getStoreItemPrice(catalogItemToEdit.getCatalogItemID());
				if (itemPrice != null)
				{				
					itemPrice.setPrice(price);
				}
				else
				{
					itemPrice = new StoreItemPrice(store.getId(), catalogItemToEdit.getCatalogItemID(), price);
					store.getItemPrices().add(itemPrice);
				}
			}
		}
	
		String qtyAsString = ((EditText)findViewById(R.id.Quantity)).getText().toString();
		Float qty = 0F;
		// The quantity is parsed, formatted to at most two decimals and parsed again, so "2.345"
		// becomes 2.35. Empty or unreadable text leaves 0. If the formatted text cannot be parsed
		// back, qty keeps the first, unrounded value.
		if (!qtyAsString.trim().equals(""))
		{
			try
			{
				DecimalFormat df = new DecimalFormat("#,############.##");
				// at first parse string to float
				qty = Float.parseFloat(qtyAsString);
				// format it
				qtyAsString = df.format(qty);
				qty = Float.parseFloat(qtyAsString);					
			}
			catch(Exception e){}			
		}
		
		boolean isSuccess = false;
		long newItemID = -1;
		try	
		{		
   		 	// Three cases. An existing, saved entry is edited. An existing but unsaved entry is
   		 	// added to the catalog only through the add button; any other path finishes the
   		 	// screen. A new entry is created as an item or as an aisle.
   		 	if (!isNew())
   		 	{
   		 		if (catalogItemToEdit.isItSaved())
   		 		{
   		 			// -101 stops the save. In aisle mode it shows the aisle-exists alert; in item
   		 			// mode it opens the dialog offering to put the existing item on the list.
   		 			int result = ProductCatalogDal.editCategoryItem(catalogItemToEdit, productName, selectedAisleParentID, true, -1L, barcode,price,note, brandName, unitOfMeasure);
   		 			
   		 			// an item with the same name exists in a shared list
   		 			if (result == -102)
   		 			{
   		 				showMessageAlert("Cannot rename item, item with same name exists in shared list.", null);		
						return false;
   		 			}
   		 			if (result == -101)
   		 			{
   		 				if (isSectionChangeMode)
   		 					showMessageAlert(getResources().getString(R.string.errorUpdateAisleAllreadyExistsMessage), null);
   		 				else
							getDialogAddItem().show();
   		 				
						return false;
					}
					
					DB2Dal.renameItemInAllLists(this.catalogItemToEdit.getItemName(), productName);
					isSuccess = true;
   		 		}
   		 		else
   		 		{
   		 			if (addItemClicked)
   		 			{
   		 				// When SettingsDal.getIsGrandfathered2OrPremiumCareUser is false, adding
   		 				// stops once 50 non-default catalog items exist. For example, with 50
   		 				// already present the membership popup shows and nothing is written.
   		 				if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser() && ProductCatalogDal.numberOfNonDefaultItems() >= 50L)
   		 				{
   		 					openGoldMembershipPopup(getResources().getString(R.string.maximumNumberOfItemsInPCPopup));
   		 					return false;
   		 				}
   		 				
   		 				newItemID = ProductCatalogDal.addProductCatalogItem(this.selectedAisleParentID, productName, barcode, price, note, brandName, unitOfMeasure);
   		 				isSuccess = true;
   		 			}
   		 			else
   		 				finish();
   		 		}
   		 	}
   		 	else
   		 	{	   		 		
   		 		if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser() && ProductCatalogDal.numberOfNonDefaultItems() >= 50L)
   		 		{	
   		 			openGoldMembershipPopup(getResources().getString(R.string.maximumNumberOfItemsInPCPopup));
   		 			return false;
   		 		}
   		 		
   		 		// Item mode adds an item under the chosen parent. Aisle mode adds a group and
   		 		// moves it to the top of the order.
   		 		if (isSectionChangeMode == false) 
   		 			newItemID = ProductCatalogDal.addProductCatalogItem(this.selectedAisleParentID, productName, barcode, price, note, brandName, unitOfMeasure);
   		 		else   		 			
   		 		{
   		 			if (productName != null && productName.length() == 0)
   		 			{	   		 				
   		 				showMessageAlert(getResources().getString(R.string.errorNoAisleName), null);
   		 				return false;
   		 			}	   		 			
	   		 		newItemID = ProductCatalogDal.addProductCatalogGroup(this.selectedAisleParentID, productName);
	   		 		ProductCatalogDal.moveProductCatalogGroupOnTop(newItemID);
   		 		}
   		 		
   		 		// -1 from either add shows the already-exists alert. The method then carries on
   		 		// with isSuccess false, so no after-save step runs.
   		 		if (newItemID == -1)
   		 			showMessageAlert(getResources().getString(R.string.errorAddAisleAllreadyExists), null);
   		 		else
   		 			isSuccess = true;
   		 	}
   		 	
   		 	// In item mode, the favorite flag and note are written onto the catalog entry found by
   		 	// the saved name. The list details (quantity, favorite, coupon) go to
   		 	// TempItemDetailsStore, reusing the instance loaded earlier when there is one.
   		 	if (!isSectionChangeMode)
   		 	{
   		 		CheckBox favoriteCheckBox = (CheckBox) findViewById(R.id.favorite_checked);
   		 		ProductCatalogItem item = ProductCatalogDal.findItemByItemName(productName);
   		 		item.setFavorite(favoriteCheckBox.isChecked());
   		 		item.setItemNote(note);
   		 		ProductCatalogDal.updateProductCatalogItem(item);
   		 		
   		 		if (itemDetails == null) 
				{
					itemDetails = new TempItemDetails(note, qty, 
							favoriteCheckBox.isChecked(), tempItemCouponType, 
							null, 0, tempItemCouponValue, tempItemExpirationDate,
							catalogItemToEdit.getCatalogItemID());
				}
				else
				{
					itemDetails.setQuantity(qty);	
					itemDetails.setNotes(note);
					itemDetails.setFavorite(favoriteCheckBox.isChecked());		
					itemDetails.setCouponType(tempItemCouponType);
					itemDetails.setCouponValue(tempItemCouponValue);
					itemDetails.setCouponExpiration(tempItemExpirationDate);
				}				
				TempItemDetailsStore.getInstance().addTempItemDetails(itemDetails);
   		 	}
   		 	// For an existing aisle whose invisible checkbox changed, the flag is set on that
   		 	// aisle's entry in the shop's order list and the whole list is written back. If the
   		 	// list is null or does not hold the aisle, nothing changes.
   		 	if (!isNew() && isSectionChangeMode)
   		 	{
   		 		CheckBox isInvisibleChecked = (CheckBox) findViewById(R.id.isInvisibleChecked);
   		 		if (isInvisibleChecked.isChecked() != startingAisleVisibilityStatus)
   		 		{
   		 			int shopIdToCompare = this.shopId;
   		 			if (shopId == NO_SHOP_ID || shopId == 0)
   		 				shopIdToCompare = this.currentList.getStore().getId();
   		 			
   		 			Vector<ProductCatalogItemOrder> productCatalogOrderList = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(shopIdToCompare);
   		 			if (productCatalogOrderList != null)
   		 			{
   		 				ProductCatalogItemOrder productCatalogItemOrderToEdit = null; 
   		 				
   		 				for (ProductCatalogItemOrder lcatalogItemOrder : productCatalogOrderList)
   		 				{	
							if (lcatalogItemOrder.getCatalogItemID() == catalogItemToEdit.getCatalogItemID()) 
							{
								productCatalogItemOrderToEdit = lcatalogItemOrder;
								break;
							}
						}
   		 				
   		 				if (productCatalogItemOrderToEdit != null)
   		 				{
	   		 				productCatalogItemOrderToEdit.setIsInvisible(isInvisibleChecked.isChecked());
	   		 				ProductCatalogOrderDal.insertProductCatalogOrderList(productCatalogOrderList, shopIdToCompare);
	   		 				productCatalogOrderList = ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(shopIdToCompare);
	   		 				
	   		 				Map<String, String> flurryParameters = new HashMap<String, String>();
							flurryParameters.put("Method", "AisleDetailsScreen.saveChanges()");
							flurryParameters.put("GroupHiden", catalogItemToEdit.getItemName());
							FlurryAgent.onEvent("HIDDEN_AISLES_USER_CHANGE", flurryParameters);
   		 				}
   		 			}
   		 		} 
   		 	}
		}
		catch (Exception e) 
		{
			// Any failure in the writes above is logged and treated as not saved, so the
			// after-save steps are skipped.
			Logger.log("ERROR AisleDetailsScreen.OkFieldChangeListener saving to store : " + e.getMessage(), 1);
			isSuccess = false;
		}
	
		// Add and remove run only for an existing entry. Add writes favorite and note again, makes
		// the looked-up entry the edited one, and inserts a list item carrying coupon, quantity,
		// barcode and brand into the current list. A NonGoldException shows its message in the
		// membership popup and stops. Remove takes the entry off the current list.
		if (addItemClicked || removeItemClicked)
		{
			if (!isNew())
			{
				if (addItemClicked)
				{
					CheckBox favoriteCheckBox = (CheckBox) findViewById(R.id.favorite_checked);
					ProductCatalogItem item = ProductCatalogDal.findItemByItemName(productName);
					item.setFavorite(favoriteCheckBox.isChecked());
			   		item.setItemNote(note);
			   		ProductCatalogDal.updateProductCatalogItem(item);
			   		
			   		catalogItemToEdit = item;	
			   		
			   		ListItemObj listItem = new ListItemObj();
			   		
			   		listItem.setCouponExpiration(tempItemExpirationDate);
   					listItem.setCouponType(tempItemCouponType);
   					listItem.setCouponValue(tempItemCouponValue);
   					listItem.setQuantity(qty);
			   		listItem.setUPC(item.getUpc());
			   		listItem.setBrandName(item.getBrandName());
			   		listItem.setProductCatalogID(item.getCatalogItemID());
			   		listItem.setName(item.getItemName());
			   		listItem.setListID(DB2Dal.getCurrentList().getID());
			   		listItem.setNote(item.getItemNote());

			   		try
			   		{
			   			DB2Dal.insertListItem(listItem, true);
			   		}
			   		catch (NonGoldException ngeEx) 
			   		{				
			  			openGoldMembershipPopup(ngeEx.getMessage());
						return false;
			   		}
			   		
					FlurryAgent.onEvent("ADD_ITEM_TO_CUREENT_LIST_CATALOG_SCREEN");
					
					// The add-to-list action is reported through PDNSignals only for users who are
					// not subscribed.
					if (!SettingsDal.getIsSubscribedUser())
					{
						sendUserAction(item, listItem);
					}
					
					isSuccess = true;
				}
				else if (removeItemClicked)					
				{
					removeItemFromList(productName);
					isSuccess = true;
				}
			}
		}	 
		
		if (isSuccess)
		{
	    	isSaved = true;
	    	// A photo taken or chosen here is kept on the saved catalog entry.
	    	ProductCatalogItem photographed = catalogItemToEdit != null ? ProductCatalogDal.findItemByID(catalogItemToEdit.getCatalogItemID()) : null;
	    	if (isPhotoSelected && photographed != null)
	    	{
	    		photographed.setItemPhotoId(currentPhotoId);
	    		ProductCatalogDal.updateProductCatalogItem(photographed);
	    	}
	    	
			// Posts global events for other screens: the first, with a -1 payload, only in item
			// mode; the second always; and a third only for a newly created aisle.
			if (!isSectionChangeMode)
			{										
				 ApplicationManager.getApplicationManager().postGlobalEvent(445123066755120223L, 0, 0, new Long(-1L),AisleDetailsScreen.this);
			}
			  
			 ApplicationManager.getApplicationManager().postGlobalEvent(-8759673302159297908L, 0, 0, null,AisleDetailsScreen.this);	
					
	    	if (isNew() && isSectionChangeMode)
				 ApplicationManager.getApplicationManager().postGlobalEvent(-8105509227374808014L, 0, 0, null,null);	
	    	
			// When opened from item details, the new catalog id goes back as newCatalogItemID with
			// RESULT_OK, and the screen finishes. The id is -1 when nothing was created, for
			// example after an edit.
			if (!isLocalItemDetails && isFromItemDetails)
			{
				try
				{
					Intent iUIResult = new Intent();
					iUIResult.putExtra("newCatalogItemID", newItemID);
					setResult(RESULT_OK, iUIResult);
					finish();
				}
				catch(Exception e)
				{
					Logger.log("AisleDetailsScreen.pushResultToActivity error " + e.getMessage(), 1);
				}
			}
			hideKeyboard();
			
			// Local details are put back as on cancel, except that the parent becomes the id just
			// created. Otherwise the screen closes, unless the add or remove button started this
			// save, in which case it stays open so its listener can rebind the form.
			if (isLocalItemDetails)
			{
				catalogItemToEdit = tempCatalogItemToEdit;
				isSectionChangeMode = tempIsSectionChangeMode;
				selectedAisleParentID = newItemID;
				isFromStoresDetailsScreen = tempIsFromStoresDetailsScreen;
				showAisleList = false;
				showClearOption = false;
				isFromItemDetails = false;
				
				isLocalItemDetails = false;
					
				bindControls();	
			}		
			else
			{
				if (!addItemClicked && !removeItemClicked) finish();
			}
		}
		
		 return true;
	}
	
	/**
	 * Finds the entry by the saved name and does nothing if the current list lacks it. The list
	 * item's quantity is handed to TempItemDetailsStore before removal, and a global event
	 * carrying the removed item follows. Any failure is only logged.
	 */
	private void removeItemFromList(String productName)
	{
		ProductCatalogItem item = ProductCatalogDal.findItemByItemName(productName);
		
		ListObj currentList = DB2Dal.getCurrentList();
		ListItemObj listItem = currentList.getItemByCatalogID(item.getCatalogItemID());
		if (listItem != null)
		{
			try
			{
				FlurryAgent.onEvent("REMOVE_ITEM_FROM_SHOPPING_LIST");	

				TempItemDetailsStore.getInstance().preserveItemDetails(item, listItem, listItem.getQuantity(), false, false);					
				
				DB2Dal.removeListItem(listItem);
				
				ApplicationManager.getApplicationManager().postGlobalEvent(4380775639828229024L, 0, 0, listItem,AisleDetailsScreen.this);
			}
			catch(Exception ex)
			{
				Logger.log("ERROR AisleDetailsScreen.deleteListener : " + ex.getMessage(), 1);					
			}
		}
	}
	
	/**
	 * Builds the AddToList signal. Store name and address are sent only for a non-default store,
	 * and an empty store name stays null. An empty structure path becomes Uncategorized, and an
	 * empty barcode or brand is sent as null.
	 */
	private void sendUserAction(ProductCatalogItem item, ListItemObj listItem)
	{
		ShopLocalStore store = currentList.getStore();
		boolean isDefaultStore = store.isDefaultStore();
		String[] structurePath;
		String brand = null;
		String upc = null;
		String store_name = null;
		String store_address = null;
		String item_name = null;
		
		if(!isDefaultStore)
		{
			if (!store.getStoreName().isEmpty())
				store_name = store.getStoreName();
			store_address = store.getStoreAddress();
		}
		
		structurePath = listItem.getStructurePath();
		
		if (structurePath.length == 0)
		{
			structurePath = new String[1];
			structurePath[0] = "Uncategorized";
		}
		
		if (item != null)
		{
			if (item.getUpc() != null && !item.getUpc().isEmpty())
				upc = item.getUpc();
			if (item.getBrandName() != null && !item.getBrandName().isEmpty())
				brand = item.getBrandName();
		}
		
		if (listItem != null)
		{
			item_name = listItem.getName();			
		}
		
		PDNSignals.addUserAction(PDNSignalName.AddToList, item_name, brand, structurePath, upc, store_name, store_address);
		
		Logger.log("User Action has been sent!!!!!", 0);
	}
	
	/**
	 * With no focused view, getCurrentFocus returns null. The resulting exception is caught and
	 * logged, and the keyboard is left as it is.
	 */
	private void hideKeyboard() 
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception ex)
		{
			Logger.log("AisleDetailsScreen.hideKeyboard() error: " + ex.getMessage(), 1);
		}
	}
	
	/**
	 * Shows the keyboard for whichever view has focus, so callers request focus on their field
	 * first.
	 */
	private void showKeyboard() 
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
		}
		catch(Exception ex)
		{
			Logger.log("AisleDetailsScreen.showKeyboard() error: " + ex.getMessage(), 1);
		}
	}

    /**
     * Full-screen custom alert with a single OK button that closes it. The left button is hidden,
     * and a null title shows as blank.
     */
    private void showMessageAlert(String message, String title) 
    {
    	final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);

		TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.alert_dialog_title);

		messageTextView.setText(message);
		if (title == null)
			titleTextView.setText("");
		else
			titleTextView.setText(title);

		Button btnLeft = (Button) dialog.findViewById(R.id.left_button);
		Button btnRight = (Button) dialog.findViewById(R.id.right_button);

		btnLeft.setVisibility(View.GONE);

		btnRight.setText(getResources().getString(R.string.okButton));

		btnRight.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});

		dialog.show();
    }
	
	/**
	 * Opens the login choice screen with itemPhotoEdit set to true; a failure is only logged.
	 */
	private void showSelectionLoginScreen()
	{
		try
		{
			FlurryAgent.onEvent("LOGIN_BEFORE_EDIT_ITEM_PHOTO");							
			Intent intent = new Intent();
			intent.putExtra("itemPhotoEdit", true);			
			intent.setClass(this,LoginSelectionScreen.class);
			startActivity(intent);
		}
		catch(Exception ex)
		{
			Logger.log("AisleDetailsScreen.showRegisterScreen() Exception" + ex.getMessage(), 1);
		}
	}
	
	/**
	 * Skips the popup once the activity is finishing.
	 */
	private void callPhotoPopup() 
	{
		if (!isFinishing())
			showPhotoPopup(this);
	}	

	 /**
	  * Full-screen popup with four actions: take a photo, choose one, delete the current one, or
	  * cancel. Each action dismisses the popup. Take and choose go through startActivityForResult,
	  * and onActivityResult turns their results into currentPhotoId.
	  */
	 public void showPhotoPopup(final Activity context) 
	  {
	        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.item_photo_dialog);
	        
	        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);        
	        final View layout = layoutInflater.inflate(R.layout.item_photo_dialog, viewGroup);		
	 		
	 		final PopupWindow popup = new PopupWindow(context);	 		
	 		popup.setContentView(layout);
	 		popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
	 		popup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
	 		popup.setFocusable(false);
	 		popup.setBackgroundDrawable(new BitmapDrawable());	 		
	 		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);	 		
	 		popup.setOutsideTouchable(false);	 
	 		
	 		Button btnTake = (Button) layout.findViewById(R.id.take_photo_button);
	 		btnTake.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					// A MediaStore image row titled JPEG_ plus a timestamp is created first, and
					// its uri is kept in imageUri. The camera writes to that uri through
					// EXTRA_OUTPUT, and onActivityResult reads imageUri rather than the result
					// data.
					FlurryAgent.onEvent("CALL_CAMERA");							
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());					
					String imageFileName = "JPEG_" + timeStamp + "_";
					
					ContentValues values = new ContentValues();
					values.put(Images.Media.TITLE, imageFileName);
					values.put(Images.Media.DESCRIPTION,"Shopper item photo");
					imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
					
					final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);	 		  
					startActivityForResult(cameraIntent, CAMERA_REQUEST);
					popup.dismiss();
				}
			});
	 		
	 		Button btnChoose = (Button) layout.findViewById(R.id.choose_existing_button);
			btnChoose.setOnClickListener(new OnClickListener() 
			{			
				public void onClick(View v) 
				{	
					// Accepts any image type through a system chooser.
					FlurryAgent.onEvent("CHOOSE_ITEM_PHOTO");
					Intent intent = new Intent();
					intent.setType("image/*");					
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
					popup.dismiss();
				}
			});
			
			Button btnDelete = (Button) layout.findViewById(R.id.delete_photo_button);
			// The photo stored on the entry being edited is the old one.
			if (catalogItemToEdit != null && catalogItemToEdit.getItemPhotoId() != null)
				oldPhotoId = catalogItemToEdit.getItemPhotoId();
			// Delete is offered only when a photo exists, either saved on the entry or newly
			// picked.
			boolean isPhoto = false;
			if (!oldPhotoId.isEmpty() || !currentPhotoId.isEmpty())
				isPhoto = true;
			
			if (isPhoto)
				btnDelete.setVisibility(Button.VISIBLE);
			else
				btnDelete.setVisibility(Button.GONE);
			
			btnDelete.setOnClickListener(new OnClickListener() 
			{			
				public void onClick(View v) 
				{	
					FlurryAgent.onEvent("DELETE_ITEM_PHOTO");							
					oldPhotoId = "";
					currentPhotoId = "";
					// For an existing entry, deleting writes the cleared photo id to the catalog
					// at once rather than on save.
					isPhotoSelected = true;
					if (catalogItemToEdit != null)
					{
						catalogItemToEdit.setItemPhotoId(currentPhotoId);
						ProductCatalogDal.updateProductCatalogItem(catalogItemToEdit);
					}
					popup.dismiss();
					bindControls();
				}
			});
			
			Button btnCancel = (Button) layout.findViewById(R.id.cancel_button);
			btnCancel.setOnClickListener(new OnClickListener() 
			{			
				public void onClick(View v) 
				{
					FlurryAgent.onEvent("CANCEL_ITEM_PHOTO_POPUP");							
					popup.dismiss();
				}
			});	 		
	 	}
	  

	  /**
	   * Dragging the form hides the keyboard. Returning false lets the ScrollView still handle the
	   * touch and scroll.
	   */
	  private void initScrollListener()
	  {
		  ScrollView scrollView = (ScrollView) findViewById(android.support.design.R.id.scrollView);
		  
		  scrollView.setOnTouchListener(new OnTouchListener() 
		  {
			  public boolean onTouch(View v, MotionEvent event) 
			  {
				  switch(event.getAction()) 
				  {
				  	case MotionEvent.ACTION_MOVE:
				  		hideKeyboard();
				  		break;
				  }
				  return false;
			  }
		  });  
	  }
		
	/**
	 * Scrolls to the bottom first, then focuses the note and asks for the keyboard. It stops after
	 * scrolling if the note view is absent.
	 */
	private void scrollToTheNote()
	{
		ScrollView scrollView = (ScrollView) findViewById(android.support.design.R.id.scrollView);
		
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		
		EditText noteText = (EditText) findViewById(R.id.Note);
		
		if (noteText == null)
			return;
		
		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
	}
	

	/**
	 * Premium users first pass through the permission screen for the camera; its RESULT_OK under
	 * CAMERA_PERMISSION_REQUEST_CODE then opens the scanner. Other users get the membership popup.
	 * Failures are logged.
	 */
	private void showBarcodeScreen()
	{
		try
		{
			if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
			{
				Intent intent = new Intent();
				intent.setClass(this, PermissionRequestMockActivity.class);
				
				Bundle b = new Bundle();
				b.putString("permission_to_request", android.Manifest.permission.CAMERA);
				intent.putExtras(b);
				
				startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
			}
			else
			{
				super.openGoldMembershipPopup(getResources().getString(R.string.barcodeScannerOpeningPopup));
			}
		}
		catch(Exception e)
		{
			Logger.log("ERROR AisleDetailsScreen.showBarcodeScreen(): " + e.getMessage(), 1);
		}		
	}
	
	/**
	 * Request code for the camera permission screen; it must differ from every other request code
	 * handled in onActivityResult.
	 */
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 461;

	/**
	 * Starts the capture activity in product mode. The scanned code comes back under
	 * BARCODE_ACTIVITY in the SCAN_RESULT extra.
	 */
	private void reallyShowBarcodeScreen()
	{
		try
		{					
			Intent intent = new Intent(this, ShopperCaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, BARCODE_ACTIVITY);
		}
		catch(Exception e)
		{
			Logger.log("ERROR AisleDetailsScreen.reallyShowBarcodeScreen(): " + e.getMessage(), 1);
		}		
	}
	
	/**
	 * Returns whether the settings ask for the hidden aisle info. The popup itself is skipped
	 * while the activity is finishing, but the return value still reports the setting, so the
	 * caller reverts the checkbox either way.
	 */
	private boolean showHiddenAisleInfoAlert()
	{
		boolean isShowHiddenAisleInfoNeed = SettingsDal.isShowHiddenAisleInfoNeed();
		if (isShowHiddenAisleInfoNeed && !isFinishing())
		{
			hideAislePopup = new InfoPopupManager();
			hideAislePopup.popupInit(this, 10, getResources().getString(R.string.hiddenAisleInfoText));	
			hideAislePopup.setPopupHiddenAisleListener(setPopupHiddenAisleListener);
			hideAislePopup.popupShow();
		}
		
		return isShowHiddenAisleInfoNeed;
	}
	
	private void openGuidingStarsScreen()
	{
		Intent intent = new Intent();
		intent.setClass(this, GuidingStarsScreen.class);	
		startActivity(intent);
	}
		
	
	/**
	 * Hides the cursor in the five main text fields. The coupon controls call this, and a tap on
	 * any of those fields calls enableCursorFromAllEditTextFields to show the cursors again.
	 */
	private void disableCursorFromAllEditTextFields()
	{
		((EditText) findViewById(R.id.ItemName)).setCursorVisible(false);
		((EditText) findViewById(R.id.Quantity)).setCursorVisible(false);
		((EditText) findViewById(R.id.etPrice)).setCursorVisible(false);
		((EditText) findViewById(R.id.etBarcode)).setCursorVisible(false);
		((EditText) findViewById(R.id.Note)).setCursorVisible(false);
	}
	
	private void enableCursorFromAllEditTextFields()
	{
		((EditText) findViewById(R.id.ItemName)).setCursorVisible(true);
		((EditText) findViewById(R.id.Quantity)).setCursorVisible(true);
		((EditText) findViewById(R.id.etPrice)).setCursorVisible(true);
		((EditText) findViewById(R.id.etBarcode)).setCursorVisible(true);
		((EditText) findViewById(R.id.Note)).setCursorVisible(true);
	}
	
	
	/**
	 * Does nothing for a new entry. An aisle holding an item that is on a subscribed list cannot
	 * be deleted. Otherwise a Yes/No dialog confirms, and Yes deletes the entry through
	 * ProductCatalogDal with the current list id, posts a global event and closes the screen.
	 */
	public void deleteAisle() 
	{
		if (catalogItemToEdit == null)
			return;
		
		if (ShopperUtilities.doesAisleContainsAnyRestrictedItem(catalogItemToEdit))
		{
			ShopperUtilities.showAlertDialog(this, getResources().getString(R.string.errorCantDeleteAisleWithItemOnSubscribedListMessage), getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
		}
		else
		{
			final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			
			dialog.setContentView(R.layout.custom_alert_dialog);
			
			TextView messageTextView = (TextView)dialog.findViewById(R.id.alert_dialog_text);
			TextView titleTextView = (TextView)dialog.findViewById(R.id.alert_dialog_title);
			
			messageTextView.setText(getResources().getString(R.string.deletingAisleInfoMessage));
			titleTextView.setText(getResources().getString(R.string.deletingAisleInfoTitle));
			
			Button btnLeft = (Button) dialog.findViewById(R.id.left_button);
			Button btnRight = (Button) dialog.findViewById(R.id.right_button);
			
			btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
			
			btnLeft.setText(getResources().getString(R.string.stringNo));
			btnRight.setText(getResources().getString(R.string.stringYes));
			
			btnLeft.setOnClickListener(new View.OnClickListener()
			{		
				public void onClick(View v) 
				{
					dialog.cancel();
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener()
			{		
				public void onClick(View v) 
				{
					dialog.cancel();
					ProductCatalogDal.deleteCategoryItem(catalogItemToEdit, currentList.getID());																							
					 ApplicationManager.getApplicationManager().postGlobalEvent(-8759673302159297908L, 0, 0, null,this);	
					 AisleDetailsScreen.this.finish();															
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * Sets the button to the "never" text and clears the expiration, so the summary drops any
	 * expired mark.
	 */
	private void clearDate() 
	{
		Button btnDate = (Button) findViewById(R.id.DateButton);
		btnDate.setText(getResources().getString(R.string.neverText));
		
		tempItemExpirationDate = null;
		
		updateCouponInformation(false);	
	}

	/**
	 * Zeroing the value and redrawing empties the field, and the field's watcher then reads the
	 * empty text back as 0.
	 */
	private void clearValue() 
	{
		tempItemCouponValue = 0;
		refreshCouponUI();		
		
		updateCouponInformation(false);
	}
	
	/**
	 * The chosen day is stored as 23:59:59 local time, so a coupon dated today does not count as
	 * expired until the end of that day. Passing true keeps updateCouponInformation from replacing
	 * this date with the stored one.
	 */
	public void onDateSet(DatePicker view, int year, int month, int day) 
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		
		
		Calendar cal = Calendar.getInstance();
				
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		
		Date selectedDate = cal.getTime();
				
		Button btnDate = (Button) findViewById(R.id.DateButton);
		btnDate.setText(sdf.format(selectedDate));
		
		tempItemExpirationDate = selectedDate;
		
		updateCouponInformation(true);
	}
	
	
	
	/**
	 * Makes the None box the only checked one and records CouponType.NONE. The currency and
	 * percent variants below do the same for their own type.
	 */
	protected void setNoneSelected() 
	{
		CheckBox noneBox = (CheckBox) findViewById(R.id.none_checkbox);
		noneBox.setChecked(true);
		
		CheckBox currencyBox = (CheckBox) findViewById(R.id.currency_checkbox);
		currencyBox.setChecked(false);
		
		CheckBox percentBox = (CheckBox) findViewById(R.id.percent_checkbox);
		percentBox.setChecked(false);
		
		setCouponTypeToListItem(CouponType.NONE);
	}
	
	protected void setCurrencySelected() 
	{		
		CheckBox noneBox = (CheckBox) findViewById(R.id.none_checkbox);
		noneBox.setChecked(false);
		
		CheckBox currencyBox = (CheckBox) findViewById(R.id.currency_checkbox);
		currencyBox.setChecked(true);
		
		CheckBox percentBox = (CheckBox) findViewById(R.id.percent_checkbox);
		percentBox.setChecked(false);

		setCouponTypeToListItem(CouponType.CURRENCY);		
	}
	
	protected void setPercentSelected() 
	{
		CheckBox noneBox = (CheckBox) findViewById(R.id.none_checkbox);
		noneBox.setChecked(false);
		
		CheckBox currencyBox = (CheckBox) findViewById(R.id.currency_checkbox);
		currencyBox.setChecked(false);
		
		CheckBox percentBox = (CheckBox) findViewById(R.id.percent_checkbox);
		percentBox.setChecked(true);
		
		setCouponTypeToListItem(CouponType.PERCENT);
	}
	
	/**
	 * Reloads itemDetails from the store by the edited entry's catalog id, sets the type on it
	 * when it exists, and always sets tempItemCouponType.
	 */
	private void setCouponTypeToListItem(CouponType couponType)
	{
		itemDetails = TempItemDetailsStore.getInstance().getTempItemDetails(catalogItemToEdit.getCatalogItemID());
		if (itemDetails != null) itemDetails.setCouponType(couponType);
		tempItemCouponType = couponType;
	}
	
	/**
	 * Hides the value row when there is no coupon. Otherwise it shows the currency or percent
	 * sign, aligns the field, and fills in the value: currency through getFormattedPrice, percent
	 * as a float string, so 10 shows as 10.0. It also sets the date button when an expiration is
	 * set. Setting the field's text fires its watcher, which parses the text back into
	 * tempItemCouponValue.
	 */
	protected void refreshCouponUI() 
	{
		LinearLayout lL = (LinearLayout) findViewById(R.id.couponValueLayout);
		if (tempItemCouponType == null || tempItemCouponType.equals(CouponType.NONE))
		{
			lL.setVisibility(View.GONE);
		}
		else
		{
			lL.setVisibility(View.VISIBLE);
			TextView dollarSign = (TextView) findViewById(R.id.dollarSign);
			TextView percentSign = (TextView) findViewById(R.id.percentSign);
			EditText et = (EditText) findViewById(R.id.valueEdit);
			
			if (tempItemCouponType.equals(CouponType.CURRENCY))
			{
				dollarSign.setVisibility(View.VISIBLE);
				percentSign.setVisibility(View.GONE);
				et.setHint("0.00");
				et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);				
			}
			else if (tempItemCouponType.equals(CouponType.PERCENT))
			{
				dollarSign.setVisibility(View.GONE);
				percentSign.setVisibility(View.VISIBLE);
				et.setHint("0");
				et.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);				
			}
			
			if (tempItemCouponValue > 0)
			{
				if (tempItemCouponType.equals(CouponType.CURRENCY))
				{
					String price = getFormattedPrice(tempItemCouponValue);
					et.setText("" + price);
				}
				else
					et.setText("" + tempItemCouponValue);
			}
			else			
				et.setText("");	
			
			// A time of 0 means no expiry, so the date button keeps its current text.
			if(tempItemExpirationDate != null && tempItemExpirationDate.getTime() != 0)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				Button btnDate = (Button) findViewById(R.id.DateButton);
				btnDate.setText(sdf.format(tempItemExpirationDate));
			}
		}
	}
	
	private void updateBrandName(String brandName) 
	{
		((EditText)findViewById(R.id.etBrand)).setText(brandName);		
	}
	
	/**
	 * Writes only tempItemCouponValue; saveChanges later copies it into the stored list details.
	 */
	private void setCouponValueToListItem()
	{
		String temp = ((EditText)findViewById(R.id.valueEdit)).getText().toString().trim();
		
			// The symbol is removed so "$2.50" parses as 2.5. Text that neither Float.parseFloat
			// nor the locale number format reads, including an empty field, stores 0.
			temp = temp.replace(getCurrency().getSymbol(), "");
			
		float couponValue = 0;
		
		try
		{
			// Example: "2.50" parses here as 2.5. "1,5" throws and falls through to the locale
			// parse, which gives 1.5 in a locale that uses a decimal comma. The CS country parses
			// with US symbols, matching getCurrencyFormat.
			couponValue = Float.parseFloat(temp);
		}
		catch(Exception ex)
		{
			// getFormattedPrice shows the value in the locale format, which may group digits or use a comma
			try
			{
				NumberFormat numberFormat = Locale.getDefault().getCountry().equals("CS")
						? NumberFormat.getNumberInstance(Locale.US) : NumberFormat.getNumberInstance(Locale.getDefault());
				couponValue = numberFormat.parse(temp.trim()).floatValue();
			}
			catch(Exception ex2){}
		}
		
		tempItemCouponValue = couponValue;
	}	
	
    /**
     * Builds the category names sent to the brand chooser. With no parent it is just
     * Uncategorized; otherwise it is the parent's own name when the parent is a section, followed
     * by the structure path of the parent id.
     */
    private ArrayList<String> getProductCatalogName() 
    {
    	ArrayList<String> categoryList = new ArrayList<String>();
    	
    	if (selectedAisleParentID == 0L)
    	{
    		categoryList.add("Uncategorized");
    	}
    	else
    	{
        	ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(selectedAisleParentID);
    		if (catalogItem != null)
    		{
    			if (catalogItem.getIsSection())
    			{
    				String name = catalogItem.getItemName();
    				categoryList.add(name);
    			}
    		}    		
    		String[] structurePath = ProductCatalogDal.getStructurePathForCatalogID(selectedAisleParentID);
    		if (structurePath != null && structurePath.length > 0)
    		{
    			for (String string : structurePath) 
    			{
    				categoryList.add(string);
				}
    		}
    	}
    	return categoryList;
    }
	
	private void clearBrand() 
	{
		final EditText et = (EditText)findViewById(R.id.etBrand);
		if (et != null)
			et.setText("");
	}
	
	/**
	 * Takes the field snapshot and sets isFromBrand before leaving, because the chosen brand
	 * returns as a broadcast, not as an activity result, and onResume restores the snapshot. A
	 * launch failure is logged and clears the flag.
	 */
	private void openBrandChooserScreen() 
	{
		isFromBrand = true;
		gatherEditTextData();
		try
		{
			String itemName = ((EditText) findViewById(R.id.ItemNameNoCatalog)).getText().toString();		
			String currentBrand = ((EditText) findViewById(R.id.etBrand)).getText().toString();
			
			Intent intent = new Intent();			
			intent.setClass(this, PDNBrandChooserActivity.class);
	
			Bundle b = new Bundle();
			b.putString("itemName", itemName);			
			b.putString("selectedBrand", currentBrand);
			b.putStringArrayList("categoryArray", getProductCatalogName());
			intent.putExtras(b);
			
			startActivity(intent);
		}
		catch(Exception e)
		{
			Logger.log("ERROR ItemDetailsScreen.openBrandChooserScreen : " + e.getMessage(), 1);
			isFromBrand = false;
		}
	}
	
	private void openUomChooserScreen() 
	{
		gatherEditTextData();
		try
		{
			String itemName = ((EditText) findViewById(R.id.ItemNameNoCatalog)).getText().toString();		
			String currentBrand = ((EditText) findViewById(R.id.etBrand)).getText().toString();
			
			Intent intent = new Intent();			
			intent.setClass(this, PDNBrandChooserActivity.class);
	
			Bundle b = new Bundle();
			b.putString("itemName", itemName);			
			b.putString("selectedBrand", currentBrand);
			b.putStringArrayList("categoryArray", getProductCatalogName());
			intent.putExtras(b);
			
			startActivity(intent);
		}
		catch(Exception e)
		{
			Logger.log("ERROR ItemDetailsScreen.openBrandChooserScreen : " + e.getMessage(), 1);
			isFromBrand = false;
		}
	}
	
	/**
	 * Snapshot of the item name, quantity, price, barcode, note and favorite state; brand and unit
	 * are not included.
	 */
	private void gatherEditTextData() 
	{
		itemNameTextTemp = ((EditText)findViewById(R.id.ItemNameNoCatalog)).getText().toString();
		quantityTextTemp = ((EditText)findViewById(R.id.Quantity)).getText().toString();
		priceTextTemp = ((EditText)findViewById(R.id.etPrice)).getText().toString();
		barcodeTextTemp = ((EditText)findViewById(R.id.etBarcode)).getText().toString();
		noteTextTemp = ((EditText)findViewById(R.id.Note)).getText().toString();
		isFavoriteTemp = ((CheckBox)findViewById(R.id.favorite_checked)).isChecked();
	}
	
	/**
	 * Puts the snapshot back; onResume calls it after a return from the brand chooser.
	 */
	private void populateTempEditTextData() 
	{
		((EditText)findViewById(R.id.ItemNameNoCatalog)).setText(itemNameTextTemp);
		((EditText)findViewById(R.id.Quantity)).setText(quantityTextTemp);
		((EditText)findViewById(R.id.etPrice)).setText(priceTextTemp);
		((EditText)findViewById(R.id.etBarcode)).setText(barcodeTextTemp);
		((EditText)findViewById(R.id.Note)).setText(noteTextTemp);
		((CheckBox)findViewById(R.id.favorite_checked)).setChecked(isFavoriteTemp);
	}
	
	/**
	 * True for a new entry or an existing aisle, false only for an existing plain item. It decides
	 * whether choosing an aisle needs the level 1 membership check and whether the aisle badge
	 * shows.
	 */
	private boolean isAisleChooserPremium()
	{
		return isNew() || (!isNew() && catalogItemToEdit.getIsSection());
	}
	
	/**
	 * An existing plain item may always pick an aisle; every other case requires
	 * SettingsDal.getIsGrandfathered1OrPremiumCareUser. The extras depend on the case: an existing
	 * aisle excludes itself and offers clear; an existing item offers add and the keyboard and
	 * includes Uncategorized; a new entry offers clear. Each case passes the current parent as
	 * selectedAisleID.
	 */
	private void showAisleChooser() 
	{
		if (isAisleChooserPremium() ? SettingsDal.getIsGrandfathered1OrPremiumCareUser() : true)
		{
            hideKeyboard();
            
			Intent intent = new Intent();        
			intent.setClass(this, CatalogChooserScreen.class);
			
			Bundle b = new Bundle();
			b.putBoolean("excludeUncategorized",true);
			if (!isNew())
			{
				if (catalogItemToEdit.getIsSection())
				{
					b.putBoolean("showClearOption", true);
					b.putLong("selectedAisleID", selectedAisleParentID);
					b.putLong("excludeElement", catalogItemToEdit.getCatalogItemID());
				}
				else
				{
					b.putLong("excludeElement", ELEMENT_NULL);
				    b.putBoolean("showClearOption", this.showClearOption);
				    b.putBoolean("createNewAisle", this.createNewAisle);
				    b.putBoolean("excludeUncategorized", false);
					b.putBoolean("showAddButton", true);
		    		b.putLong("selectedAisleID", this.selectedAisleParentID);					
					b.putBoolean("shouldShowKeyboard", true);
				}
			}
			else
			{
				b.putLong("excludeElement", ELEMENT_NULL);
				b.putBoolean("showClearOption", true);
				b.putLong("selectedAisleID", selectedAisleParentID);
			}

			intent.putExtras(b);
			
			startActivityForResult(intent, SELECT_AISLE_CODE);
		}
		else 
			openGoldMembershipPopup(getResources().getString(R.string.aisleFieldPopup));
	}
	
	/**
	 * Fills and lays out the whole form from the fields and stored data. It runs again after add,
	 * remove, photo delete and local-details restore. It sets add or remove by list membership,
	 * the price, the last-checked line, the guiding stars icon, the sections shown for the mode,
	 * the stored quantity, the badges and the aisle-name watcher.
	 */
	private void bindControls() 
	{
		TextView none_title = (TextView) findViewById(R.id.none_title);		
		TextView currency_title = (TextView) findViewById(R.id.currency_title);		
		TextView percent_title = (TextView) findViewById(R.id.percent_title);
		
		TextView valueLabel = (TextView) findViewById(R.id.valueLabel);
		TextView expirationLabel = (TextView) findViewById(R.id.expirationLabel);
		TextView UOMLabel = (TextView) findViewById(R.id.UOMLabel);
		
		
		none_title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		currency_title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		percent_title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

		valueLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		expirationLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		
		UOMLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		
		none_title.setText(getResources().getString(R.string.noneText));	
		currency_title.setText(getResources().getString(R.string.currencyText));		
		percent_title.setText(getResources().getString(R.string.percentText));		
		
		valueLabel.setText(getResources().getString(R.string.valueText));
		expirationLabel.setText(getResources().getString(R.string.expirationText));
				
		TextView itemNameLabel = (TextView)findViewById(R.id.ItemNameLabel);
		TextView itemNameNoCatalogLabel = (TextView)findViewById(R.id.ItemNameNoCatalogLabel);
		TextView quantityLabel = (TextView)findViewById(R.id.QuantityLabel);
		TextView priceLabel = (TextView)findViewById(R.id.PriceLabel);
		TextView couponLabel = (TextView)findViewById(R.id.CouponLabel);
		TextView aisleLabel = (TextView)findViewById(R.id.AisleLabel);
		TextView isVisibleLabel = (TextView)findViewById(R.id.isVisibleLabel);
		TextView barcodeLabel = (TextView)findViewById(R.id.BarcodeLabel);
		TextView noteLabel = (TextView)findViewById(R.id.NoteLabel);
		TextView tvLastChangedDate= (TextView)findViewById(R.id.tvLastChangedDate);
		TextView tvLastChecked= (TextView)findViewById(R.id.tvLastChecked);
		TextView brandLabel = (TextView)findViewById(R.id.lblBrandLabel);
				
		((EditText)findViewById(R.id.ItemName)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.ItemNameNoCatalog)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.Quantity)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.etPrice)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.etCoupon)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.Aisle)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.etBarcode)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.etBrand)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.Note)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		((EditText)findViewById(R.id.etUom)).setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		
		itemNameLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		itemNameNoCatalogLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		quantityLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		priceLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		couponLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		aisleLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		isVisibleLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		barcodeLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		noteLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		tvLastChangedDate.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		tvLastChecked.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		brandLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		UOMLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		
		itemNameLabel.setText(getResources().getString(R.string.itemNameText));
		itemNameNoCatalogLabel.setText(getResources().getString(R.string.itemNameText));
		quantityLabel.setText(getResources().getString(R.string.quantityText));
		priceLabel.setText(getResources().getString(R.string.priceText));
		couponLabel.setText(getResources().getString(R.string.couponText));
		aisleLabel.setText(getResources().getString(R.string.aisleText));
		isVisibleLabel.setText(getResources().getString(R.string.isVisibleText));
		barcodeLabel.setText(getResources().getString(R.string.barcodeText));
		noteLabel.setText(getResources().getString(R.string.noteText));	
		
		Currency currency = getCurrency();
		
		TextView tvPriceLabel = (TextView)findViewById(R.id.PriceLabel);
		
		// The price label shows its text followed by the currency symbol in parentheses.
		tvPriceLabel.setText(getResources().getString(R.string.priceText) + " (" + currency.getSymbol() + ")");
		
		int daysSinceChecked = -1;
		
		// A new entry starts with an empty price and no delete-item area.
		if (isNew())
		{
			((EditText)findViewById(R.id.etPrice)).setText("");
			((LinearLayout) findViewById(R.id.DeleteItemLayer)).setVisibility(LinearLayout.GONE);
		}
		else
		{								
			// Membership is checked against the list given by SettingsDal's current list id. The
			// add button shows when the entry is absent from that list, and the remove button when
			// it is present.
			ListObj currentList = DB2Dal.getListByID(SettingsDal.getCurrentListID());
			ListItemObj listItemObj = currentList.getItemByCatalogID(catalogItemToEdit.getCatalogItemID());
			if (listItemObj == null)
			{
				((Button) findViewById(R.id.addItemButton)).setVisibility(View.VISIBLE);			
				((Button) findViewById(R.id.removeItemButton)).setVisibility(View.GONE);
			}
			else
			{
				((Button) findViewById(R.id.addItemButton)).setVisibility(View.GONE);			
				((Button) findViewById(R.id.removeItemButton)).setVisibility(View.VISIBLE);
			}
			
			// Text already typed in the price field wins, so a rebind after add or remove keeps
			// what the user entered. Otherwise the current store's price is used when it has one
			// for this non-zero id, else the catalog price. A price of 0 yields empty text, and a
			// formatted 0.00 is blanked too.
			String price = ((EditText)findViewById(R.id.etPrice)).getText().toString(); 
			if (price.equals(""))
			{
				ShopLocalStore store = currentList.getStore();
				if (store != null)
				{
					long itemID = catalogItemToEdit.getCatalogItemID();
			        StoreItemPrice itemPrice = store.getStoreItemPrice(itemID);
			        if (itemPrice != null && itemID != 0)
			        	price = getFormattedPrice(itemPrice.getPrice());
			        else
			        	price = getFormattedPrice(catalogItemToEdit.getItemPrice());
				}
				else
					price = getFormattedPrice(catalogItemToEdit.getItemPrice());
			}
			
			if (price.equals("0.00"))
				price = "";
			
			if (isSectionChangeMode)
				((EditText)findViewById(R.id.ItemName)).setText(catalogItemToEdit.getItemName());
			else
				((EditText)findViewById(R.id.ItemNameNoCatalog)).setText(catalogItemToEdit.getItemName());
			((EditText)findViewById(R.id.etPrice)).setText(price);
			((EditText)findViewById(R.id.etBarcode)).setText(catalogItemToEdit.getUpc());
			((EditText)findViewById(R.id.etBrand)).setText(catalogItemToEdit.getBrandName());
			((EditText)findViewById(R.id.etUom)).setText(catalogItemToEdit.getUnitOfMeasure());
			
			((CheckBox)findViewById(R.id.favorite_checked)).setChecked(catalogItemToEdit.isFavorite());
			((EditText)findViewById(R.id.Note)).setText(catalogItemToEdit.getItemNote());
			catalogItemToEdit.isItSaved();
			// History items are searched first, by exact name, then the MFU items; the first match
			// gives the days since its last change. A result of 0 shows "today", 1 shows
			// "yesterday", and 5 shows the two-part text around 5. No match hides the line.
			ItemInfo[] historyItems = HistoryItemInfo.getHistoryItem();
			ItemInfo[] mfuItems = HistoryItemInfo.getMfuItem();
			
			if (historyItems == null || historyItems.length == 0)
			{
				if (mfuItems == null || mfuItems.length == 0)
				{
					((LinearLayout) findViewById(R.id.llLastCheckedLayout)).setVisibility(LinearLayout.GONE);
				}
			}
			
			if (historyItems != null)
			{
				for (ItemInfo item : historyItems) 
				{
					if(item.getName().equals(catalogItemToEdit.getItemName()))
					{
						daysSinceChecked = calculateDaysBetween(item.getLastModified());
						break;
					}
				}
			}
			if (daysSinceChecked == -1) 
			{
				if (mfuItems != null)
				{
					for (ItemInfo item : mfuItems) 
					{
						if(item.getName().equals(catalogItemToEdit.getItemName()))
						{
							daysSinceChecked = calculateDaysBetween(item.getLastModified());
							break;
						}
					}
				}
			}
			
			if (daysSinceChecked == -1)
			{
				
				((LinearLayout) findViewById(R.id.llLastCheckedLayout)).setVisibility(LinearLayout.GONE);
			}
			else
			{
				((LinearLayout) findViewById(R.id.llLastCheckedLayout)).setVisibility(LinearLayout.VISIBLE);
				
				if (daysSinceChecked == 0)
					((TextView)findViewById(R.id.tvLastChecked)).setText(getResources().getString(R.string.lastCheckedToday));
				else if (daysSinceChecked == 1)
					((TextView)findViewById(R.id.tvLastChecked)).setText(getResources().getString(R.string.lastCheckedYesterday));
				else
					((TextView)findViewById(R.id.tvLastChecked)).setText(getResources().getString(R.string.lastCheckedPart1) + " " + daysSinceChecked + " " + getResources().getString(R.string.lastCheckedPart2));
			}
			
			// Ratings 1 to 4 show the no-star, one-star, two-star and three-star images and shift
			// the name label. The button is hidden for -199, 0 and any other rating, and whenever
			// the guiding stars setting is off.
			ImageButton ibGuidingStars = (ImageButton) findViewById(R.id.GuidingStartsButton);
			if (!isShowGuidingStarsEnable())
			{
				ibGuidingStars.setVisibility(ImageButton.GONE);
			}
			else
			{
				int guidingStar = catalogItemToEdit.getItemRating();
				switch (guidingStar) 
				{
					case -199:
						ibGuidingStars.setVisibility(ImageButton.GONE);
						break;
					case 0:
						ibGuidingStars.setVisibility(ImageButton.GONE);
						break;
					case 1:
						setItemNameLabelMargin();
						ibGuidingStars.setVisibility(ImageButton.VISIBLE);
						ibGuidingStars.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
						break;
					case 2:
						setItemNameLabelMargin();
						ibGuidingStars.setVisibility(ImageButton.VISIBLE);
						ibGuidingStars.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
						break;
					case 3:
						setItemNameLabelMargin();
						ibGuidingStars.setVisibility(ImageButton.VISIBLE);
						ibGuidingStars.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
						break;
					case 4:
						setItemNameLabelMargin();
						ibGuidingStars.setVisibility(ImageButton.VISIBLE);
						ibGuidingStars.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
						break;
					default:
						ibGuidingStars.setVisibility(ImageButton.GONE);
						break;
				}
			}
		}
		
		// Aisle mode hides every item-only section. Its visibility row shows only for an existing
		// top-level aisle (parent 0). OK shows only for a new aisle and delete only for an
		// existing one. Item mode hides both buttons, so it saves through back or cancel.
		if (isSectionChangeMode)
		{
			((LinearLayout) findViewById(R.id.DeleteItemLayer)).setVisibility(LinearLayout.GONE);
			if (!isNew() && selectedAisleParentID == 0L)
			{
				((LinearLayout) findViewById(R.id.isVisibleLayout)).setVisibility(LinearLayout.VISIBLE);
				
				if (catalogItemToEdit != null)
				{					
					final boolean isInvisibleChecked = catalogItemToEdit.getIsInvisible();
					final CheckBox aisleActivationCheckBox = (CheckBox) findViewById(R.id.isInvisibleChecked);
					
					if(aisleActivationCheckBox != null)
					{
						// Set the checkbox state without triggering the listener.
						aisleActivationCheckBox.post(
							new Runnable()
							{
								@Override
								public void run()
								{
									aisleActivationCheckBox.setOnCheckedChangeListener(null);
									aisleActivationCheckBox.setChecked(isInvisibleChecked);
									aisleActivationCheckBox.setOnCheckedChangeListener(aisleInvisibleListener);
								}
							}
						);
					}
					
					// Baseline that saveChanges compares against. It is set immediately, while the
					// checkbox itself is updated later by the posted runnable.
					startingAisleVisibilityStatus = isInvisibleChecked;
				}
			}
			else
				((LinearLayout) findViewById(R.id.isVisibleLayout)).setVisibility(LinearLayout.GONE);
			
			((LinearLayout) findViewById(R.id.NameLayout)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.NameLayoutNoCatalog)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.BarcodeLayout)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.PriceLayout)).setVisibility(LinearLayout.GONE);								
			((LinearLayout) findViewById(R.id.QuantityLayout)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.CouponLayout)).setVisibility(LinearLayout.GONE);
			((RelativeLayout) findViewById(R.id.CheckBoxLayout)).setVisibility(RelativeLayout.GONE);
			((LinearLayout) findViewById(R.id.NoteLabelLayout)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.BrandLayout)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.UOMLayout)).setVisibility(LinearLayout.GONE);
			
			if (isNew())
			{
				((ImageButton)findViewById(R.id.OkButton)).setVisibility(ImageButton.VISIBLE);						
				((Button) findViewById(R.id.DeleteAisleButton)).setVisibility(Button.GONE);			
			}
			else
			{
				((ImageButton)findViewById(R.id.OkButton)).setVisibility(ImageButton.GONE);			
				((Button) findViewById(R.id.DeleteAisleButton)).setVisibility(Button.VISIBLE);
			}	
		}
		else 
		{
			
			((LinearLayout) findViewById(R.id.isVisibleLayout)).setVisibility(LinearLayout.GONE);
			
			((LinearLayout) findViewById(R.id.NameLayout)).setVisibility(LinearLayout.GONE);
			((LinearLayout) findViewById(R.id.NameLayoutNoCatalog)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.BarcodeLayout)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.PriceLayout)).setVisibility(LinearLayout.VISIBLE);								
			((LinearLayout) findViewById(R.id.QuantityLayout)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.CouponLayout)).setVisibility(LinearLayout.VISIBLE);
			((RelativeLayout) findViewById(R.id.CheckBoxLayout)).setVisibility(RelativeLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.NoteLabelLayout)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.BrandLayout)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) findViewById(R.id.UOMLayout)).setVisibility(LinearLayout.VISIBLE);
			
		    ((Button) findViewById(R.id.DeleteAisleButton)).setVisibility(Button.GONE);
			((ImageButton)findViewById(R.id.OkButton)).setVisibility(ImageButton.GONE);
		}					
		
		// Only a saved item loads its quantity from the stored details. Zero shows blank; other
		// values show up to two decimals, so 1.5 shows 1.5 and 2.0 shows 2.
		if (!isSectionChangeMode)	
			if (catalogItemToEdit.isItSaved())
			{
				itemDetails = TempItemDetailsStore.getInstance().getTempItemDetails(catalogItemToEdit.getCatalogItemID());
				if (itemDetails != null)
				{				
					String quantity = "";
					DecimalFormat df = new DecimalFormat("#,############.##");
					if (itemDetails.getQuantity() != 0)
						quantity = df.format(itemDetails.getQuantity());
					((EditText)findViewById(R.id.Quantity)).setText(quantity);				
				}	
				
				// Below KitKat, long press is turned off on the main text fields.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					((EditText)findViewById(R.id.ItemName)).setLongClickable(false);
					((EditText)findViewById(R.id.Quantity)).setLongClickable(false);
					((EditText)findViewById(R.id.etPrice)).setLongClickable(false);
					((EditText)findViewById(R.id.etBarcode)).setLongClickable(false);
					((EditText)findViewById(R.id.Note)).setLongClickable(false);
				}
			}
		
		// The aisle badge shows only where the aisle chooser needs membership; the visibility
		// badge is always set.
		ImageView gold_supporter_badge_aisle = (ImageView)findViewById(R.id.supporter_badge_aisle);
		
		if (gold_supporter_badge_aisle != null)
		{
			if (isAisleChooserPremium())
				gold_supporter_badge_aisle.setImageDrawable(getGoldSupporterDrawableGrandfather1Premium());
			else
				gold_supporter_badge_aisle.setImageDrawable(null);
		}
		
		ImageView gold_supporter_badge_is_visible = (ImageView)findViewById(R.id.supporter_badge_is_visible);
		
		if (gold_supporter_badge_is_visible != null)
		{
			gold_supporter_badge_is_visible.setImageDrawable(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		// Only aisle mode gets the rename guard. The previous watcher is removed first, so
		// repeated bindControls calls do not stack watchers on the field.
		EditText itemNameEdit = null;
		final EditText finalControl;
		
		if (isSectionChangeMode)
			itemNameEdit = (EditText)findViewById(R.id.ItemName);
		
		if (itemNameEdit != null)
		{
			finalControl = itemNameEdit;
			if (itemNameWatcher != null)
				itemNameEdit.removeTextChangedListener(itemNameWatcher);
			itemNameEdit.addTextChangedListener(itemNameWatcher = new TextWatcher()
			{
				// originalSequence holds the text as it was before the current change.
				// isCheckingSuspended stops the revert's own setText from overwriting it, and
				// afterTextChanged clears the flag once that change has finished.
				private String originalSequence;
				private boolean isCheckingSuspended = false;
				
				public void afterTextChanged(Editable s) 
				{
					isCheckingSuspended = false;
				}

				public void beforeTextChanged(CharSequence s, int start,int count, int after) 
				{
					if (!isCheckingSuspended)
						originalSequence = s.toString();
				}

				public void onTextChanged(CharSequence s, int start, int before,int count) 
				{
					// only premium users may rename an aisle; revert the change otherwise
					if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()) 
		  			{
						// The comparison ignores case, so changing "dairy" to "Dairy" is kept,
						// while "Dairy" to "Dairyx" is put back to "Dairy". The setText inside
						// re-enters this watcher, where the text now equals originalSequence, so
						// nothing more happens.
						if (!originalSequence.equalsIgnoreCase(s.toString()))
						{
							isCheckingSuspended = true;
							finalControl.setText(originalSequence);
							openGoldMembershipPopup(getResources().getString(R.string.aisleNameEditPopup));
						}
					}
				}
			});
		}
	}
	
	/**
	 * Called only when the guiding stars button is made visible.
	 */
	private void setItemNameLabelMargin()
	{
		int newMarginLeft = 18;
		TextView itemNameNoCatalogLabel = (TextView)findViewById(R.id.ItemNameNoCatalogLabel);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemNameNoCatalogLabel.getLayoutParams();
		// Sets the label's left margin to 18 dp in pixels, e.g. 36 px at a density of 2.0.
		lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newMarginLeft, getResources().getDisplayMetrics());
		itemNameNoCatalogLabel.setLayoutParams(lp);
	}
	
	private int calculateDaysBetween(long lastModified)
	{
		// convert .NET ticks to Unix milliseconds
		lastModified -= 621355968000000000L;
		// Ten thousand ticks make one millisecond. The difference is truncated to whole days: 47
		// hours gives 1, and a time in the future gives 0 or a negative count.
		lastModified /= 10000;
		
		long now = System.currentTimeMillis();
		long modified = lastModified;
		
		long diff = now - modified;
		
		diff /= 1000;		
		diff /= 60;
		diff /= 60;
		diff /= 24;
		
		return (int) diff;
	}
	
	/**
	 * Read-only mode disables only the aisle name field; the other fields stay editable.
	 */
	private void showHideControls()
	{
		try
		{			
			if (isReadOnly)
			{
			 	((EditText)findViewById(R.id.ItemName)).setEnabled(false);			 	
			}			
		}
		catch (Exception e) 
		{
			Logger.log("AisleDetailsScreen.showHideControls() error " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Clears the price, focuses the field and opens the keyboard. clearQuantity and clearNote
	 * below do the same for their own fields.
	 */
	private void clearPrice() 
	{
		EditText priceField = (EditText) findViewById(R.id.etPrice);
		if (priceField != null)
		{
			priceField.setText("");
			priceField.requestFocus();
			showKeyboard();
		}
	}
	
	private void clearQuantity() 
	{
		EditText quantity = (EditText) findViewById(R.id.Quantity);
		if (quantity != null)
		{
			quantity.setText("");
			quantity.requestFocus();
			showKeyboard();
		}	
	}
	
	private void clearNote() 
	{
		EditText note = (EditText) findViewById(R.id.Note);
		if (note != null)
		{
			note.setText("");
			note.requestFocus();
			showKeyboard();
		}	
	}
	
	/**
	 * Redraws the coupon summary from the temp coupon values. Unless a CouponScreen result has
	 * just arrived, it first reloads those values from the stored list details. Aisle mode has no
	 * coupon, so the method returns at once.
	 */
	private void updateCouponInformation(boolean fromDatePicker)
	{		
		if (isSectionChangeMode)
			return;
		
		EditText etCoupon = (EditText) findViewById(R.id.etCoupon);
		itemDetails = TempItemDetailsStore.getInstance().getTempItemDetails(catalogItemToEdit.getCatalogItemID());
		if (itemDetails != null && !backFromCouponScreen)
		{	
			tempItemCouponType = itemDetails.getCouponType();
			tempItemCouponValue = itemDetails.getCouponValue();
			if (!fromDatePicker) tempItemExpirationDate = itemDetails.getCouponExpiration();
		}
		
		String couponInfo = "";
		// No coupon shows the "no" text, and a coupon type with value 0 shows the "yes" text.
		// Currency shows the formatted amount, for example 2.5 as $2.50 in a US locale. Percent
		// shows the float followed by %, for example 10 as 10.0%.
		if (tempItemCouponType.equals(CouponType.NONE))
		{
			couponInfo = getResources().getString(R.string.stringNo);
		}
		else if((tempItemCouponType.equals(CouponType.CURRENCY) 
				|| tempItemCouponType.equals(CouponType.PERCENT))
				&& (tempItemCouponValue == 0))
		{
			couponInfo = getResources().getString(R.string.stringYes);
		}
		else if(tempItemCouponValue != 0 && tempItemCouponType.equals(CouponType.CURRENCY))
		{
			NumberFormat numberFormat = getCurrencyFormat();
			couponInfo = numberFormat.format(tempItemCouponValue);
		}
		else if(tempItemCouponValue != 0 && tempItemCouponType.equals(CouponType.PERCENT))
		{
			couponInfo = tempItemCouponValue + "%";
		}	
		
		// An expiration whose time is 0 means none and is turned into null here.
		if (tempItemExpirationDate != null && tempItemExpirationDate.getTime() == 0L)
			tempItemExpirationDate = null;
		
		// Unless the summary is exactly No, an expiration that is not after now appends
		// "(expired)" and turns the text red; otherwise the text is black.
		if (!couponInfo.equals("No"))
		{
			if (tempItemExpirationDate != null && tempItemExpirationDate.after(new Date()) == false)
			{
				couponInfo += " (expired)";
				etCoupon.setTextColor(Color.RED);
			}
			else
				etCoupon.setTextColor(Color.BLACK);
		}
		
		etCoupon.setText(couponInfo);
		// The CouponScreen override lasts for a single call.
		backFromCouponScreen = false;
	}
	
	private void changeCouponChooser() 
	{
		Intent intent = new Intent();
		intent.setClass(this, CouponScreen.class);
		
		Bundle b = new Bundle();
		b.putSerializable("tempItemCouponType", tempItemCouponType);
		b.putFloat("tempItemCouponValue", tempItemCouponValue);
		b.putSerializable("tempItemExpirationDate", tempItemExpirationDate);
		b.putString("tempItemName", ((EditText) findViewById(R.id.ItemName)).getText().toString());
		intent.putExtras(b);
		
		startActivityForResult(intent, COUPON_REQUEST_CODE);		
	}

    /**
     * Dispatches child results by request code; a result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (requestCode == COUPON_REQUEST_CODE)
    	{	
	        if (resultCode == RESULT_OK)
	        {        	    
	        	// The coupon comes back under the same three keys. The value is unboxed from a
	        	// Float, and the summary is redrawn with the returned coupon kept.
	        	tempItemCouponType = (CouponType) data.getSerializableExtra("tempItemCouponType");	        	
	        	tempItemCouponValue = (Float) data.getSerializableExtra("tempItemCouponValue");	        	
	        	tempItemExpirationDate = (Date) data.getSerializableExtra("tempItemExpirationDate");	        	
	 	        	        	        	        	        	
	        	backFromCouponScreen = true;
	        	updateCouponInformation(false);
	        }
        }
    	else if(requestCode == SELECT_AISLE_CODE)
    	{
    		if (resultCode == RESULT_OK)
	        {      			
    			// The picked aisle id becomes the parent, and the refresh message refills the
    			// aisle field on a later turn of the handler.
    			selectedAisleParentID = (Long) data.getSerializableExtra("catalogItemID");     	
				hRefresh.sendEmptyMessage(itemPathUpdated);
	        }
    	}
    	else if (requestCode == SELECT_PICTURE) 
		{
    		if (resultCode == RESULT_OK) 
    		{	    			
    			// Picked and captured photos both become a photo id through UriConverter. The id
    			// is written to the catalog only on a successful save.
    			isPhotoSelected = true;
                Uri selectedImageUri = data.getData();
                currentPhotoId = UriConverter.convertImageUriToPhotoId(selectedImageUri, this);
                refreshItemPhoto();
    		}
		} 
    	else if (requestCode == CAMERA_REQUEST) 
    	{
    		if (resultCode == RESULT_OK) 
    		{
    			isPhotoSelected = true;
    			currentPhotoId = UriConverter.convertImageUriToPhotoId(imageUri, this);
    			refreshItemPhoto();  			
    		}
    	}
        else if (requestCode == BARCODE_ACTIVITY)
        {
        	if (resultCode == RESULT_OK)
        	{        		
        		// The scanned code goes straight into the barcode field and is validated only when
        		// the form is saved.
        		barcodeScanner = true;
        		String result = data.getStringExtra("SCAN_RESULT");        		
        		((EditText)findViewById(R.id.etBarcode)).setText(result);
        	}
        }
        else if (requestCode == SELECT_UOM_CODE)
        {
        	if(resultCode == RESULT_OK)
        	{
        		String selectedUom = data.getStringExtra("RESULT");
        		((EditText)findViewById(R.id.etUom)).setText(selectedUom);        		
        	}
        }
        else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE)
        {
        	if (resultCode == RESULT_OK)
        	{
        		// The permission screen returned OK, so the scanner opens.
        		reallyShowBarcodeScreen();
        	}
        }
    }
    
    /**
     * In onCreate this runs after bindControls, so the currency symbol replaces the currency text
     * that bindControls put in this title.
     */
    private void fillCurrencyLabel()
    {
    	TextView lblCurrency = (TextView) findViewById(R.id.currency_title);
    	lblCurrency.setText(getCurrency().getSymbol());
    }
    
    private void refreshItemPhoto() {}
    
    /**
     * A null type selects None; otherwise the box matching the temp type is selected.
     */
    protected void initCheckBoxes()
    {
    	if (tempItemCouponType == null)
    		selectCheckBox(CouponType.NONE);
    	else
    		selectCheckBox(tempItemCouponType);
    }
    
    protected void selectCheckBox(CouponType couponType)
    {
    	if (couponType.equals(CouponType.NONE))
    		setNoneSelected();
    	else if (couponType.equals(CouponType.CURRENCY))
    		setCurrencySelected();
    	else if (couponType.equals(CouponType.PERCENT))
    		setPercentSelected();
    }

	/**
	 * For users passing SettingsDal.getIsGrandfathered1OrPremiumCareUser, the change stands unless
	 * the hidden aisle info popup is due; in that case the box flips back, and the popup's hide or
	 * keep choice sets the final state. Other users always see the box flip back and get the
	 * membership popup.
	 */
	OnCheckedChangeListener aisleInvisibleListener = new OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser())
			{
				if (showHiddenAisleInfoAlert())
				{
					buttonView.setChecked(!buttonView.isChecked());
				}
			}
			else
			{
				buttonView.setChecked(!isChecked);
				openGoldMembershipPopup(getResources().getString(R.string.hideShowAislesPopup));
			}
		}
	};
	
	/**
	 * The flag is set only around saveChanges, so it steers that one call. The form is rebound
	 * when the save did not stop early, which swaps the add button for remove.
	 */
	OnClickListener addItemListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			addItemClicked = true;
			if (saveChanges())
				bindControls();
			addItemClicked = false;
		}
	};
	
	OnClickListener removeItemListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			removeItemClicked = true;
			if (saveChanges())
				bindControls();
			removeItemClicked = false;
		}
	};
	
	OnClickListener favoriteLayoutListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			CheckBox favoriteCheckBox = (CheckBox) findViewById(R.id.favorite_checked);
			favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
		}
	};
	
	private boolean isShowGuidingStarsEnable()
	{
		return SettingsDal.getIsShowGuidingStarsEnable();
	}
	
	/**
	 * Overrides of GoldMembershipRegularActivity hooks that tag membership purchase and login
	 * events with this screen.
	 */
	@Override
	protected void dispatchGoldSourceFlurryEvent()
	{
		FlurryAgent.onEvent("GOLD_PURCHASE_FROM_AISLE_DETAILS");
	}
	
	@Override
	protected void dispatchLoginSourceFlurryEvent() 
	{
		FlurryAgent.onEvent("GOLD_LOGIN_FROM_AISLE_DETAILS");
	}
	
	/**
	 * Dialog shown when editCategoryItem reports -101 in item mode. The left button puts the
	 * existing item on the current list, unchecking and incrementing it when it is already there
	 * and inserting it otherwise, then posts a global event and closes the screen. The right
	 * button closes the dialog and, 300 ms later, focuses the name field with the keyboard.
	 */
	private Dialog getDialogAddItem()
	{
		final ListObj listObj = DB2Dal.getCurrentList();
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		dialog.setContentView(R.layout.popup_add_or_edit_item);
		
		TextView popupText = (TextView) dialog.findViewById(R.id.popup_text);		
		popupText.setText(getString(R.string.errorItemAlreadyExists));
		
		Button btnLeft = (Button) dialog.findViewById(R.id.popup_left_btn);
		Button btnRight = (Button) dialog.findViewById(R.id.popup_right_btn);
		
		final EditText itemNameText;
		
		if (isSectionChangeMode)
		{
			itemNameText = (EditText) findViewById(R.id.ItemName);	
		}	
		else
		{
			itemNameText = (EditText) findViewById(R.id.ItemNameNoCatalog);	
		}
		
		btnRight.setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View v) 
			{
				dialog.cancel();
				uiHandler.postDelayed(new Runnable() 
				{
					public void run() 
					{
						itemNameText.requestFocus();
	    				showKeyboard();						
					}
				}, 300);
			}
		});		

		btnLeft.setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View v) 
			{
				dialog.cancel();
				// The existing item is found by the trimmed typed name; if nothing matches, the
				// screen simply closes.
				final ProductCatalogItem catalogItem = ProductCatalogDal.findItemByItemName(itemNameText.getText().toString().trim());
				
				if (catalogItem != null)
				{
					ListItemObj listItemObj = DB2Dal.getListItemByName(listObj.getID(), catalogItem.getItemName());
					if (listItemObj != null)
					{
			            if (listItemObj.getChecked())
			            {
			            	listItemObj.setChecked(false);			            	
			                DB2Dal.checkListItem(listItemObj, listItemObj.getName());
			            }
			            listItemObj.incrementQuantity();
					}
					else
					{
			            ListItemObj newItem = new ListItemObj();
	                    newItem.setName(catalogItem.getItemName());
	                    newItem.setProductCatalogID(catalogItem.getCatalogItemID());
	                    newItem.setListID(listObj.getID());
	                    try
	                    {
	                    	DB2Dal.insertListItem(newItem, false);
	                    }
	                    catch (NonGoldException ngeEx) 
	            		{				
	            			openGoldMembershipPopup(ngeEx.getMessage());
							// A NonGoldException leaves the screen open after showing its message.
							return;
	            		}						
                    }
					ApplicationManager.getApplicationManager().postGlobalEvent(-8708985097866298692L, 0, 0, catalogItem.getItemName(), null);
				}
				AisleDetailsScreen.this.finish();
			}
		});
		
		return dialog;
	}
	
	/**
	 * The popup's answers set the final invisible state: hide checks the box and keep unchecks it.
	 */
	PopupHiddenAisleListener setPopupHiddenAisleListener = new PopupHiddenAisleListener() 
	{
		public void doHideAisle() 
		{
			FlurryAgent.onEvent("DO_HIDE_AISLE_FROM_POPUP");
			CheckBox isInvisibleChecked = (CheckBox) findViewById(R.id.isInvisibleChecked);
			isInvisibleChecked.setChecked(true);
		}
		
		public void doNotHideAisle()
		{
			FlurryAgent.onEvent("DISMISS_HIDE_AISLE_FROM_POPUP");
			CheckBox isInvisibleChecked = (CheckBox) findViewById(R.id.isInvisibleChecked);
			isInvisibleChecked.setChecked(false);
		}
	};
	
	/**
	 * Sends the current unit as selectedObject; the choice comes back under SELECT_UOM_CODE in the
	 * RESULT extra.
	 */
	private void changeUomChooser() 
	{
		Intent i = new Intent();
		i.setClass(this, UnitOfMeasureScreen.class);
		
		Bundle b = new Bundle();
		String uom = ((EditText)findViewById(R.id.etUom)).getText().toString();
		
		b.putString("selectedObject", uom);		
		i.putExtras(b);		
		startActivityForResult(i, SELECT_UOM_CODE);	
	}
	
	OnClickListener noteShortcutListener = new OnClickListener() 
	{			
		public void onClick(View v) 
		{
			scrollToTheNote();			
		}
	};	
	
	OnClickListener barcodeListener = new OnClickListener() 
	{			
		public void onClick(View v) 
		{
			showBarcodeScreen();								
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
}
