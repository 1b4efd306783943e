/*
 * Downloads up to ten background images once per process on a worker thread into a static Vector,
 * then hands them out in rotation. getImage reads that Vector while the download may still be
 * filling it. loadImages must have run first, because the Vector is created only there.
 */
package com.VelleLin.Shopper.managers;

import android.graphics.drawable.Drawable;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class BackgroundImagesLoader {
	private final static int numOfImages = 10;
	static Vector<Drawable> images;
	private static int currentPage = 1;

	public static void loadImages(){
		if (isTimeToLoad()){
			loadImagesFromUrl();
		}
	}

	private static boolean isTimeToLoad(){
		if (images == null){
			return true;
		}
		return false;
	}

	private static void loadImagesFromUrl(){
		// Assigned before the thread starts, so later loadImages calls see a non-null Vector and
		// start no second download.
		images = new Vector<Drawable>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i <= numOfImages; i++){
					String imageUrlString;
					// Numbers 1 to 9 are zero-padded: i=3 gives _03 and i=10 gives _10.
					if (i != 10){
						imageUrlString = "http://images.example/hs_background_0" + i + "~ipad.jpg";
					}else{
						imageUrlString = "http://images.example/hs_background_" + i + "~ipad.jpg";
					}
					try{
						Logger.log("BackgroundImagesLoader.loadImagesFromUrl(): URL = " + imageUrlString, 0);

						InputStream is = (InputStream) new URL(imageUrlString).getContent();
						try{
							Drawable d = Drawable.createFromStream(is, "src name");
							images.add(d);
						}finally{
							is.close();
						}
					}catch (Exception e) {
						Logger.log("BackgroundImagesLoader.loadImagesFromUrl() error " + e.getMessage(), 1);
						// Stops at the first failure, so the Vector holds only the images loaded
						// before it, in order.
						break;
					}
				}
			}
		}).start();
	}

	public static Drawable getImage(){
		// Advances before reading, so the first call returns the second image; after 10 it wraps
		// to 1, which is element 0.
		currentPage++;
		if (currentPage > numOfImages){
			currentPage = 1;
		}
		// Returns null when that slot is not loaded yet, for example with 4 images loaded and
		// currentPage at 5.
		if (currentPage > images.size() || images.size() <= 0){
			return null;
		}
		return images.elementAt(currentPage - 1);
	}
}
