/*
 * Drives drag-to-reorder for the catalog list, and only in edit mode: a long press starts a drag
 * once setIsInEditMode(true) has been called, rows move only up or down, and swiping is off.
 * Dummy-aisle rows can neither be dragged nor dropped on. Each accepted move goes to the adapter's
 * onItemMove, and onItemMoveFinished runs when the gesture ends.
 */
package com.VelleLin.Shopper.managers.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.VelleLin.Shopper.ui.CatalogScreen;
import com.ValsaRel.common.beans.ProductCatalogItem;

public class CatalogEditItemTouchHelperCallback extends ItemTouchHelper.Callback {
	public static final float ALPHA_FULL = 1.0f;

	private final CatalogScreen.RecycleViewAdapter mAdapter;
	/**
	 * Starts false, so long-press dragging stays off until setIsInEditMode turns it on.
	 */
	private boolean isInEditMode = false;

	public CatalogEditItemTouchHelperCallback(CatalogScreen.RecycleViewAdapter catalogRecycleAdapter) {
		mAdapter = catalogRecycleAdapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return isInEditMode;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		boolean dummyAisle = ((ProductCatalogItem) mAdapter.getItem(viewHolder.getAdapterPosition())).isDummyAisle();
		// Zero drag flags make a dummy aisle immovable, while every other row may move up or down.
		final int dragFlags = dummyAisle ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = 0;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
		int targetAdapterPosition = target.getAdapterPosition();
		ProductCatalogItem item = (ProductCatalogItem) mAdapter.getItem(targetAdapterPosition);
		//can't drop over dummy aisle
		if (item.isDummyAisle()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Rows of different view types never swap, and returning false leaves both where they are.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}

		// Notify the adapter of the move
		mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
	}

	public void setIsInEditMode(boolean isEditMode){
		this.isInEditMode = isEditMode;
	}

	@Override
	public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize,
											int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
		// Ignores the overshoot size and the elapsed time, so auto-scroll runs at a fixed 10
		// pixels per step; for example, -37 gives -10, 250 gives 10 and 0 gives 0.
		int target = (int)Math.signum(viewSizeOutOfBounds) * 10;
		return target;
	}

	@Override
	public void clearView(RecyclerView recycler, RecyclerView.ViewHolder viewHolder){
		super.clearView(recycler, viewHolder);
		// Runs after the framework resets the released row, so the adapter can act once on the
		// finished reorder.
		mAdapter.onItemMoveFinished();
	}

}
