package com.VelleLin.Shopper.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ConfirmationDialogListener;
import com.VelleLin.Shopper.listeners.ListPopupListener;
import com.VelleLin.Shopper.listeners.PopupBasicListener;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.listeners.PopupGoldMemberListener;
import com.VelleLin.Shopper.listeners.PopupHiddenAisleListener;
import com.VelleLin.Shopper.listeners.PopupListener;
import com.VelleLin.Shopper.listeners.PopupSyncFavoritesListener;
import com.VelleLin.Shopper.listeners.RemoveStoreListener;
import com.VelleLin.Shopper.listeners.ShareListPopupListener;
import com.VelleLin.Shopper.listeners.WriteReviewPopupListener;
import com.VelleLin.Shopper.store.ProductCatalogOrderStore;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.StoreItemPrice;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one PopupWindow at a time. Each init method replaces popupWindow, popupLayout,
 * popupContainer and, except totalPopupInit, configurePopup. Click handlers and popupShow always
 * act on the most recent one, so an init must come before popupShow, and a new init orphans the
 * old window from these methods.
 */
public class InfoPopupManager {

    /**
     * Optional. It is used only by popupShow on SDK levels above 23, and popupClose clears it.
     */
    Handler mHandler;
    PopupWindow popupWindow;
    View popupLayout;
    LinearLayout popupContainer;
    PopupListener sharePopupListener = null;
    ListPopupListener listPopupListener = null;
    WriteReviewPopupListener writeRaviewPopupListener = null;
    PopupSyncFavoritesListener popupSyncFavoritesListener = null;
    PopupHiddenAisleListener popupHiddenAisleListener = null;
    PopupGoldMemberListener popupGoldMemberListener = null;
    PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = null;
    ShareListPopupListener shareListPopupListener = null;


    private String title;
    private int configurePopup;
    private RemoveStoreListener removeStoreListener = null;
    private PopupBasicListener popupBasicListener = null;

    public InfoPopupManager() {
        //Nothing to do
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setSharePopupListener(PopupListener popupListener) {
        sharePopupListener = popupListener;
    }

    public void setWriteCsPopupListener(WriteReviewPopupListener popupListener) {
        writeRaviewPopupListener = popupListener;
    }

    public void setPopupSyncFavoritesListener(PopupSyncFavoritesListener popupSyncFavoritesListener) {
        this.popupSyncFavoritesListener = popupSyncFavoritesListener;
    }

    public void setPopupHiddenAisleListener(PopupHiddenAisleListener popupHiddenAisleListener) {
        this.popupHiddenAisleListener = popupHiddenAisleListener;
    }

    public void setPopupGoldMemberListener(PopupGoldMemberListener popupGoldMemberListener) {
        this.popupGoldMemberListener = popupGoldMemberListener;
    }

    public void setPopupGoldMemberItemPhotoListener(PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener) {
        this.popupGoldMemberItemPhotoListener = popupGoldMemberItemPhotoListener;
    }
    public void setListPopupListener(ListPopupListener listPopupListener) {
        this.listPopupListener = listPopupListener;
    }

    public void setShareListPopupListener(ShareListPopupListener shareListPopupListener) {
        this.shareListPopupListener = shareListPopupListener;
    }

    public void setRemoveStoreListener(RemoveStoreListener listener){
        removeStoreListener = listener;
    }

    public void setPopupBasicListener(PopupBasicListener listener){
        popupBasicListener = listener;
    }

    /**
     * Builds one of the titled configs: 5, 6, 7, 8 or 15. Focusable is forced to false after the
     * switch, so none of these closes on an outside touch.
     */
    public void popupInit(final Activity parentActivity, int configPopup, String entitle, String text) {
        configurePopup = configPopup;
        LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(parentActivity);
        // Only 5, 6, 7, 8 and 15 are handled. Any other value leaves popupLayout and
        // popupContainer as they were from the previous init, or null on first use. That old
        // layout is then passed to setContentView below.
        switch (configurePopup) {

            case 8:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                // Because the root is non-null, inflate attaches the layout to that container and
                // returns the container, not the inflated view. If the activity has no view with
                // this id, the root is null and the new view itself is returned.
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_text_addenum)).setVisibility(View.GONE);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setText(entitle);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                Button ok = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This reads the field at click time, the same way as in the case 5/6
                        // handler below.
                        if (configurePopup == 6) {
                            popupSyncFavoritesListener.syncFavorites();
                        }
                        try {
                            // Every dismiss in this class is wrapped like this. A failure is sent
                            // to Flurry as CRASH_BACK_TRACE with a call-site id. The same id is
                            // used at several sites (4, 5 and 6 each repeat), so an id narrows the
                            // source down but does not pin it to one button. getLocalizedMessage
                            // may be null, and HashMap accepts a null value.
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "3");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

            case 7:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.change_list_dialog);
                popupLayout = layoutInflater.inflate(R.layout.change_list_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_title2)).setText(entitle);
                ok = (Button) popupLayout.findViewById(R.id.close_change_list_dialog);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "2");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }

                    }
                });
                break;

            case 5:
            case 6:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setText(entitle);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                ok = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // configurePopup is read from the field when the button is clicked, not
                        // when it is inflated. Another init before the click changes the outcome.
                        // The sync listener must be set before a config-6 popup can be confirmed.
                        if (configurePopup == 6) {
                            popupSyncFavoritesListener.syncFavorites();
                        }
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "1");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }

                    }
                });
                break;

            case 15:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setVisibility(View.VISIBLE);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setText(entitle);
                ((TextView) popupLayout.findViewById(R.id.popup_text_addenum)).setVisibility(View.GONE);
                ok = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                ok.setText(parentActivity.getResources().getString(R.string.okButton));
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }
                });
                break;
        }
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Builds one of the untitled configs. text is the body for most of them, and the page URL for
     * 17.
     */
    public void popupInit(final Activity parentActivity, int configPopup, String text) {
        configurePopup = configPopup;
        LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(parentActivity);
        // Focusable is set to false before the switch so that case 1 can turn it back on. Moving
        // this line below the switch would undo case 1's setting.
        popupWindow.setFocusable(false);
        // Only 1, 2, 3, 4, 10, 11, 12, 16 and 17 are handled. Any other value reuses the previous
        // popupLayout, or null on first use, as content.
        switch (configurePopup) {
            case 1:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setVisibility(View.GONE);
                ((TextView) popupLayout.findViewById(R.id.popup_text_addenum)).setVisibility(View.GONE);
                Button close = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                close.setText(parentActivity.getResources().getString(R.string.okButton));
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }
                });
                // This popup closes on touches outside of it
                popupWindow.setFocusable(true);
                // Outside-touch dismissal applies only to case 1. Every other config in this
                // method stays non-focusable and not outside-touchable.
                popupWindow.setOutsideTouchable(true);
                break;

            case 2:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_share_list);
                popupLayout = layoutInflater.inflate(R.layout.popup_share_list, popupContainer);
                ImageButton share = (ImageButton) popupLayout.findViewById(R.id.share_list);
                share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The share listener call is outside the try. It must be set before this
                        // popup is shown, or the click throws and the popup stays open.
                        sharePopupListener.shareList();
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }
                });
                ImageButton sms = (ImageButton) popupLayout.findViewById(R.id.email_list);
                sms.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sharePopupListener.emailList();
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }
                });

                ((ImageButton) popupLayout.findViewById(R.id.cancel_popup)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryAgent.onEvent("CANCEL_SHARE_LIST");
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

            case 3:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_write_review);
                popupLayout = layoutInflater.inflate(R.layout.popup_write_review, popupContainer);

                TextView textView = (TextView) popupLayout.findViewById(R.id.popup_text);
                textView.setText(text);

                Button button = (Button) popupLayout.findViewById(R.id.popup_cancel_button);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });

                Button csButton = (Button) popupLayout.findViewById(R.id.popup_cs_button);
                csButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // writeRaviewPopupListener must be set before this popup is used. The call
                        // is outside the try, so a failure here skips the dismiss.
                        writeRaviewPopupListener.contactCs();
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });

                Button reviewButton = (Button) popupLayout.findViewById(R.id.popup_review_button);
                reviewButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        writeRaviewPopupListener.writeReview();
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "5");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

            case 4:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.whats_new_dialog);
                popupLayout = layoutInflater.inflate(R.layout.whats_new_dialog, popupContainer);
                Button ok = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                ok.setText(parentActivity.getResources().getString(R.string.okButton));
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }
                });
                break;

            case 17:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.whats_new_web_view_dialog);
                popupLayout = layoutInflater.inflate(R.layout.whats_new_web_view_dialog, popupContainer);
                Button whatsNewDoneButton = (Button) popupLayout.findViewById(R.id.whats_new_done_button);
                final ProgressBar whatsNewProgressBar = (ProgressBar) popupLayout.findViewById(R.id.whats_new_web_view_progress);
                final TextView errorMessageText = (TextView) popupLayout.findViewById(R.id.whats_new_error_text);
                final WebView whatsNewWebView = (WebView) popupLayout.findViewById(R.id.whats_new_web_view_content);
                // The page is loaded only when text passes URLUtil.isValidUrl. Otherwise the web
                // view stays blank, with no error text and no change to the progress bar. The done
                // button is wired either way, and only if the layout contains it.
                if (whatsNewWebView != null && URLUtil.isValidUrl(text)) {
                    whatsNewWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            errorMessageText.setVisibility(View.GONE);
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // On a load error, the progress bar and the page are hidden and the
                            // error text is shown in their place.
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            whatsNewProgressBar.setVisibility(View.GONE);
                            errorMessageText.setVisibility(View.VISIBLE);
                            whatsNewWebView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            whatsNewProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            whatsNewProgressBar.setVisibility(View.GONE);
                        }
                    });
                    whatsNewWebView.loadUrl(text);
                }
                if (whatsNewDoneButton != null) {
                    whatsNewDoneButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                popupWindow.dismiss();
                            } catch (Exception e) {
                                Map<String, String> params = new HashMap<>();
                                params.put("Name", "PopupCrash");
                                params.put("id", "8");
                                params.put("Error", e.getLocalizedMessage());
                                FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                            }
                        }
                    });
                }
                break;

            case 10:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_hidden_aisle);
                popupLayout = layoutInflater.inflate(R.layout.popup_hidden_aisle, popupContainer);

                textView = (TextView) popupLayout.findViewById(R.id.popup_text);
                textView.setText(text);

                button = (Button) popupLayout.findViewById(R.id.popup_ok_button);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismiss runs before doHideAisle, so popupBasicListener.onDismissed is
                        // called before the aisle is hidden. An exception from the listener is
                        // caught and reported, not thrown.
                        try {
                            popupWindow.dismiss();
                            popupHiddenAisleListener.doHideAisle();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                // This layout's second button is never shown for this config.
                button = (Button) popupLayout.findViewById(R.id.popup_dismiss_button);
                button.setVisibility(Button.GONE);
                break;

            case 11:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setVisibility(View.GONE);
                ((TextView) popupLayout.findViewById(R.id.popup_text_addenum)).setVisibility(View.GONE);
                Button join = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                join.setText(parentActivity.getResources().getString(R.string.okButton));
                join.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The purchase call runs before dismiss. If it throws, the popup stays
                        // open and the error is only reported.
                        try {
                            popupGoldMemberListener.doPurchsase();
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

            case 12:
                popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_gold_member_item_photo);
                popupLayout = layoutInflater.inflate(R.layout.popup_gold_member_item_photo, popupContainer);

                textView = (TextView) popupLayout.findViewById(R.id.popup_text);
                textView.setText(text);
                Button buttonC = (Button) popupLayout.findViewById(R.id.popup_continue_button);
                buttonC.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Dismiss runs before the photo listener in both buttons. Listener
                            // failures land in the catch below after the popup has already closed.
                            popupWindow.dismiss();
                            popupGoldMemberItemPhotoListener.continueGoldMember();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                Button buttonCc = (Button) popupLayout.findViewById(R.id.popup_cancel_button);
                buttonCc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                            popupGoldMemberItemPhotoListener.cancelGoldMember();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

            case 16:
                popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
                popupLayout = layoutInflater.inflate(R.layout.custom_dialog, popupContainer);
                ((TextView) popupLayout.findViewById(R.id.popup_text1)).setText(text);
                ((TextView) popupLayout.findViewById(R.id.popup_title1)).setVisibility(View.GONE);
                ((TextView) popupLayout.findViewById(R.id.popup_text_addenum)).setVisibility(View.GONE);
                Button done = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
                done.setText(parentActivity.getResources().getString(R.string.doneButton));
                done.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Name", "PopupCrash");
                            params.put("id", "4");
                            params.put("Error", e.getLocalizedMessage());
                            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                        }
                    }

                });
                break;

        }

        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Keep a background drawable set. PopupWindow relies on it for outside-touch handling in
        // case 1 on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }


    /**
     * Builds a confirmation message for deleting a store. Deleting calls removeStoreListener only
     * if it is set; otherwise the dialog just closes. Cancel, back press and outside cancel never
     * call the listener.
     */
    public void removeStoreAlertDialog(final Activity context, final ShopLocalStore store) {
        int numPrices = 0;
        String numPricesStr;
        String daysOrDayStr = context.getResources().getString(R.string.stringNoBig);
        String ordersOrOrderStr = context.getResources().getString(R.string.stringOrders);

        // Build the portion about number of items priced
        for (StoreItemPrice price : store.getItemPrices()) {
            if (price != null && price.getPrice() > 0) {
                numPrices++;
            }
        }

        // With zero prices, the text is stringNoBig plus stringPrices. With one, the singular
        // stringPrice is used with the digit.
        if (numPrices == 0) {
            numPricesStr = context.getResources().getString(R.string.stringNoBig) + " " + context.getResources().getString(R.string.stringPrices);
        } else if (numPrices == 1) {
            numPricesStr = String.valueOf(numPrices) + " " + context.getResources().getString(R.string.stringPrice);
        } else {
            numPricesStr = String.valueOf(numPrices) + " " + context.getResources().getString(R.string.stringPrices);
        }

        //Build the portion about number of orders
        if (ProductCatalogOrderStore.getProductCatalogOrders(store.getId(), ShopperApp.getContext()).size() > 0) {
            daysOrDayStr = "1";
            ordersOrOrderStr = context.getResources().getString(R.string.stringOrder);
        }

        //Build the portion about the store name
        String storeName = store.getRetailerName();
        // An empty or null retailer name falls back to the store name, which is used even if it is
        // also empty.
        if (storeName == null || storeName.equals("") || storeName.length() == 0) {
            storeName = store.getStoreName();
        }

        //Build the message
        String alertMessage = String.format(context.getResources().getString(R.string.deleteStoreAlertMessage), storeName, numPricesStr, daysOrDayStr, ordersOrOrderStr);

        final Dialog popupDialog = new Dialog(context, R.style.full_screen_dialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setCancelable(true);
        popupDialog.setContentView(R.layout.custom_alert_dialog);

        final TextView messageText = (TextView) popupDialog.findViewById(R.id.alert_dialog_text);
        final TextView titleText = (TextView) popupDialog.findViewById(R.id.alert_dialog_title);
        messageText.setText(alertMessage);
        titleText.setText("");

        Button left_button = (Button) popupDialog.findViewById(R.id.left_button);
        Button right_button = (Button) popupDialog.findViewById(R.id.right_button);

        left_button.setText(context.getResources().getString(R.string.cancelButton));
        right_button.setText(context.getResources().getString(R.string.deleteStore));

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.cancel();
            }
        });

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs, so the listener sees it
                // already closed.
                popupDialog.cancel();
                if(removeStoreListener != null){
                    removeStoreListener.onRemoveStore(store);
                }
            }
        });
        popupDialog.show();
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * any init method registers it. It reads popupBasicListener at dismiss time, so a listener set
     * after init is still told. It fires for every dismiss of a PopupWindow built here, including
     * programmatic ones.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if(popupBasicListener != null){
                popupBasicListener.onDismissed();
            }
        }
    };

    /**
     * Shows a fixed duplicate-share notice. The left button opens support without the log file,
     * and the right button only closes.
     */
    public void duplicateShare(final Activity context) {
        String alertMessage = context.getResources().getString(R.string.info_shared_duplicate);

        final Dialog popupDialog = new Dialog(context, R.style.full_screen_dialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setCancelable(true);
        popupDialog.setContentView(R.layout.custom_alert_dialog);

        final TextView messageText = (TextView) popupDialog.findViewById(R.id.alert_dialog_text);
        final TextView titleText = (TextView) popupDialog.findViewById(R.id.alert_dialog_title);
        messageText.setText(alertMessage);
        titleText.setText("");

        Button left_button = (Button) popupDialog.findViewById(R.id.left_button);
        Button right_button = (Button) popupDialog.findViewById(R.id.right_button);

        left_button.setText(context.getResources().getString(R.string.ecs_short));
        right_button.setText(context.getResources().getString(R.string.okButtonText));

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancel runs first. If starting the support screen throws, the dialog is
                    // already gone and the error is only reported.
                    popupDialog.cancel();
                    emailClient(context, false);
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "4");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.cancel();
            }
        });
        popupDialog.show();
    }

    /**
     * With an Activity, the dialog is built through runOnUiThread, which runs at once when already
     * on the UI thread. Any other context builds it on the calling thread, which then has to be
     * able to show a Dialog.
     */
    public void showConfirmationDialog(final Context context, final String dialogMessage, final String confirmationButtonText, final ConfirmationDialogListener listener) {
        if(context != null && context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    showConfirmationDialogProcessing(context, dialogMessage, confirmationButtonText, listener);
                }
            });
        }
        else {
            showConfirmationDialogProcessing(context, dialogMessage, confirmationButtonText, listener);
        }
    }

    /**
     * The title is cleared and the left button always reads cancelButton. The right label comes
     * from the caller. listener may be null.
     */
    private void showConfirmationDialogProcessing(Context context, String dialogMessage, String confirmationButtonText, final ConfirmationDialogListener listener) {
        final Dialog popupDialog = new Dialog(context, R.style.full_screen_dialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or outside cancel closes the dialog without calling either listener method. No
        // cancel listener is set.
        popupDialog.setCancelable(true);
        popupDialog.setContentView(R.layout.custom_alert_dialog);

        final TextView messageText = (TextView) popupDialog.findViewById(R.id.alert_dialog_text);
        final TextView titleText = (TextView) popupDialog.findViewById(R.id.alert_dialog_title);
        messageText.setText(dialogMessage);
        titleText.setText("");

        Button left_button = (Button) popupDialog.findViewById(R.id.left_button);
        Button right_button = (Button) popupDialog.findViewById(R.id.right_button);

        left_button.setText(context.getResources().getString(R.string.cancelButton));
        right_button.setText(confirmationButtonText);

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons cancel the dialog before calling back, so a callback can open a new
                // dialog without this one still on screen.
                popupDialog.cancel();
                if(listener != null){
                    listener.onCancelPressed();
                }
            }
        });

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.cancel();
                if(listener != null){
                    listener.onConfirmPressed();
                }
            }
        });
        popupDialog.show();
    }

    /**
     * configurePopup is not set here, so popupShow uses the value left by the previous init. If
     * that was a deferred config, this popup is deferred too. The six strings are shown exactly as
     * given.
     */
    public void totalPopupInit(final Activity parentActivity, String cartTotal,String cartSavings,String cartEquals,String listTotal,String listSavings,String listEquals) {
        LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(parentActivity);
        popupContainer = (LinearLayout) parentActivity.findViewById(com.VelleLin.pdn.R.id.custom_dialog);
        popupLayout = layoutInflater.inflate(R.layout.custom_total_dialog, popupContainer);

        ((TextView)popupLayout.findViewById(R.id.cartTotalValue)).setText(cartTotal);
        ((TextView)popupLayout.findViewById(R.id.cartSavingsValue)).setText(cartSavings);
        ((TextView)popupLayout.findViewById(R.id.cartEqualsValue)).setText(cartEquals);
        ((TextView)popupLayout.findViewById(R.id.listTotalValue)).setText(listTotal);
        ((TextView)popupLayout.findViewById(R.id.listSavingsValue)).setText(listSavings);
        ((TextView)popupLayout.findViewById(R.id.listEqualsValue)).setText(listEquals);

        Button ok = (Button) popupLayout.findViewById(R.id.close_custom_dialog);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }

        });
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Uses config 9, so popupShow defers it. Rate and dismiss store 100 as the open count for
     * rating. Remind-later and contact store 0.
     */
    public void initRateAppPopup(final Activity context) {
        configurePopup = 9;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(context);
        popupContainer = (LinearLayout) context.findViewById(R.id.rate_app_dialog);
        popupLayout = layoutInflater.inflate(R.layout.rate_app_dialog, popupContainer);

        String messagePartOne = context.getResources().getString(R.string.rateAppPopupMessagePartOne);
        String messagePartTwo = context.getResources().getString(R.string.rateAppPopupMessage);

        TextView textView = (TextView) popupLayout.findViewById(R.id.popup_text);
        textView.setText(messagePartOne + "\n" + messagePartTwo);

        Button rate_app_button = (Button) popupLayout.findViewById(R.id.rate_app_button);
        rate_app_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean error = false;
                FlurryAgent.onEvent("RATE_APP");
                // The count is saved before the store is opened, so it is kept even when no store
                // app or browser can be started.
                SettingsDal.setAppOpenCountForRating(100);

                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The market URI is tried first. An ActivityNotFoundException switches to the
                    // https store page below. If both fail, the failure is only logged and the
                    // popup still closes.
                    context.startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.log("InfoPopupManager.initRateAppPopup Google Play App Exception" + e.getMessage(), 1);
                    error = true;
                }
                // Fall back to the web store when no market app handles the intent
                if (error) {
                    Uri rateWebUri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    Intent rateWebIntent = new Intent(Intent.ACTION_VIEW, rateWebUri);
                    try {
                        context.startActivity(rateWebIntent);
                    } catch (ActivityNotFoundException e) {
                        Logger.log("InfoPopupManager.initRateAppPopup Google Play Web Exception" + e.getMessage(), 1);
                    }
                }
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        Button remind_me_later_button = (Button) popupLayout.findViewById(R.id.remind_me_later_button);
        remind_me_later_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("REMIND_ME_LATER_TO_RATE_APP");
                SettingsDal.setAppOpenCountForRating(0);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        Button dismiss_button = (Button) popupLayout.findViewById(R.id.dismiss_button);
        dismiss_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("DISMISS_RATE_APP");
                SettingsDal.setAppOpenCountForRating(100);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        Button contact_cs_button = (Button) popupLayout.findViewById(R.id.contact_cs_button);
        contact_cs_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CONTACT_CS_RATE_POPUP");
                SettingsDal.setAppOpenCountForRating(0);
                // The support screen is started with the log file included, before the popup is
                // dismissed.
                emailClient(context);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Uses config 13, which popupShow shows at once. listPopupListener must be set before a button
     * is pressed. The cancel button only logs and closes.
     */
    public void initListPopup(final Activity parentActivity) {
        configurePopup = 13;
        LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(parentActivity);
        popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_list_details);
        popupLayout = layoutInflater.inflate(R.layout.popup_list_details, popupContainer);
        ImageButton sort = (ImageButton) popupLayout.findViewById(R.id.sort_list);
        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("LIST_POPUP_SORT");
                listPopupListener.sortList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "5");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });
        ImageButton share = (ImageButton) popupLayout.findViewById(R.id.share_list);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("LIST_POPUP_SHARE");
                listPopupListener.shareList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "6");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });
        ImageButton edit = (ImageButton) popupLayout.findViewById(R.id.list_edit);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("LIST_POPUP_EDIT");
                listPopupListener.editList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "6");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });
        ImageButton settings = (ImageButton) popupLayout.findViewById(R.id.list_settings);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("LIST_POPUP_SETTINGS");
                listPopupListener.settingsList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "6");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });
        ImageButton badge = (ImageButton) popupLayout.findViewById(R.id.list_badge);
        badge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("LIST_POPUP_BADGE");
                listPopupListener.listBadge();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "6");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });
        ImageButton cancel = (ImageButton) popupLayout.findViewById(R.id.cancel_popup);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CANCEL_LIST_POPUP");
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "6");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }

        });
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);

    }

    /**
     * Uses config 14, which popupShow shows at once. shareListPopupListener must be set before any
     * of its buttons is pressed. Each call is outside the try, so a failing listener skips the
     * dismiss.
     */
    public void initShareListPopup(final Activity parentActivity, ListObj list) {
        configurePopup = 14;
        LayoutInflater layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(parentActivity);
        popupContainer = (LinearLayout) parentActivity.findViewById(R.id.popup_share_list);
        popupLayout = layoutInflater.inflate(R.layout.popup_share_list, popupContainer);
        ImageButton share = (ImageButton) popupLayout.findViewById(R.id.share_list);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareListPopupListener.shareList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "58");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        ImageButton manage = (ImageButton) popupLayout.findViewById(R.id.manage_list);
        // The manage button is visible only when the list's shared state is exactly 2. Its click
        // listener is attached in every case but cannot be reached while it is GONE. list must be
        // non-null.
        if(list.getSharedState() != 2)
        {
            manage.setVisibility(View.GONE);
        }
        manage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareListPopupListener.manageList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "59");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        ImageButton sms = (ImageButton) popupLayout.findViewById(R.id.email_list);
        sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareListPopupListener.emailList();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "60");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }
        });

        ImageButton cancel = (ImageButton) popupLayout.findViewById(R.id.cancel_popup);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareListPopupListener.cancel();
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Name", "PopupCrash");
                    params.put("id", "61");
                    params.put("Error", e.getLocalizedMessage());
                    FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
                }
            }

        });

        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void emailClient(final Activity context) {
        emailClient(context, true);
    }

    /**
     * Opens the support screen with an explicit intent. The "include_log_file" extra carries
     * includeLogs. The single-argument form passes true.
     */
    public void emailClient(final Activity context, boolean includeLogs) {
        Intent contactSupport = new Intent();
        contactSupport.setClass(context, ContactSupportMockActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("include_log_file", includeLogs);
        contactSupport.putExtras(extras);
        context.startActivity(contactSupport);
    }

    /**
     * Configs 4, 5, 6, 7, 8, 9 and 17 are shown on a later message instead of at once. All other
     * configs, including 13, 14 and 15, call showAtLocation directly. An init method must run
     * first, or popupWindow and popupLayout are null here.
     */
    public void popupShow() {
        if (configurePopup == 4 || configurePopup == 17 || configurePopup == 5
                || configurePopup == 6 || configurePopup == 7 || configurePopup == 9
                || configurePopup == 8) {
            // On SDK levels above 23 with a handler set, the show waits 300 ms. Without a handler,
            // or on SDK 23 and below, it is posted to popupLayout's own queue and runs after the
            // current message.
            if(Build.VERSION.SDK_INT > 23) {
                if (mHandler != null) {
                    // This path keeps the layout that was current when the show was scheduled. It
                    // still reads popupWindow from the field when the runnable runs, so an init
                    // that happens within the 300 ms changes which window is shown.
                    final View layoutToShow = popupLayout;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.showAtLocation(layoutToShow, Gravity.CENTER, 0, 0);
                        }
                    }, 300);
                } else {
                    popupLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both fields are read when the runnable runs, not when it is posted.
                            popupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
                        }
                    });
                }
            }
            else {
                popupLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
                    }
                });
            }
            return;
        }
        popupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns true only if a popup was showing and has now been dismissed. Returns false if no
     * popup was ever initialised.
     */
    public boolean popupClose() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The handler is cleared only when a popup was actually showing. Until setHandler is
            // called again, later deferred shows use popupLayout.post. Clearing the field does not
            // remove a postDelayed show that is already queued.
            mHandler = null;
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports on whichever popup was initialised last, not only the rate popup. An init must have
     * run first, or popupWindow is null.
     */
    public boolean isRatePopupShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Dismisses whichever popup was initialised last. Failures are reported like the button
     * dismisses, with id 5.
     */
    public void dismissRatePopup() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put("Name", "PopupCrash");
            params.put("id", "5");
            params.put("Error", e.getLocalizedMessage());
            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
        }
    }

}
