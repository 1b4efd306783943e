/*
 * Shows the sync state of one shopping list in a dialog: pending transactions or no network, plus
 * when the list was last synchronized and last changed. onCreate sets the layout before wiring
 * buttons and filling labels, because both look up views in it. Refresh synchronizes, closes the
 * dialog, and asks the items screen, if one exists, to reload; cancel only closes.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.synchronization.Synchronize;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class RefreshDialog show the dialog with last update info.
 */
public class RefreshDialog extends Dialog {

	/** The current list. */
	protected ListObj currentList;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new refresh dialog.
	 * 
	 * @param context
	 *            the context
	 * @param currentList
	 *            the current list
	 */
	public RefreshDialog(Context context, ListObj currentList) {
		super(context);

		this.currentList = currentList;
		// The constructor's context is kept for the network check in showTransactionInfo.
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_dialog);
		this.setTitle("Refresh List");

		// Must follow setContentView, since findViewById returns views only once the layout is
		// set.
		registerListeners();
		refreshData();
	}

	/**
	 * Register listeners.
	 */
	private void registerListeners() {
		Button cnclBtn = (Button) findViewById(R.id.cancelBtn);
		cnclBtn.setOnClickListener(cancelClickListener);

		Button refreshBtn = (Button) findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(refreshClickListener);
	}

	/**
	 * Refresh data.
	 */
	private void refreshData() {
		showTransactionInfo();
		showLastUpdatedDate();
		showLastChangedDate();
	}

	/** The refresh click listener. */
	protected View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The if guards only synchronizeUpdatedLists; synchronizeList runs for whatever
			// currentList holds.
			if (currentList != null)
				Synchronize.synchronizeUpdatedLists();
			Synchronize.synchronizeList(currentList, true);
			RefreshDialog.this.cancel();
			// The items screen is refreshed only if a ListItemsScreen instance exists.
			if (ListItemsScreen.getInstance() != null) {
				ListItemsScreen.getInstance().startItemsRefresh();
			}
		}
	};

	/** The cancel click listener. */
	protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			RefreshDialog.this.cancel();
		}
	};

	/**
	 * Show transaction info.
	 */
	protected void showTransactionInfo() {
		TextView tvLabel = (TextView) findViewById(R.id.transactionsLabel);
		ImageView ivIndicator = (ImageView) findViewById(R.id.transactionIndicatorImg);
		TextView tvCount = (TextView) findViewById(R.id.transactionCount);

		// With network: a count of 0 shows the updated icon, a positive count shows not_updated
		// plus the number, and a negative count leaves the views as they are.
		if (ShopperUtilities.isNetworkAvailable(context)) {
			// get transactions count
			int count = TransactionUpdate2.getItemTransactionCount();
			if (count == 0) {
				tvLabel.setText(
						getContext().getResources().getText(R.string.noTransactionsToSend)
				);
				ivIndicator.setImageResource(R.drawable.updated);
			} else if (count > 0) {
				tvLabel.setText(
						getContext().getResources().getText(R.string.transactionsLeftToSend)
				);
				ivIndicator.setImageResource(R.drawable.not_updated);
				tvCount.setText(Integer.toString(count));
			}
		} else {
			tvLabel.setText(
					getContext().getResources().getText(R.string.noNetwork)
			);
			// Converts 10dp to pixels, rounded to nearest: at density 1.5, 10*1.5+0.5 = 15.5, cast
			// to 15.
			int px = (int)(10 * getContext().getResources().getDisplayMetrics().density + 0.5f);
			
			// Copies the current params so only the top margin changes.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ivIndicator.getLayoutParams());
			params.setMargins(0, px, 0, 0);
			ivIndicator.setLayoutParams(params);
			
			ivIndicator.setImageResource(R.drawable.no_network);
		}
	}

	/**
	 * Show last changed date.
	 */
	private void showLastChangedDate() {
		// The modification time is multiplied by 1000, so it is in seconds; the sync date below is
		// passed unscaled as milliseconds.
		showDate(currentList.getLastModified() * 1000L, (TextView) findViewById(R.id.lastChangedDate));
	}

	/**
	 * Show last updated date.
	 */
	protected void showLastUpdatedDate() {
		showDate(currentList.getLastSyncDate(), (TextView) findViewById(R.id.lastUpdateDate));
	}

	/**
	 * Show the date.
	 * 
	 * @param timestampMS the timestamp ms
	 * @param label the label
	 */
	protected void showDate(long timestampMS, TextView label) {
		// Zero or negative timestamps mean never, and show that text instead of a date.
		if (timestampMS <= 0) {
			String text = getContext().getResources().getText(R.string.lastChangedTextNever).toString();
			label.setText(text);
		} else {
			Date date = new Date(timestampMS);

			SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
			Date currDate = new Date();

			long diffMS = currDate.getTime() - date.getTime();
			// divide before narrowing so spans over ~24 days don't overflow
			int days = (int) (diffMS / 1000 / 3600 / 24);

			switch (days) {
			case 0:  // today
				label.setText(String.format(getContext().getResources().getText(
						R.string.lastChangedTextTodayRfrshDlg).toString(), df.format(date))
				);
				break;
			case 1: // yesterday
				label.setText(String.format(getContext().getResources().getText(
						R.string.lastChangedTextYesterdayRfrshDlg).toString(), df.format(date))
				);
				break;
			// Beyond the formatted date, this format also receives the day count.
			default: // 2 and more days ago
				label.setText(String.format(getContext().getResources().getText(
					R.string.lastChangedTextRfrshDlg).toString(), df.format(date), days)
				);
			}
		}
	}
}
