// Stand-in for the Slyce SDK's SlyceTools: keeps the image to search for in the app's cache folder.
package com.slyce.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SlyceTools {

	static File cacheFolder(Context context) {
		return new File(context.getCacheDir(), "slyce");
	}

	public static File cachedImage(Context context) {
		return new File(cacheFolder(context), "search.jpg");
	}

	public static void saveImageToFileCache(Context context, byte[] image) {
		File folder = cacheFolder(context);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(cachedImage(context));
			try {
				out.write(image);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			cachedImage(context).delete();
		}
	}

	public static void clearCachedImages(Context context) {
		File[] files = cacheFolder(context).listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
