package com.ValsaRel.common.beans;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriConverter {
	
	/**
	 * Returns the first row's image _ID as a decimal string, not a file path, and "0" when the URI
	 * matches no rows. A missing column throws IllegalArgumentException from
	 * getColumnIndexOrThrow.
	 */
	public static String convertImageUriToPhotoId (Uri imageUri, Context context)  {
		
		Cursor cursor = null;
	    int imageID = 0;
	    
	    int thumbID = 0;
	    
	    try {
	        
	        /*********** Which columns values want to get *******/
	        String[] proj = { 
	        		MediaStore.Images.Media.DATA,
		               MediaStore.Images.Media._ID,
		               MediaStore.Images.Thumbnails._ID,
		               MediaStore.Images.ImageColumns.ORIENTATION
	               };

	        cursor = context.getContentResolver().query( 
	        		imageUri, //  Get data for specific image URI
	                proj,     //  Which columns to return
	                null,     //  WHERE clause; which rows to return (all rows)
	                null,     //  WHERE clause selection arguments (none)
	                null);    //  Order-by clause (default order)
	        
	        
	        //  Get Query Data
	        
	        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
	        // Images.Media._ID and Thumbnails._ID are both "_id", so this is the same column and
	        // thumbID always equals imageID.
	        int columnIndexThumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
	        int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

	        int size = cursor.getCount();
	        
	        /*******  If size is 0, the URI matched no image. *****/
	        
	        if (size == 0) {
	        }
	        else
	        {
	            if (cursor.moveToFirst()) {
	                
	            	imageID     = cursor.getInt(columnIndex);
	    			thumbID     = cursor.getInt(columnIndexThumb);
	    			String Path = cursor.getString(file_ColumnIndex);
	    			
	    			String CapturedImageDetails = " CapturedImageDetails : \n"
	                                      +" \n"
	                                      +" ImageID :"+imageID+"\n"
	                                      +" ThumbID :"+thumbID+"\n"
	                                      +" Path :"+Path+"\n";
	    			
	            }
	        }
	    } finally {
	        // Runs on every path, including exceptions from the column lookups.
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    
	    
	    return ""+imageID;
		

}

}
