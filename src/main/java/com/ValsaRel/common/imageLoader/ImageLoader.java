package com.ValsaRel.common.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.VelleLin.pdn.common.ImageDownloader;

import java.io.File;
import java.util.WeakHashMap;

/**
 * Loads web images into ImageViews on the SDK's ImageDownloader, optionally through FileCache.
 * A view recycled for another URL meanwhile keeps the newer one.
 */
public class ImageLoader {

	private Context context;
	private final WeakHashMap<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * With useCache set, a copy kept in FileCache (named by the URL's hash) is shown without a
	 * download, and each download is kept there.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean useCache) {
		requested.put(imageView, url);
		final File file = new File(FileCache.getCacheDirectory(context), String.valueOf(url.hashCode()));
		if (useCache && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		new ImageDownloader(new ImageDownloader.ImageDownloaderListener() {
			public void onImageDownloaded(Bitmap bmp, String u) {
				if (bmp == null) return;
				if (useCache) FileCache.writeFile(bmp, file);
				if (url.equals(requested.get(imageView)))
					imageView.setImageBitmap(bmp);
			}

			public Context getContext() {
				return context;
			}
		}, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
