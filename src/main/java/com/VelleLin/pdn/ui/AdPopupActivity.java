/*
 * Shows a web page in a dialog-style activity and reports to the launching screen how the user
 * left it. onCreate reads the URL, an optional title, an add-button flag and an action string from
 * the intent extras. The close and add buttons each broadcast an intent whose action is that
 * string, with an extra saying closed or added, and then finish the activity. The web view's state
 * is saved and restored across recreation, and in onDestroy it is detached and destroyed.
 * Exceptions in creation and state handling are logged, not thrown.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.common.Logger;

/**
 * Popup that opens when clicking a PDN banner
 *
 */
public class AdPopupActivity extends Activity {
    /**
     * Keys of the extras read from the launching intent in onCreate.
     */
    public static final String HAS_ADD_BUTTON = "has_add_button";
    public static final String AD_POPUP_TITLE = "ad_popup_title";
    public static final String UNIQUE_ACTION_STRING = "unique_action_string";
    public static final String ADD_BUTTON_PRESSED = "com.VelleLin.pdn.add_button_was_pressed";
    /**
     * Extra key of the broadcast intent; its value is one of the two constants below.
     */
    public static final String AD_POPUP_ACTION_TYPE = "ad_popup_action_type";
    public static final String AD_POPUP_ACTION_TYPE_CLOSED = "ad_popup_action_type_closed";
    public static final String AD_POPUP_ACTION_TYPE_ADDED = "ad_popup_action_type_added"; 
	public static final String URL_TO_LOAD = "url_to_load";
    /**
     * The webview of this activity
     */
    private CustomWebView webView = null;

	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.web_dialog);


            boolean hasAddButton = false;
            // The URL starts empty, so with no extras the method returns before the web view is
            // set up.
            String urlToLoad = "";
            String uniqueActionString = null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing key gives null here, which the blank check further down treats like an
                // empty URL.
                urlToLoad = extras.getString(URL_TO_LOAD);
                uniqueActionString = extras.getString(UNIQUE_ACTION_STRING);
                hasAddButton = extras.getBoolean(HAS_ADD_BUTTON);
                // The layout's own title text stays unless this extra is present and non-empty.
                if ((extras.getString(AD_POPUP_TITLE) != null) && !extras.getString(AD_POPUP_TITLE).isEmpty()) {
                    ((TextView)findViewById(R.id.title)).setText(extras.getString(AD_POPUP_TITLE));
                }
            }


            View view = findViewById(R.id.close);
            if (view != null) {
                // The action string is assigned twice, so the anonymous listener needs this final
                // copy to capture it.
                final String finalUniqueActionString = uniqueActionString;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        notifyParentActivity(finalUniqueActionString, AD_POPUP_ACTION_TYPE_CLOSED);
                        AdPopupActivity.this.finish();
                    }
                });
            }

            view = findViewById(R.id.add);
            if (view != null) {
                final String finalUniqueActionString = uniqueActionString;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        notifyParentActivity(finalUniqueActionString, AD_POPUP_ACTION_TYPE_ADDED);
                        AdPopupActivity.this.finish();
                    }
                });
            }

            // The add button is hidden when the flag is false, and also when the extra is absent,
            // since getBoolean then gives false.
            if (!hasAddButton) {
                view.setVisibility(View.GONE);
            }

            // With a blank URL, webView stays null, so the save, restore and destroy methods skip
            // it.
            if (    (urlToLoad == null) || 
                    (urlToLoad.trim().equals(""))) {
                return;
            }
            webView = (CustomWebView) findViewById(R.id.webview);  
            if (webView != null) {
                // A plain WebViewClient keeps link navigation inside this view instead of handing
                // it to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                // Together with the wide viewport, overview mode fits the page's width to the
                // screen.
                webView.getSettings().setLoadWithOverviewMode(true); 
                webView.getSettings().setUseWideViewPort(true); 
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(urlToLoad);
            }


        } catch (Exception e) {
            Logger.log(String.format("AdPopupActivity.onCreate() error: %s", e.getMessage()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // The page history goes into the same bundle that onRestoreInstanceState passes back
            // to restoreState.
            if (webView != null) webView.saveState(outState);
        } catch (Exception e) {
            Logger.log(String.format("AdPopupActivity.onSaveInstanceState() error: %s", e.getMessage()));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            if (webView != null) webView.restoreState(savedInstanceState);
        } catch (Exception e) {
            Logger.log(String.format("AdPopupActivity.onRestoreInstanceState() error: %s", e.getMessage()));
        }
    }

    public void onResume() {
        super.onResume();
        setTitle("AAA");
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("AdPopupActivity onDestroy()");
        try {
            if (webView != null) {
                // The view is removed from its parent before destroy so the layout no longer holds
                // it.
                ViewGroup vg = (ViewGroup)(webView.getParent());
                if (vg != null) {
                    vg.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {            
        }
    }

    /**
     * Broadcasts an intent to the parent activity
     */
    private void notifyParentActivity(String uniqueActionString, String intentAction) {
        // Without an action string nothing is broadcast, so the parent gets no signal, though the
        // activity still finishes.
        if (uniqueActionString != null) {
            Intent intent = new Intent();
            intent.setAction(uniqueActionString);
            intent.putExtra(AD_POPUP_ACTION_TYPE, intentAction);
            sendBroadcast(intent);
        }
        else {
            Logger.log("AdPopupActivity.notifyParentActivity() action string is null");
        }
    }


}
