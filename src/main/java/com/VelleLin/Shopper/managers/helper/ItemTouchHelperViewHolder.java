/*
 * Callbacks a row view gets when it is selected or released.
 */
package com.VelleLin.Shopper.managers.helper;

public interface ItemTouchHelperViewHolder {
	void onItemSelected();

	void onItemClear();
}
