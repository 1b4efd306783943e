/*
 * Shows a searchable list of brand names fetched from a server for one item and its categories.
 * The user can pick a brand, type and add a new one, or dictate search text; the choice is
 * reported by posting a global brand-changed event and finishing. onCreate reads itemName,
 * selectedBrand and categoryArray from the intent extras, wires the search control and list, binds
 * an adapter and starts the get-brands call. Server results fill listOfAllServerBrands, and every
 * rebind filters them by the search text into listOfDisplayedBrands, which the adapter reads.
 * Background callbacks reach the UI only through the hRefresh message codes.
 */
package com.VelleLin.pdn.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.listeners.PDNSearchListener;
import com.VelleLin.pdn.webservice.AddBrandServiceCall;
import com.VelleLin.pdn.webservice.GetBrandsServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.AddBrandRequest;
import com.VelleLin.pdn.webservice.requests.GetBrandsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PDNBrandChooserActivity extends ListActivity {
	/***********************************
	 *         CONSTANTS               *
	 ***********************************/
	//Dialogs
    public static final int DIALOG_INTERNET_ERROR			  = 108;
    /**
     * Dialog ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    public static final int DIALOG_ERROR_FROM_SERVER		  = 109;

    
    //Handler codes
    public static final int createNewBrand = 89;
    /**
     * Handler message codes; refreshTableWithSearch and refreshTable both rebuild the adapter,
     * while rebindTable only re-filters the existing one.
     */
    public static final int refreshTableWithSearch = 90;
    public static final int showNoInternetErrorMessage        = 93;
    private static final int showWebSearchErrorMessage        = 94;
    public static final int rebindTable                       = 96;
    /**
     * Received by the handler and deliberately ignored.
     */
    public static final int notImplemented 			  = 97;
    public static final int refreshTable                       = 99;
    
    /**
     * Request code for the speech recognizer, matched again in onActivityResult.
     */
    public static final int VOICE_ACTIVITY = 12;
    
    //Global Events
    public static final long BRAND_CHANGED_EVENT = 990241342;
    
    /***********************************
	 *         VARIABLES               *
	 ***********************************/
    private AddBrandServiceCall addBrandServiceCall;
    /**
     * Each running call is kept so that a new start or onDestroy can cancel it first.
     */
    private GetBrandsServiceCall getBrandsServiceCall;
    
    private ListItemsAdapter listAdapter = null;
    /**
     * Brand chosen so far, taken from the intent; an empty string means none, and a non-empty
     * value is always kept in the displayed list and marked with the checkmark.
     */
    private String selectedBrand = "";
    private String itemName = "";
    /**
     * Sent with both the get-brands and add-brand requests.
     */
    private ArrayList<String> categoryArray = new ArrayList<String>();
    
    private ProgressDialog progressDialog = null;
    /**
     * Set in onCreate to the serverError string and shown by DIALOG_ERROR_FROM_SERVER.
     */
    private String errorMessage;
    
    
    /**
     * Full server result, replaced on each successful get-brands call and never shown directly.
     */
    private Vector<String> listOfAllServerBrands = new Vector<String>();
    /**
     * Filtered, sorted copy that the adapter reads; rebuilt by searchItemsByName on every rebind.
     */
    private Vector<String> listOfDisplayedBrands = new Vector<String>();
    
    /***********************************
	 *         LISTENERS               *
	 ***********************************/
    View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			//This will be triggered from the empty list screen button too. if selectedBrand is None, then send an empty string, or else send it directly
			String sendBrand = selectedBrand;
			// If the chosen text equals the noneSelection string, ignoring case, an empty string
			// is posted so the receiver sees no brand.
			if(sendBrand.equalsIgnoreCase(getResources().getString(R.string.noneSelection))) {
				sendBrand = "";
			}
			
			hideKeyboard();
			// The event is posted after finish, with this listener as the source object.
			PDNBrandChooserActivity.this.finish();
			ApplicationManager.getApplicationManager().postGlobalEvent(
					BRAND_CHANGED_EVENT, 
					0, 
					0, 
					sendBrand, 
					this);
		}
    	
    };
    
    /**
     * Closes without posting any event, so the caller keeps its previous brand.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            hideKeyboard();
            PDNBrandChooserActivity.this.finish();
        }
    };
    
    /**
     * Created with the default constructor, so messages run on the thread that built the activity;
     * the service callbacks post codes here instead of touching views themselves.
     */
    Handler hRefresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case rebindTable:
                    rebindDataSource();
                    break;
                case refreshTable:
                    bindDataSource();
                    break;
                case refreshTableWithSearch:
                    bindDataSource();
                    break;
                case showNoInternetErrorMessage:
                    // A get-brands failure can arrive after the user has left, so no dialog is
                    // shown once the activity is finishing.
                    if (!isFinishing()) {
                        showDialog(DIALOG_INTERNET_ERROR);

                    }
                    break;
                case showWebSearchErrorMessage:
                    if (!isFinishing()) {
                        showDialog(DIALOG_ERROR_FROM_SERVER);
                    }
                    break;
                case notImplemented:
                    break;
                case createNewBrand: {
					// Selects whatever the search field currently holds, not the trimmed copy sent
					// to the server.
					PDNSearchWithAddControl compo = (PDNSearchWithAddControl)findViewById(R.id.searchFieldControl);
					String textVal = compo.getText();
					setSelectedBrand(textVal);
                	}
                	break;
            }
        };
    };
	
	PDNSearchListener searchStoreListener = new PDNSearchListener() {
		
		@Override
		public void onTextChange(String text) {
			// Each keystroke only re-filters the current adapter instead of creating a new one.
			hRefresh.sendEmptyMessage(rebindTable);
		}
		
		@Override
		public void onCreateClick(String text) {
			text = text.trim();
			// Runs of spaces collapse to one, so "  Acme   Co " becomes "Acme Co" before the add
			// call.
			text = text.replaceAll(" +", " ");
			createOrAddFromText(text);
		}

		@Override
		public void onVoiceClick() {
			PackageManager pm = getPackageManager();
	        // Voice search starts only when some installed activity handles speech recognition;
	        // otherwise the tap does nothing.
	        List<ResolveInfo> activities = pm.queryIntentActivities(
	                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	        if (activities.size() > 0) {
	            startVoiceRecognitionActivity();
	        } 

		}
		
	};

    
    /***********************************
	 *    LIFECYCLE METHODS            *
	 ***********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        setContentView(R.layout.brand_chooser_screen);
        
        errorMessage = getResources().getString(R.string.serverError);
        if(bundle != null && bundle.containsKey("itemName")) {
        	itemName = bundle.getString("itemName");
        }
        
        if(bundle != null && bundle.containsKey("selectedBrand")) {
        	selectedBrand = bundle.getString("selectedBrand");
        }
        
        if(bundle != null && bundle.containsKey("categoryArray")) {
        	// Unchecked cast of the extra to a list of strings.
        	categoryArray = (ArrayList<String>)bundle.get("categoryArray");
        }
        
        
        // Listeners and the adapter are set up before the server call, so the list first holds
        // only None (empty search) and any selected brand until the results arrive.
        registerListeners();
        bindDataSource();
        getGetBrandsServiceCall();
        
        setLabelText();
        
        setAddKey();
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
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both calls and dropping the progress dialog keeps late callbacks and an open
        // dialog from outliving the activity.
        cancelGetBrandsServiceCall();
        cancelAddBrandServiceCall();
        hideProgressDialog();

    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_INTERNET_ERROR:
                // Both error dialogs show the same serverError text, one read here and one through
                // errorMessage.
                return getAlertDialog(getResources().getString(R.string.serverError));
            case DIALOG_ERROR_FROM_SERVER:{
                return getAlertDialog(errorMessage);
            }
            default:
                // Unknown ids give no dialog.
                return null;
        }
    }
    
    private void setAddKey()
    {
    	// Puts focus on the search control so the user can type at once.
    	PDNSearchWithAddControl compo = (PDNSearchWithAddControl)findViewById(R.id.searchFieldControl);
    	compo.setFocusable(true);
    	compo.setFocusableInTouchMode(true);
    	compo.requestFocus();
    }
    
    /**
     * Builds a full-screen, untitled, cancelable dialog with the message and one OK button that
     * cancels it.
     */
    private Dialog getAlertDialog(String msg)
	{
		final Dialog dialog = new Dialog(PDNBrandChooserActivity.this, R.style.full_screen_dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.popup_text1);
		TextView title = (TextView) dialog.findViewById(R.id.popup_title1);
		
		text.setText(msg);
		title.setText("");
		

		Button cancel = (Button) dialog.findViewById(R.id.close_custom_dialog);
		cancel.setText(getResources().getString(R.string.okButtonText));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		//Handle back button here
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog; a failure there is caught so it cannot crash the
				// screen.
				if(keyCode == KeyEvent.KEYCODE_BACK) { 
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Name", "PopupCrash");
						map.put("id", "32");
						map.put("Error", e.getLocalizedMessage());
					}
				} 
				// Returning true for every key means the dialog consumes all key events it
				// receives, not only back.
				return true;
			}
		});
		
		return dialog;
	}
    
    /***********************************
	 *      PRIVATE METHODS            *
	 ***********************************/
    private void registerListeners() {
        ListView lv = getListView();
        lv.setItemsCanFocus(true);
        lv.setOnItemClickListener(new OnItemClickListener());
        PDNSearchWithAddControl compo = (PDNSearchWithAddControl)findViewById(R.id.searchFieldControl);
        compo.setSearchStoreListener(searchStoreListener);
        
        // The cancel button on the empty-result screen sends selectedBrand back as the choice.
        ImageButton emptyButton = (ImageButton)findViewById(R.id.emptyResultScreenCancelButton);
        emptyButton.setOnClickListener(cancelListener);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    private void hideKeyboard() {
    	try {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		// getCurrentFocus can be null when nothing has focus; the resulting exception is
    		// caught and logged.
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	} catch (Exception e) {
    		Logger.log("PDNBrandChooserActivity.hideKeyboard() error: " + e.getMessage());
    	}
    }
    
    private void createOrAddFromText(String text) {
		// Text that is empty after trimming starts no add call.
		if(!text.equals("")) {
			//Add the brand now
			addBrand(text);
		}
	}
    
    private void setSelectedBrand(String brandName) {
		//If the brand is None, then send an empty string, or else send it directly
		String sendBrand = brandName;
		if(sendBrand.equalsIgnoreCase(getResources().getString(R.string.noneSelection))) {
			sendBrand = "";
		}
		hideKeyboard();
		PDNBrandChooserActivity.this.finish();
		ApplicationManager.getApplicationManager().postGlobalEvent(
				BRAND_CHANGED_EVENT, 
				0, 
				0, 
				sendBrand, 
				this);
	}
    
    private void bindDataSource() {
		// A new adapter is made on each full bind and then filled by rebindDataSource.
		listAdapter = new ListItemsAdapter(this, R.layout.brand_row_choosable);
		setListAdapter(listAdapter);
		rebindDataSource();
	}
    
    private void rebindDataSource() {
    	PDNSearchWithAddControl compo = (PDNSearchWithAddControl)findViewById(R.id.searchFieldControl);
    	// Filtering always uses the field's current text, so callers need not pass it.
    	String searchTxt = compo.getText();
    	searchItemsByName(searchTxt);
		listAdapter.notifyDataSetChanged();
	}
    
    /**
     * Rebuilds the displayed list from the server list. Example: server brands acme, Bolt, Zeta
     * and search "a" keep acme and Zeta, since "zeta" contains "a" and "bolt" does not, and they
     * sort as acme, Zeta; with an empty search all three appear, plus selectedBrand if absent,
     * with None first.
     */
    public void searchItemsByName(String searchString) {
    	listOfDisplayedBrands.clear();
    	
    	for(String brand : listOfAllServerBrands) {
    		if(canAddBrand(brand, searchString)) {
        		listOfDisplayedBrands.add(brand);
        	}
    	}
    	
    	//Keep the selected brand in the list even if the server did not return it
    	if(selectedBrand!=null && selectedBrand.length() > 0 && canAddBrand(selectedBrand, searchString) && !listOfDisplayedBrands.contains(selectedBrand) ) {
    		listOfDisplayedBrands.add(selectedBrand);
    	}
    	
    	// Sorting happens before None is inserted, so None stays at the top and is not sorted in
    	// with the brands.
    	Collections.sort(listOfDisplayedBrands, new SortIgnoreCase());
    	// None is offered only when there is no search text.
    	if(searchString == null || searchString.length() == 0) {
    		//Add none as selection
    		listOfDisplayedBrands.add(0, getResources().getString(R.string.noneSelection));
    	}
	}
    
    /**
     * Orders by lowercase form, so "apple" comes before "Banana"; every element is cast to String.
     */
    private class SortIgnoreCase implements Comparator<Object> {
    	public int compare(Object o1, Object o2) {
    		String s1 = (String) o1;
    		String s2 = (String) o2;
    		return s1.toLowerCase().compareTo(s2.toLowerCase());
    	}
    }
    
    /**
     * An empty or null search accepts every brand, even null; otherwise it is a case-insensitive
     * substring match.
     */
    private boolean canAddBrand(String brand, String search) {
    	boolean addBrand = true;
    	if(search != null && search.length() != 0) {
    		addBrand = brand != null && brand.toLowerCase().contains(search.toLowerCase());
    	} 
    	return addBrand;
    }
    
    private void showProgressDialog(String message) {
    	// Indeterminate spinner with an empty title; being cancelable, back closes it without
    	// stopping the running call.
    	progressDialog = ProgressDialog.show(this, "", 
                message, true);
    	progressDialog.setCancelable(true);
    }
    
    private void hideProgressDialog() {
    	// Safe to call repeatedly; the field is cleared so the next call does nothing.
    	if(progressDialog != null) {
    		progressDialog.cancel();
            
    	}
    	progressDialog = null;
    }
    
    private void cancelAddBrandServiceCall() {
    	try {
	    	if(addBrandServiceCall != null) {
	    		// cancel(true) asks the task to stop and may interrupt its thread; the field is
	    		// cleared so later calls skip it.
	    		addBrandServiceCall.cancel(true);
	    		addBrandServiceCall = null;
	    	}
    	} catch (Exception e) {
    		Logger.log("PDNBrandChooserActivity.cancelAddBrandServiceCall() : " + e.getMessage());
    	}
    }
    
    private void addBrand(String brandName) {
    	// Only one add call runs at a time; a new one cancels the previous.
    	cancelAddBrandServiceCall();
    	try {
    		AddBrandRequest request = new AddBrandRequest(
    				PDNBrandChooserActivity.this, 
    				brandName, 
    				itemName, 
    				categoryArray, 
    				DeviceInfoManager.getAdsDeviceInfo());
    		addBrandServiceCall = new AddBrandServiceCall(this, new InvokeListener() {

				@Override
				public void onCallNotSuccess(long requestID, String errorCode) {
					Logger.log("PDNBrandChooserActivity addBrandServiceCall.onCallNotSuccess : " + errorCode);
					String errorMsg = getResources().getString(R.string.serverError);
					
					//Return the typed brand name even if the server call fails
					hideProgressDialog();
					// On failure the typed name is still selected, matching the success path, so
					// the user is never stuck on this screen.
					hRefresh.sendEmptyMessage(createNewBrand);
				}

				@Override
				public void onCallSuccess(long requestID, Object response) {
					hideProgressDialog();
					hRefresh.sendEmptyMessage(createNewBrand);
				}

				@Override
				public void onCancel() {
					// A cancelled add only closes the spinner and selects nothing.
					hideProgressDialog();
				}
				
			});
    		
    		// The spinner is shown before the task starts, so a quick callback always has a dialog
    		// to hide.
    		showProgressDialog(getResources().getString(R.string.messageLoadingPleaseWait));
    		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
    		// lets this call run alongside the get-brands call.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			addBrandServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    		} else {
    			addBrandServiceCall.execute(request);
    		}
    	} catch(Exception e) {
    		Logger.log("PDNBrandChooserActivity getItemTargetedAdUnitInfoArrayServiceCall error: " + e.getMessage());
		}
    }
    
    private void cancelGetBrandsServiceCall() {
    	try {
	    	if(getBrandsServiceCall != null) {
	    		getBrandsServiceCall.cancel(true);
	    		getBrandsServiceCall = null;
	    	}
    	} catch (Exception e) {
    		Logger.log("PDNBrandChooserActivity cancelItemTargetedAdUnitInfoArrayServiceCall() error : " + e.getMessage());
    	}
    }
    
    private void getGetBrandsServiceCall() {
    	// Any earlier get-brands call is cancelled first; unlike adding, no progress dialog is
    	// shown.
    	cancelGetBrandsServiceCall();
    	try {
    		GetBrandsRequest request = new GetBrandsRequest(
    				PDNBrandChooserActivity.this, 
    				itemName, 
    				categoryArray, 
    				DeviceInfoManager.getAdsDeviceInfo());
    		getBrandsServiceCall = new GetBrandsServiceCall(this, new InvokeListener() {

				@Override
				public void onCallNotSuccess(long requestID, String errorCode) {
					Logger.log("PDNBrandChooserActivity getGetBrandsServiceCall.onCallNotSuccess : " + errorCode);
					// A failed fetch shows the server error dialog and leaves the list as it was.
					hRefresh.sendEmptyMessage(showWebSearchErrorMessage);
				}

				@Override
				public void onCallSuccess(long requestID, Object response) {
					@SuppressWarnings("unchecked")
					Vector<String> brandNames = (Vector<String>)response;
					// The old server list is cleared and refilled in place, so the field keeps the
					// same Vector.
					listOfAllServerBrands.removeAllElements();
					for(int index = 0; index < brandNames.size(); ++index) {
						listOfAllServerBrands.add(brandNames.elementAt(index));
					}
					
					// Re-filters with the current search text, so typing done during the fetch is
					// respected.
					hRefresh.sendEmptyMessage(rebindTable);
				}

				@Override
				public void onCancel() {
					hideProgressDialog();;
				}
				
			}); 
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			getBrandsServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    		} else {
    			getBrandsServiceCall.execute(request);
    		}
    	} catch(Exception e) {
    		Logger.log("PDNBrandChooserActivity getItemTargetedAdUnitInfoArrayServiceCall error: " + e.getMessage());
		}
    }
    
    private void setLabelText()
	{
	}
    
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form language model with a prompt string from resources.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voiceTextMessage));
        startActivityForResult(intent, VOICE_ACTIVITY);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful result for the voice request code is handled; cancelling the
    	// recognizer changes nothing.
    	if (requestCode == VOICE_ACTIVITY && resultCode == RESULT_OK) {
			// Put the first recognized text into the search field
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				PDNSearchWithAddControl compo = (PDNSearchWithAddControl)findViewById(R.id.searchFieldControl);
				// The first match fills the search field and the list is re-filtered with it.
				compo.setText(matches.get(0));
				hRefresh.sendEmptyMessage(rebindTable);
			}
		}
    	
	}
    
    /***********************************
     *          INNER CLASSES          *
     ***********************************/
    private class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    	
        @SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The row text is taken as the choice; picking None posts an empty string.
            setSelectedBrand(listAdapter.getItem(position).toString());					
        }
    }
    
    /**
     * Reads listOfDisplayedBrands directly, so callers must call notifyDataSetChanged after
     * rebuilding it.
     */
    private class ListItemsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        public ListItemsAdapter(Context context, int layout) {
            this.inflater = LayoutInflater.from(context);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, so every branch below sets the checkmark visibility
            // explicitly to clear an old state.
            if (convertView == null) {
                view = inflater.inflate(R.layout.brand_row_choosable, null);
            } else {
                view = convertView;
            }
            String val = getItem(position).toString();
            if (val != null) {
            	ImageView iv = (ImageView)view.findViewById(R.id.ivChecked);
            	TextView tvName = (TextView)view.findViewById(R.id.tvName);
            	tvName.setText(val);
            	
            	// With a brand selected, only the row equal to it (case-sensitive) is checked;
            	// with none selected, the None row is checked.
            	if(selectedBrand != null && selectedBrand.length() > 0) {
            		if(selectedBrand.equals(val)) {
            			iv.setVisibility(View.VISIBLE);
            		} else {
            			iv.setVisibility(View.GONE);
            		}
            	} else if(val.equals(getResources().getString(R.string.noneSelection))) {
            		iv.setVisibility(View.VISIBLE);
            	} else {
            		iv.setVisibility(View.GONE);
            	}
            }
            
            return view;
        }
        
        public int getCount() {
            return listOfDisplayedBrands.size();
        }
        
        public Object getItem(int position) {
            return listOfDisplayedBrands.elementAt(position);
        }
        
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever filtering changes the list.
            return position;
        }
    }
}
