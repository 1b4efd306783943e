/*
 * Loads a photo by file path or media-store id and shrinks it to a 45 by 45 pixel thumbnail.
 */
package com.ValsaRel.common.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.VelleLin.Shopper.ShopperApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GetImageByPhotoId {
	
	public GetImageByPhotoId(){		
	}
	
	/**
	 * For example, "/sdcard/a.jpg" is opened as a file, while "42" becomes the external
	 * media-store image with id 42.
	 */
	public Bitmap getPhoto(String photoId) {
	    Bitmap photo = null;
        Uri uri; 
	    try {
        // a path means a file, otherwise an id in the external media store
        if(photoId.contains("/")){
        uri = Uri.fromFile(new File(photoId));
        }
        else {
        uri = Uri.withAppendedPath(
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + photoId);
        }
		    // The stream is closed in finally even if decoding throws, and the null check allows
		    // for the resolver returning no stream.
		    InputStream in = ShopperApp.getContext().getContentResolver().openInputStream(uri);
		    Bitmap temp;
		    try {
		        temp = BitmapFactory.decodeStream(in);
		    } finally {
		        if (in != null) in.close();
		    }
		    if (temp != null) { 
		        // extractThumbnail returns a centered 45 by 45 bitmap; the full-size decode is
		        // recycled right away to free its memory.
		        photo = ThumbnailUtils.extractThumbnail(temp, 45, 45);
		        temp.recycle();
		    }
	    } catch(IOException e){
	    	
	    }
	    // Null when the source cannot be opened, for example a missing file raising an
	    // IOException, or when it does not decode as an image.
	    return photo;
	}
}
