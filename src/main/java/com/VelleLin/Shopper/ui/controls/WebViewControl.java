/*
 * Extends WebView only to report scrolling: each onScrollChanged runs the normal WebView handling
 * first, then notifies the WebViewListener if one is set.
 */
package com.VelleLin.Shopper.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.VelleLin.Shopper.listeners.WebViewListener;

public class WebViewControl extends WebView {

	 /**
	  * Optional. It stays null until setWebViewListener is called, and scroll changes are then not
	  * forwarded.
	  */
	 private WebViewListener webViewListener = null; 
	 
	public WebViewControl(Context context) {
		super(context);
	}

	public WebViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (webViewListener != null) {
			webViewListener.onScrollChanged();
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public void setWebViewListener(WebViewListener listener) {
		webViewListener = listener;		
	}
}
