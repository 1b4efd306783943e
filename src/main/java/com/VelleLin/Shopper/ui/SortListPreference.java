/*
 * A ListPreference whose dialog can be opened from code with show(), and which tells an optional
 * listener when the dialog closes without a positive result.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SortListPreference extends ListPreference {
    /*package*/ interface OnDialogCanceledListener {
		public void dialogCanceled();
	}

	protected OnDialogCanceledListener onDialogCanceledListener;

    public SortListPreference(final Context context) {
        super(context);
    }

    public SortListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // Opens the preference dialog with no saved state to restore.
        showDialog(null);
    }

    @Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only a close with positiveResult false notifies; with no listener set, nothing happens.
		if(!positiveResult) {
			if(onDialogCanceledListener != null) {
				onDialogCanceledListener.dialogCanceled();
			}
		}
	}

	public OnDialogCanceledListener getOnDialogCanceledListener() {
		return onDialogCanceledListener;
	}

	public void setOnDialogCanceledListener(final OnDialogCanceledListener onDialogCanceledListener) {
		this.onDialogCanceledListener = onDialogCanceledListener;
	}

}
