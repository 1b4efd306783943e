/*
 * Runs the forgot-password screen, where the user enters a username, an email, or both. OK checks
 * that at least one field is filled in, shows a progress dialog and starts a ForgotPasswordThread
 * that reports back through forgotPassInvokeListener. The listener closes the progress dialog and
 * posts a code to the hRefresh Handler, which shows a success or failure dialog through
 * onCreateDialog. The running thread is handed over across configuration changes by
 * onRetainNonConfigurationInstance and reattached in onCreate. Flurry sessions span onStart to
 * onStop, and each user action logs a Flurry event.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.ForgotPasswordThread;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ForgotPasswordScreen extends DontSleepManagerActivity 
{
	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog maps each one to the dialog it
	 * builds.
	 */
	private static final int DIALOG_MANDATORY_DATA_PROBLEM_ID = 0;
	private static final int DIALOG_FORGOTPASS_PROBLEM = 1;
	private static final int DIALOG_FORGOTPASS_SUCCESS = 2;
	private static final int DIALOG_FORGOTPASS_INFO = 3;
	
	/**
	 * Message codes that hRefresh switches on; only their being distinct from one another matters
	 * to the handler.
	 */
	public static final int showinfoscreen = 97;
	public static final int showpassproblemscreen = 95;
	public static final int showpasssuccessscreen = 96;
	
	/**
	 * Holds the failure text from the last onCallNotSuccess; it is read only when the problem
	 * dialog is built.
	 */
	private String customMessage = "";
	private ProgressDialog progressDialog = null;
	/**
	 * The request in flight, if any; it outlives this instance when handed to the next one after a
	 * configuration change.
	 */
	private ForgotPasswordThread forgotPassThread = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_screen);
        
        setText();
        setAllListeners ();
        // A request still running when the screen was recreated reports to this screen instead.
        forgotPassThread = (ForgotPasswordThread) getLastNonConfigurationInstance();
        // Only a thread that is still running gets a new progress dialog, because the previous one
        // belonged to the destroyed instance.
        if (forgotPassThread != null)
        {
        	forgotPassThread.invokeListenerFinished(forgotPassInvokeListener);
        	if (forgotPassThread.isAlive())
        		showProgressDialog ();
        }
        // Information about the application.
        hRefresh.sendEmptyMessage(showinfoscreen);
    }

    /**
     * Whatever is returned here is what getLastNonConfigurationInstance yields in the next
     * onCreate, including null when no request was ever started.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return forgotPassThread;
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
	
	@Override
	protected void onStart() 
	{  
	    super.onStart();
	    // The Flurry session covers only the time the screen is started, ending in onStop.
	    FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}
  
	@Override
	protected void onStop() 
	{  
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    populateMenu(menu);
	    return (super.onCreateOptionsMenu(menu));
	}	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Ids 0 to 2 are handled here; any other id falls through to the default handling.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}	
		
	/**
	 * The item ids match those assigned in populateMenu: 0 home, 1 contact support, 2 info.
	 */
	public boolean applyMenuChoice(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	    	case 0:
	    		FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_FORGOT_PASSWORD_SCREEN");
				showHomeScreen ();
				return (true);
				
	    	case 1:
	    		FlurryAgent.onEvent("CCS_FROM_FORGOT_PASSWORD_SCREEN");
	    		Intent intent = new Intent();
	    		intent.setClass(ForgotPasswordScreen.this, ContactSupportMockActivity.class);
				startActivity(intent);
				return (true);
				
	    	case 2:
	    		FlurryAgent.onEvent("INFO_FROM_FORGOT_PASSWORD_SCREEN");
	    		showInfo ();
		        return (true);
		}
		return (false);
	}
	
    private void setText ()
    {
    	TextView userNameLabel = (TextView)findViewById(R.id.UserNameLabel);
    	TextView emailLabel = (TextView)findViewById(R.id.EmailLabel);
    	
    	EditText usernameEdit = (EditText)findViewById(R.id.UserName);
    	// Typeface index 1 is applied to both input fields and both labels so the form uses one
    	// font.
    	usernameEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
    	
    	EditText emailEdit = (EditText)findViewById(R.id.Email);
    	emailEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
    	
    	userNameLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
    	emailLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
    	
    	userNameLabel.setText(getResources().getString(R.string.userNameText));
    	emailLabel.setText(getResources().getString(R.string.emailText));
    }
    
    /**
     * CLEAR_TOP brings an existing HomeScreen forward and closes the activities above it, this
     * screen included; failures are only printed.
     */
    private void showHomeScreen ()
    {
    	try
    	{
	    	Intent intent = new Intent();
			intent.setClass(ForgotPasswordScreen.this, HomeScreen.class);
			intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
	}
    
    private void populateMenu (Menu menu)
    {
    	MenuItem mi;
		menu.setQwertyMode(true);

		// With no stored user info, no items are added, so the options menu has nothing to offer.
		if (UserInfoDal.getUserInfo () != null)
		{
			mi = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
			mi.setAlphabeticShortcut('h');
			mi.setIcon(getResources().getDrawable(R.drawable.menu_home));
            
			mi = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
			mi.setAlphabeticShortcut('c');
			mi.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
			
			mi = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
			mi.setAlphabeticShortcut('i');
			mi.setIcon(getResources().getDrawable(R.drawable.menu_info));
		}
    }
    
    private void showInfo ()
    {
    	// No popup is shown once the activity is finishing.
    	if (!isFinishing())
    	{
			String message = getResources().getString(R.string.info_forgot_password_screen);
			InfoPopupManager infoDlg = new InfoPopupManager();
			infoDlg.popupInit(ForgotPasswordScreen.this, 1, message);
			infoDlg.popupShow();
    	}
    }
    
    private void setAllListeners ()
    {
		ImageButton oButton = (ImageButton)findViewById(R.id.OkButton);
		ImageButton cButton = (ImageButton)findViewById(R.id.CancelButton);
		ImageButton menuContext = (ImageButton)findViewById(R.id.contextButton);
		
		oButton.setOnClickListener (saveListener);
		cButton.setOnClickListener (cancelListener);
		menuContext.setOnClickListener(contextMenuListener);
    }
    
    @Override
    public Dialog onCreateDialog(int id) 
    {
    	// An id outside the four known ones leaves dialog null.
    	Dialog dialog = null;
    	
    	switch (id)
		{
    		case DIALOG_MANDATORY_DATA_PROBLEM_ID:
    			dialog = getMandatoryDataDialog();
    			break;
    			
    		case DIALOG_FORGOTPASS_PROBLEM:
    			// The text is read when the dialog is built; since showDialog reuses built
    			// dialogs, showPassProblemDialog removes the cached one first.
    			dialog = getDialog(customMessage, "Ok");
    			break;
    		case DIALOG_FORGOTPASS_SUCCESS:
    			dialog = getDialogInfo(getResources().getString(R.string.messagePasswordSent));
    			break;
    		case DIALOG_FORGOTPASS_INFO:
    			dialog = getDialog(getResources().getString(R.string.messageForgotPassInfo), "Ok");
    			break;

		}
    	
    	return (dialog);
    }
    
    /**
     * Only the left button is visible, labelled with the cancel text, and it just closes the
     * dialog.
     */
    private Dialog getMandatoryDataDialog ()
	{
		final Dialog dialog = new Dialog (ForgotPasswordScreen.this, R.style.full_screen_dialog);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);  
		dialog.setContentView(R.layout.custom_alert_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView header = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText (getResources().getString(R.string.errorMandatoryData));
		header.setText("");
		
		Button ok_button = (Button) dialog.findViewById(R.id.left_button);
		Button cancel_button = (Button) dialog.findViewById(R.id.right_button);
		ok_button.setText(getResources().getString(R.string.cancelButton));
		cancel_button.setVisibility(View.GONE);
		
		ok_button.setOnClickListener(new android.view.View.OnClickListener() 
		{					
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});

		return dialog;
	}
    
    /**
     * Used for both the problem and the info dialog, with the left button hidden; the click always
     * removes the problem id, whichever dialog this is, so the next failure builds afresh.
     */
    private Dialog getDialog (String userMessage, String customButtonText)
	{
    	final Dialog dialog = new Dialog (ForgotPasswordScreen.this, R.style.full_screen_dialog);
    	dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);  
    	dialog.setContentView(R.layout.custom_alert_dialog);

    	TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView header = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	text.setText(userMessage);
		header.setText("");
				
		Button ok_button = (Button) dialog.findViewById(R.id.left_button);
		Button cancel_button = (Button) dialog.findViewById(R.id.right_button);
		ok_button.setVisibility(View.GONE);
		cancel_button.setText(customButtonText);
						
		cancel_button.setOnClickListener(new android.view.View.OnClickListener() 
		{					
			public void onClick(View v) 
			{
				dialog.cancel();
				ForgotPasswordScreen.this.removeDialog(DIALOG_FORGOTPASS_PROBLEM);
			}
		});
				
    	return dialog;
	}
    
    /**
     * Success dialog: its single button closes the dialog and then finishes the screen, returning
     * to the previous activity.
     */
    private Dialog getDialogInfo (String userMessage)
	{
    	final Dialog dialog = new Dialog (ForgotPasswordScreen.this, R.style.full_screen_dialog);
    	dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);  
    	dialog.setContentView(R.layout.custom_alert_dialog); 		
    	
    	TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView header = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	text.setText(userMessage);
    	header.setText("");
    				
    	Button ok_button = (Button) dialog.findViewById(R.id.left_button);
    	Button cancel_button = (Button) dialog.findViewById(R.id.right_button);
    	ok_button.setVisibility(View.GONE);
    	cancel_button.setText(getResources().getString(R.string.okButton));
    						
    	cancel_button.setOnClickListener(new android.view.View.OnClickListener() 
    	{					
    		public void onClick(View v) 
    		{
    			dialog.cancel();
    			finish();
    		}
    	});
    				
    	return dialog;
	}
    
    private void showMandatoryDataDialog ()
	{
    	showDialog(DIALOG_MANDATORY_DATA_PROBLEM_ID);
	}
    
    private void showPassProblemDialog ()
	{
    	// Removing first forces a rebuild with the current customMessage; for example, a first
    	// failure "A" then a second "B" would otherwise show "A" again.
    	removeDialog(DIALOG_FORGOTPASS_PROBLEM);
    	showDialog(DIALOG_FORGOTPASS_PROBLEM);
	}
    
    private void showPassSuccessDialog ()
	{
    	showDialog(DIALOG_FORGOTPASS_SUCCESS);
	}
    
    private void showInfoDialog ()
	{
    	showDialog(DIALOG_FORGOTPASS_INFO);
	}
    
    private void showProgressDialog ()
	{
		// The four-argument show makes an indeterminate dialog the user cannot cancel;
		// hideProgressDialog must close it.
		progressDialog = ProgressDialog.show(ForgotPasswordScreen.this, "", getResources().getString(R.string.messageForgotPassInProcess), true);
	}
    
    private void hideProgressDialog ()
	{
		// cancel is followed by dismiss; if dismiss throws, the error goes to Flurry as a
		// PopupCrash event instead of propagating.
		if (progressDialog != null)
		{
			progressDialog.cancel();
            try
            {
            	progressDialog.dismiss();
            }
            catch (Exception e)
            {
                HashMap<String, String> flurryParams = new HashMap<String, String>();
    			flurryParams.put("Name", "PopupCrash");
    			flurryParams.put("id", "20");
    			flurryParams.put("Error", e.getLocalizedMessage());
    			FlurryAgent.onEvent("CRASH_BACK_TRACE", flurryParams);
            }
		}
    	// Cleared in every case, so a second call does nothing.
    	progressDialog = null;
	}

    /**
     * OK button: validation and the request happen in doForgotPass.
     */
    View.OnClickListener saveListener = new View.OnClickListener() 
    {
		public void onClick(View arg0) 
		{
			FlurryAgent.onEvent("REQUEST_FORGOTTEN_PASSWORD");
				
			ForgotPasswordScreen.this.doForgotPass();
		}
    };
	 
    /**
     * Cancel hides the soft keyboard before finishing so it does not stay open over the previous
     * screen.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() 
	{
	 public void onClick(View arg0) 
	 {
		 hideKeyboard ();
		 FlurryAgent.onEvent("BACK_TO_LOGIN_SCREEN");
		 finish ();
	 }
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_FORGOT_PASSWORD_SCREEN");
			ForgotPasswordScreen.this.openOptionsMenu();
		}
	};
	
	/**
	 * Created with the activity on the main thread, so its dialogs are shown on the UI thread;
	 * codes other than the three constants are ignored.
	 */
	Handler hRefresh = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	    	switch (msg.what)
	    	{
	    		case showinfoscreen:
	    			showInfoDialog ();
	    			break;
	    		case showpasssuccessscreen:
	    			showPassSuccessDialog ();
	    			break;
	    		case showpassproblemscreen:
	    			showPassProblemDialog ();
	    			break;

	    	}
	    }
	};
	
	private void doForgotPass ()
	{
		TextView userNameEdit = (TextView) findViewById(R.id.UserName);
		TextView emailEdit = (TextView) findViewById(R.id.Email);
		// Both values are trimmed, so a field holding only spaces counts as empty.
		String Email = emailEdit.getText().toString().trim();
		String userName =  userNameEdit.getText().toString().trim();
		
		// At least one value should be not empty
		if (userName.equalsIgnoreCase("") && Email.equalsIgnoreCase(""))
			showMandatoryDataDialog ();
		else
		{
			// The progress dialog opens before the thread starts, so it is up before any result
			// can arrive.
			showProgressDialog ();
			
			forgotPassThread = new ForgotPasswordThread (Email, userName);
			// The listener is attached before start so a fast result is not lost.
			forgotPassThread.invokeListenerFinished(forgotPassInvokeListener);
			forgotPassThread.start();
		}
	}
	
	private void hideKeyboard ()
	{
		try 
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus returns null and the call throws; the
			// exception is only logged.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} 
		catch (Exception e) 
		{
			Logger.log("ForgotPassword.hideKeyboard() error: " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Both outcomes close the progress dialog and then post a code for hRefresh; onCancel does
	 * nothing.
	 */
	InvokeListener forgotPassInvokeListener = new InvokeListener ()
	{
		@Override
		public void onCallSuccess(long callId, Object result) 
		{
			hideProgressDialog ();
			// pass GOOD
			hRefresh.sendEmptyMessage(showpasssuccessscreen);
		}

		@Override
		public void onCallNotSuccess(long callId, String message) 
		{
			hideProgressDialog ();
			// pass BAD
			customMessage = message;
			hRefresh.sendEmptyMessage(showpassproblemscreen);				
		}

		@Override
		public void onCancel() {
		}
	};
}
