/*
 * Acts as a pass-through step in the contact-support flow. It reads whether a log should be
 * attached, asks PermissionRequestMockActivity for READ_PHONE_STATE, and waits for that result. On
 * success it builds the support email body through ContactSupportManager, may append the LogToFile
 * text, hands the body to the email client, and finishes with RESULT_OK. A denial, a back press or
 * an unexpected request code finishes with RESULT_CANCELED. Each outcome is also broadcast as
 * ON_CS_CONTACTED or ON_CS_NOT_CONTACTED, so it is visible outside the caller's onActivityResult.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.ContactSupportManager;
import com.ValsaRel.common.commonUtils.LogToFile;

//This is a mock activity so we
//can request READ_PHONE_STATE
public class ContactSupportMockActivity extends Activity {

    /**
     * Request code that tags the permission request; onActivityResult sends only this code down
     * the email path.
     */
    private static final int CONTACT_SUPPORT_CODE = 79801;

    public static final String ON_CS_CONTACTED = "com.VelleLin.Shopper.ui.ON_CS_CONTACTED";
    public static final String ON_CS_NOT_CONTACTED = "com.VelleLin.Shopper.ui.ON_CS_NOT_CONTACTED";
    public static final String INCLUDE_LOG_FILE = "include_log_file";

    /**
     * Stays false unless the launching intent carries INCLUDE_LOG_FILE set to true; it is read
     * later in onActivityResult, after the permission screen returns.
     */
    private boolean includeLog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_support_mock_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(INCLUDE_LOG_FILE)) {
                includeLog = bundle.getBoolean(INCLUDE_LOG_FILE);
            } else {
                includeLog = false;
            }
        }

        // The permission request starts when the activity is first created (not on recreation),
        // and its outcome comes back in onActivityResult under CONTACT_SUPPORT_CODE.
        Intent i = new Intent();
        i.setClass(this, PermissionRequestMockActivity.class);
        Bundle bundl = new Bundle();
        // The permission name travels to the permission screen as a string extra under the key
        // permission_to_request.
        bundl.putString("permission_to_request", android.Manifest.permission.READ_PHONE_STATE);
        i.putExtras(bundl);
        if (savedInstanceState == null) {
            startActivityForResult(i, CONTACT_SUPPORT_CODE);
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
        // Replaces the default back handling without calling super, so leaving this screen by back
        // reports a cancelled result and the negative broadcast, and sendNegativeResponse does the
        // finish.
        sendNegativeResponse();
    }

    /**
     * The result intent carries an empty bundle, so callers learn the outcome only from the result
     * code or the broadcast.
     */
    private void sendPositiveResponse() {
        Bundle bundle = new Bundle();
        Intent myIntent = new Intent();
        myIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, myIntent);
        finish();
        sendBroadcast(new Intent(ON_CS_CONTACTED));
    }

    private void sendNegativeResponse() {
        Bundle bundle = new Bundle();
        Intent myIntent = new Intent();
        myIntent.putExtras(bundle);
        setResult(Activity.RESULT_CANCELED, myIntent);
        finish();
        sendBroadcast(new Intent(ON_CS_NOT_CONTACTED));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTACT_SUPPORT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ContactSupportManager manager = new ContactSupportManager(this);
                    String emailBody = manager.getEmailBody(false);
                    //Append log file to body if requested
                    if (includeLog && LogToFile.getInstance().isOn()) {
                        String logBody = LogToFile.getInstance().readLogFile();
                        if (logBody != null && logBody.length() > 0) {
                            // A separator goes between the generated body and the log text; a null
                            // or empty log adds nothing to the body.
                            emailBody += "\n\r" + logBody;
                        }
                    }
                    manager.emailClient(emailBody, true);
                    sendPositiveResponse();
                } else {
                    sendNegativeResponse();
                }
                break;
            // Any other request code is handled like a denial.
            default:
                sendNegativeResponse();
                break;
        }
    }
}
