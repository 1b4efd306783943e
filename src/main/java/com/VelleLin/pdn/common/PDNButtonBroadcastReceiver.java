/*
 * Turns three broadcast actions into a ButtonType and passes it to the PDNCameraListener given at
 * construction. Any other action, a null intent or action, or a missing listener is ignored. The
 * action strings are public so that senders and the registration filter can use the same values.
 */
package com.VelleLin.pdn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.VelleLin.pdn.beans.enums.ButtonType;
import com.VelleLin.pdn.listeners.PDNCameraListener;

public class PDNButtonBroadcastReceiver extends BroadcastReceiver {
	
	public static final String MIDDLE_CAMERA_BUTTON_PRESSED_DEFAULT = "com.VelleLin.pdn.common.MIDDLE_CAMERA_BUTTON_PRESSED_DEFAULT";
	public static final String RIGHT_CAMERA_BUTTON_PRESSED_DEFAULT = "com.VelleLin.pdn.common.RIGHT_CAMERA_BUTTON_PRESSED_DEFAULT";
	public static final String MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT = "com.VelleLin.pdn.common.MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT";
	
	private PDNCameraListener listener = null;
	
	public PDNButtonBroadcastReceiver(PDNCameraListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Exact string match on the action; anything unmatched leaves buttonType null and nothing
		// is called.
		if (intent != null && intent.getAction() != null && listener != null) {
			String action = intent.getAction();
			ButtonType buttonType = null;
			if (action.equals(MIDDLE_CAMERA_BUTTON_PRESSED_DEFAULT)) {
				buttonType = ButtonType.MIDDLE_CAMERA_BUTTON;
			} else if (action.equals(RIGHT_CAMERA_BUTTON_PRESSED_DEFAULT)) {
				buttonType = ButtonType.RIGHT_CAMERA_BUTTON;
			} else if (action.equals(MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT)) {
				buttonType = ButtonType.MIDDLE_TITLE_BUTTON;
			}
			if (buttonType != null) {
				listener.onButtonClicked(buttonType);
			}
		}
	}

}
