/*
 * A WebView with built-in pinch zoom whose on-screen zoom buttons stay hidden. Every constructor
 * calls init. From Honeycomb on, init turns the displayed controls off through the settings. Below
 * it, init gets the zoom buttons controller by reflection, and onTouchEvent hides that controller
 * after each touch.
 */
package com.VelleLin.pdn.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

/**
 * Web view with built-in zoom enabled but the on-screen zoom buttons hidden
 *
 */
public class CustomWebView extends WebView {
    private ZoomButtonsController zoomButtons;

    public CustomWebView(Context context) {
        super(context);

        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                // getMethod finds only public methods; any failure is swallowed and leaves
                // zoomButtons null, so onTouchEvent then changes nothing.
                java.lang.reflect.Method method = getClass().getMethod("getZoomButtonsController");
                if ( null != method ) {
                    Object result = method.invoke( this );
                    zoomButtons = (ZoomButtonsController) result;
                }
            } catch (Exception ex) {
            }        
        } else {
            getSettings().setDisplayZoomControls(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class handles the event first; the buttons are hidden afterwards and its result
        // is returned unchanged.
        boolean result = super.onTouchEvent(ev);

        if( null != zoomButtons ) {
            zoomButtons.setVisible(false);
            zoomButtons.getZoomControls().setVisibility(View.GONE);
        }

        return result;
    }
}
