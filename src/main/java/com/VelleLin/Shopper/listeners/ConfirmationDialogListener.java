/*
 * Two callbacks, one for the cancel choice and one for the confirm choice.
 */
package com.VelleLin.Shopper.listeners;

public abstract class ConfirmationDialogListener {
	public abstract void onCancelPressed();
	public abstract void onConfirmPressed();
}
