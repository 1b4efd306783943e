/*
 * Turns a permission name passed in the Intent extras into a single granted or denied answer for
 * whoever started this activity. PermissionHelper performs the check or request. The answer can
 * arrive through the helper's listener, onRequestPermissionsResult or onActivityResult, and each
 * path ends in sendPositiveResponse or sendNegativeResponse. Both set the activity result, finish,
 * and broadcast a matching action. A missing or blank name, or a back press, is reported as a
 * denial.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PermissionHelperListener;
import com.VelleLin.Shopper.utils.PermissionHelper;

public class PermissionRequestMockActivity extends Activity {

	
	/**
	 * Both actions are broadcast after the result is set, so components other than the caller can
	 * also learn the outcome.
	 */
	public static final String ON_PERMISSION_GRANTED = "com.VelleLin.Shopper.ui.ON_PERMISSION_GRANTED";
	public static final String ON_PERMISSION_DENIED = "com.VelleLin.Shopper.ui.ON_PERMISSION_DENIED";
	
	/**
	 * Passed to PermissionHelper and matched in both the listener and onRequestPermissionsResult;
	 * answers carrying any other code are ignored.
	 */
	private static final int PERMISSION_REQUEST_CODE = 78301;
	
	public static final String PERMISSION_TO_REQUEST = "permission_to_request";
	
	private String permissionToRequestString = null;
	
	private PermissionHelperListener permissionHelperListener = new PermissionHelperListener() {
		
		@Override
		public void permissionGranted(String permission, int grantType) {
			if(grantType == PERMISSION_REQUEST_CODE){
				sendPositiveResponse();
			}
		}
		
		@Override
		public void permissionDenied(String permission, int grantType) {
			if(grantType == PERMISSION_REQUEST_CODE){
				sendNegativeResponse();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_request_mock_activity);
		
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			if (bundle.containsKey(PERMISSION_TO_REQUEST)) {
				permissionToRequestString = bundle.getString(PERMISSION_TO_REQUEST);
			}
		}
		
		
		// A missing extra, null, or whitespace-only name is denied without asking; for example "
		// " trims to length 0.
		if(null == permissionToRequestString || permissionToRequestString.trim().length() == 0){
			sendNegativeResponse();
		}
		else{
			// request for permission!
			
			PermissionHelper permissionHelper = new PermissionHelper(this, permissionHelperListener);
			permissionHelper.checkForPermission(permissionToRequestString, PERMISSION_REQUEST_CODE);
			
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {	
		sendNegativeResponse();
	}
	
	
	private void sendPositiveResponse(){
		Bundle b = new Bundle();

	    Intent returnIntent = new Intent();
	    returnIntent.putExtras(b);
	    setResult(Activity.RESULT_OK, returnIntent);
	    finish();
	    // finish() only schedules teardown, so the broadcast below still runs and goes out after
	    // the result is set.
	    Intent broadcastIntent = new Intent(ON_PERMISSION_GRANTED);
	    this.sendBroadcast(broadcastIntent);
	}
	
	
	private void sendNegativeResponse(){
		Bundle b = new Bundle();

	    Intent returnIntent = new Intent();
	    returnIntent.putExtras(b);
	    setResult(Activity.RESULT_CANCELED, returnIntent);
	    finish();
	    Intent broadcastIntent = new Intent(ON_PERMISSION_DENIED);
	    this.sendBroadcast(broadcastIntent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current grant state is re-read whatever the request or result code, so any returned
		// activity ends this screen with the actual permission status.
		int permissionCheck = ContextCompat.checkSelfPermission(this, permissionToRequestString);
		
		if(permissionCheck != PackageManager.PERMISSION_GRANTED){
			sendNegativeResponse();
		}
		else{
			sendPositiveResponse();
		}
			
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// An empty grantResults array, as from an interrupted request, counts as a denial;
			// only the first entry is examined.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendPositiveResponse();
			} else {
				sendNegativeResponse();
			}
			
		}
	}
}
