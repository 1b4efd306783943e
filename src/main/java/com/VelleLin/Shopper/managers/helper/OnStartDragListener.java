package com.VelleLin.Shopper.managers.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder ask for a drag to begin.
 */
public interface OnStartDragListener {

	/**
	 * Allows a viewHolder to notify the adapter that a drag should be started.
	 * @param viewHolder the viewHolder that request to start dragging.
	 */
	void onStartDrag(final RecyclerView.ViewHolder viewHolder);

}
