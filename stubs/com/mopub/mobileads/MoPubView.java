// Stand-in for MoPub's banner MoPubView: the ad network has no ad, so every load fails with NO_FILL and the view stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BannerAdListener bannerAdListener = null;
	private String adUnitId = null;

	public MoPubView(Context context) {
		super(context);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		bannerAdListener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** The answer comes on the main thread after the caller returns. */
	public void loadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bannerAdListener != null)
					bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
			}
		});
	}

	public void forceRefresh() {
		loadAd();
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		bannerAdListener = null;
		removeAllViews();
	}
}
