package com.ValsaRel.common.commonUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Shows web images in ImageViews. Each download runs on the SDK's ImageDownloader; bitmaps are
 * kept in memory until clearCache. A view recycled for another URL meanwhile keeps the newer one.
 */
public class ImageDownloader {

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final WeakHashMap<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public void download(final String url, final ImageView imageView) {
		requested.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new com.VelleLin.pdn.common.ImageDownloader(new com.VelleLin.pdn.common.ImageDownloader.ImageDownloaderListener() {
			public void onImageDownloaded(Bitmap bmp, String u) {
				if (bmp == null) return;
				cache.put(url, bmp);
				if (url.equals(requested.get(imageView)))
					imageView.setImageBitmap(bmp);
			}

			public Context getContext() {
				return imageView.getContext();
			}
		}, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void clearCache() {
		cache.clear();
	}
}
