/*
 * A dialog that shows the lists' sync status (network availability, count of pending item
 * transactions, time of the last successful sync) and offers Cancel and Refresh buttons. onCreate
 * loads the layout, attaches the button listeners and then fills the status views once through
 * refreshData. The static timer flag is shared by every instance and switches the display to a
 * busy state with the Refresh button hidden. Refresh starts synchronization of all lists, closes
 * the dialog and asks whichever screen instance exists to begin its own refresh.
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

import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.synchronization.Synchronize;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshDialogLists extends Dialog {
    /**
     * Static, so a value set through one dialog carries over to every later one; it is read only
     * while the views are filled in onCreate, so it must be set before the dialog is first shown.
     */
    private static boolean isTimer;
    private Context context;

    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    protected View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Synchronization is started before the dialog closes; the screen refresh below runs
            // after both.
            Synchronize.synchronizeAllLists(false);
            cancel();

            // ListScreen takes priority; SavedRecipesScreen is used only when no ListScreen
            // instance exists, and if neither exists only the synchronization runs.
            if (ListScreen.getInstance() == null) {
                if (SavedRecipesScreen.getInstance() != null) {
                    SavedRecipesScreen.getInstance().startRecipesRefresh();
                }
            } else {
                ListScreen.getInstance().startListsRefresh();
            }

        }
    };

    public RefreshDialogLists(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before registerListeners and refreshData, which look up views in this layout
        // by id.
        setContentView(R.layout.refresh_dialog);
        setTitle("Refresh Lists");

        registerListeners();
        refreshData();
    }

    public void setTimerFlag(boolean inTimer) {
        isTimer = inTimer;
    }

    public boolean getTimerFlag() {
        return isTimer;
    }

    private void registerListeners() {
        Button cancelButton = (Button) this.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(cancelClickListener);
        Button refreshButton = (Button) this.findViewById(R.id.refreshBtn);
        refreshButton.setOnClickListener(refreshClickListener);
    }

    private void refreshData() {
        showTransactionInfo();
        showLastUpdatedDate();
        showLastChangedDate();
    }

    protected void showTransactionInfo() {

        int density;

        TextView chgTextTV = (TextView) findViewById(R.id.lastChangedLabel);
        // The last-changed label and date are hidden in every state, so only the last-update pair
        // is ever visible.
        chgTextTV.setVisibility(View.GONE);
        TextView changeDateTV = (TextView) findViewById(R.id.lastChangedDate);
        changeDateTV.setVisibility(View.GONE);

        Button refreshBtn = (Button) this.findViewById(R.id.refreshBtn);
        TextView refreshListsTV = (TextView) this
                .findViewById(R.id.refreshListLabel);
        TextView updateTextTV = (TextView) findViewById(R.id.lastUpdateLabel);
        TextView updateDateTV = (TextView) findViewById(R.id.lastUpdateDate);
        TextView transactionsTextTV = (TextView) findViewById(R.id.transactionsLabel);
        ImageView indicatorImg = (ImageView) findViewById(R.id.transactionIndicatorImg);
        TextView txCountTV = (TextView) findViewById(R.id.transactionCount);

        // Three display states: offline, online and idle, or online and busy (pending transactions
        // or timer flag set).
        if (ShopperUtilities.isNetworkAvailable(this.context)) {
            int transactionCount = TransactionUpdate2.getItemTransactionCount();
            // Idle state: nothing to send and no timer, so the last sync date and Refresh button
            // are shown.
            if (transactionCount == 0 && !isTimer) {
                updateTextTV.setText(getContext().getResources().getText(
                        R.string.lastSuccessfulUpdate));

                updateDateTV.setVisibility(View.VISIBLE);
                refreshBtn.setVisibility(View.VISIBLE);
                transactionsTextTV.setText(getContext().getResources().getText(
                        R.string.noTransactionsToSend));
                indicatorImg.setImageResource(R.drawable.updated);
            } else if (transactionCount > 0 || isTimer) {
                if (isTimer) {
                    refreshListsTV.setVisibility(View.VISIBLE);
                } else {
                    updateTextTV.setText(getContext().getResources().getText(
                            R.string.updateInProgress));
                    updateDateTV.setVisibility(View.GONE);
                }
                refreshBtn.setVisibility(View.GONE);
                // With a count of 3, this shows the transactions-left text, the not-updated icon
                // and "3"; with the timer flag set and zero pending, the whole transaction row is
                // hidden.
                if (transactionCount > 0) {
                    transactionsTextTV.setText(getContext().getResources()
                            .getText(R.string.transactionsLeftToSend));
                    indicatorImg.setImageResource(R.drawable.not_updated);
                    txCountTV.setText(Integer.toString(transactionCount));
                } else {
                    transactionsTextTV.setVisibility(View.GONE);
                    indicatorImg.setVisibility(View.GONE);
                    txCountTV.setVisibility(View.GONE);
                }
            }
        } else {
            // No network
            updateTextTV.setText(getContext().getResources().getText(
                    R.string.lastSuccessfulUpdate));

            updateDateTV.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.VISIBLE);
            transactionsTextTV.setText(getContext().getResources().getText(
                    R.string.noNetwork));

            // 10dp top margin converted to pixels
            density = (int) (10 * getContext().getResources()
                    .getDisplayMetrics().density + 0.5f);
            // At a density of 1.5 this gives 10 * 1.5 + 0.5 = 15.5, truncated to 15 px; the added
            // 0.5 rounds to the nearest pixel. setMargins also sets the left, right and bottom
            // margins to zero.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorImg.getLayoutParams());
            lp.setMargins(0, density, 0, 0);
            indicatorImg.setLayoutParams(lp);

            indicatorImg.setImageResource(R.drawable.no_network);
        }
    }

    protected void showLastUpdatedDate() {

        // The stored value goes to showDate, which treats it as milliseconds since the epoch and
        // treats zero or less as never synced.
        long sync = SettingsStore.getLastSyncDate(ShopperApp
                .getContext());
        TextView dateUpdatedTV = (TextView) findViewById(R.id.lastUpdateDate);
        showDate(sync, dateUpdatedTV);
    }

    /**
     * Formats a timestamp into one of three templates by whole days elapsed: "today" and
     * "yesterday" templates get the formatted date, the general one gets the date and the day
     * count.
     */
    protected void showDate(long date, TextView TVcontrol) {
        if (date <= 0) {
            TVcontrol.setText(getContext().getResources().getText(
                    R.string.lastChangedTextNever));
        } else {
            Date modified = new Date(date);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "MMM dd yyyy HH:mm:ss");
            Date now = new Date();
            long diff = now.getTime() - modified.getTime();
            // Integer division truncates to whole 24-hour periods, not calendar days: 23 hours ago
            // gives 0 and "today", and 47 hours ago gives 1 and "yesterday". A future timestamp
            // within a day also gives 0, while one further ahead gives a negative count and uses
            // the general template.
            int diffDays = (int) ((diff / 1000 / 3600) / 24);
            if (diffDays == 0)
                // Today
                TVcontrol.setText(String.format(

                        getContext().getResources().getText(
                                R.string.lastChangedTextTodayRfrshDlg)
                                .toString(), simpleDateFormat.format(modified)));
            else if (diffDays == 1)
                TVcontrol.setText(String

                        .format(getContext()
                                .getResources()
                                .getText(R.string.lastChangedTextYesterdayRfrshDlg)
                                .toString(), simpleDateFormat.format(modified)));
            else
                // x days ago
                TVcontrol
                        .setText(String
                                .format(getContext()
                                        .getResources()
                                        .getText(
                                                R.string.lastChangedTextRfrshDlg)
                                        .toString(), simpleDateFormat
                                        .format(modified), diffDays));

        }
    }

    private void showLastChangedDate() {
    }
}
