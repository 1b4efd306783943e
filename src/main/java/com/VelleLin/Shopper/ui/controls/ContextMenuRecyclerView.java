package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * A RecyclerView whose context menu tells which row it was opened for, as a ListView's
 * AdapterContextMenuInfo does. A row opens it with showContextMenu().
 */
public class ContextMenuRecyclerView extends RecyclerView
{
	private RecyclerViewContextMenuInfo contextMenuInfo;

	public ContextMenuRecyclerView(Context context)
	{
		super(context);
	}

	public ContextMenuRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo()
	{
		return contextMenuInfo;
	}

	@Override
	public boolean showContextMenuForChild(View originalView)
	{
		int position = getChildAdapterPosition(originalView);
		if (position == NO_POSITION)
		{
			return false;
		}
		contextMenuInfo = new RecyclerViewContextMenuInfo(position);
		return super.showContextMenuForChild(originalView);
	}

	/**
	 * The adapter position of the row the menu was opened for.
	 */
	public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo
	{
		public final int position;

		public RecyclerViewContextMenuInfo(int position)
		{
			this.position = position;
		}
	}
}
