/*
 * Contract for an adapter that receives item move, dismiss and move-finished events.
 */
package com.VelleLin.Shopper.managers.helper;

public interface ItemTouchHelperAdapter {
	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);

	void onItemMoveFinished();
}
