package com.ValsaRel.common.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files kept under the app's cache directory, e.g. category photos stored by name.
 */
public class FileCache {

	/**
	 * The directory is created on first use.
	 */
	public static File getCacheDirectory(Context context) {
		File cacheDir = new File(context.getCacheDir(), "FileCache");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}

	/**
	 * Writes the bitmap as PNG, replacing the file. A failure is only logged.
	 */
	public static void writeFile(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.log("FileCache.writeFile error: " + e.getMessage(), 1);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
