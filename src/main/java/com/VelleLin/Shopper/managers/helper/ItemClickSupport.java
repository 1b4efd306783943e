package com.VelleLin.Shopper.managers.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives a RecyclerView item click and long click listeners, as a ListView has. Each child view
 * gets the listeners when it is attached, and reports its adapter position.
 */
public class ItemClickSupport
{
	public interface OnItemClickListener
	{
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}

	public interface OnItemLongClickListener
	{
		boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
	}

	private final RecyclerView recyclerView;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	private final View.OnClickListener childClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = recyclerView.getChildAdapterPosition(v);
			if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
			{
				onItemClickListener.onItemClicked(recyclerView, position, v);
			}
		}
	};

	private final View.OnLongClickListener childLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			int position = recyclerView.getChildAdapterPosition(v);
			if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION)
			{
				return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
			}
			return false;
		}
	};

	private ItemClickSupport(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
		{
			@Override
			public void onChildViewAttachedToWindow(View view)
			{
				view.setOnClickListener(childClickListener);
				view.setOnLongClickListener(childLongClickListener);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view)
			{
			}
		});
	}

	/**
	 * Hooks a new instance to the given view. Calling it twice on one view adds a second one,
	 * and the last listeners set win.
	 */
	public static ItemClickSupport addTo(RecyclerView view)
	{
		return new ItemClickSupport(view);
	}

	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
		return this;
	}

	public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		onItemLongClickListener = listener;
		return this;
	}
}
