// Stand-in for the Slyce SDK's SlyceAPI (image recognition service): it recognises no product, so every search answers an empty result.
package com.slyce.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.slyce.sdk.util.SlyceTools;

import java.util.ArrayList;

public class SlyceAPI {

	public interface SlyceResultCallback {
		void searchResults(ArrayList<SlyceProduct> products);
	}

	public interface SlyceSuccessCallback {
		void searchUpdate(String code, String message);
	}

	public interface SlyceFailedCallback {
		void searchFailed(String code, String message, SlyceSource source);
	}

	public enum SlyceSource {
		SERVER
	}

	@SuppressWarnings("serial")
	public static class SlyceRequirementException extends Exception {
		public SlyceRequirementException(String message) {
			super(message);
		}
	}

	private static int searchNumber = 0;
	private static String authKey = null;
	private static String url = null;
	private static SlyceResultCallback resultCallback = null;

	public static void setAuthKey(String key) {
		authKey = key;
	}

	public static void setUrl(String serverUrl) {
		url = serverUrl;
	}

	/** The progress activity and its extras are for the real service's screen; the stand-in shows none. */
	public static void setCallbacks(SlyceResultCallback result, SlyceSuccessCallback update, SlyceFailedCallback failed,
			Class<?> progressActivity, Bundle extras) {
		resultCallback = result;
	}

	/** Searches for the image SlyceTools cached; the answer comes on the main thread after the caller returns. */
	public static void startSearch(Context context) throws SlyceRequirementException {
		if (authKey == null || url == null || resultCallback == null)
			throw new SlyceRequirementException("Auth key, URL and callbacks must be set before a search");
		if (!SlyceTools.cachedImage(context).exists())
			throw new SlyceRequirementException("No image to search for");
		final SlyceResultCallback callback = resultCallback;
		final int thisSearch = ++searchNumber;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (thisSearch == searchNumber)
					callback.searchResults(new ArrayList<SlyceProduct>());
			}
		});
	}

	public static void cancelSearch(Context context) {
		searchNumber++;
	}
}
