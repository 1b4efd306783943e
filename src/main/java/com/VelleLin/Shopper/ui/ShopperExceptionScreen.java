/*
 * Shows a crash report screen whose OK button emails the support body, plus the file log when
 * logging to file is on, plus the crash text from the CrashString extra, then closes. Cancel just
 * closes, and errors during setup or sending are only logged.
 */
package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.ContactSupportManager;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.LogToFile;
import com.ValsaRel.common.commonUtils.Logger;

public class ShopperExceptionScreen extends DontSleepManagerActivity {

	/**
	 * Crash text from the launching intent; it stays empty if reading the extra fails.
	 */
	String exception = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shopper_exception_screen);
			// getExtras() is null without extras; the exception is caught below, attachListeners
			// is skipped and both buttons do nothing.
			exception = this.getIntent().getExtras().getString("CrashString");
			attachListeners();
		} catch (Exception e) {
			Logger.log("ShopperExceptionScreen.onCreate() Exception" + e.getMessage(),1);
		}
	}

	private void attachListeners() {

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button okButton = (Button) findViewById(R.id.okButton);

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendEmail();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancel();
			}

		});

	}

	private void sendEmail() {

		try {

			ContactSupportManager css = new ContactSupportManager(this, true);
			String bodyOfTheEMail = css.getEmailBody(false);

			if (LogToFile.getInstance().isOn()) {
				String log = LogToFile.getInstance().readLogFile();
				if (log != null && log.length() > 0) {
					// Sections are separated by \n\r in this order: support body, log, then crash
					// text.
					bodyOfTheEMail += "\n\r" + log;
				}
			}

			bodyOfTheEMail += "\n\r\n\r" + exception;

			Logger.log(bodyOfTheEMail, 1);
			

			css.emailClient(bodyOfTheEMail, true);

			
			// Reached only if building and handing off the email did not throw; on failure the
			// screen stays open.
			this.finish();

		} catch (Exception e) {
			Logger.log("ShopperExceptionScreen.sendEmail() Exception" + e.getMessage(),1);
		}

	}

	private void cancel() {
		this.finish();
	}

}
