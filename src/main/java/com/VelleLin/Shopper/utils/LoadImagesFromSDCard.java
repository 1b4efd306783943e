/*
 * Decodes an image from device storage on a background thread into a small bitmap and delivers it
 * on the UI thread. The path is either a file path containing '/' or a media-store image id
 * appended to the external images URI. Decoding reads the image twice: first only its bounds, to
 * pick a power-of-two sample size aimed at 100x100, then the downsampled pixels. The bitmap goes
 * to a registered listener along with the set position. With no listener, it goes straight into
 * the ImageView; in list mode that happens only when the view's tag still equals this task's
 * position.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void> {
    private final String TAG = "LoadImagesFromSDCard";
    Context mContext;
    Bitmap mBitmap;
    int mPosition;
    ImageView mItemPhoto;
    boolean mIsListItemsScreen;
    public interface OnImageLoadedListener {
        public void onImageLoaded(Bitmap bitmap, int position);
    }

    OnImageLoadedListener mListener = null;

    public LoadImagesFromSDCard(Context context, ImageView imageView) {
        mContext = context;
        mItemPhoto = imageView;
    }

    @Override
    protected Void doInBackground(String... path) {
        try {
            Uri uri = null;
            // For example, "/sdcard/a.jpg" becomes a file URI, while "1234" is appended to the
            // external images URI.
            if (path[0].contains("/")) {
                uri = Uri.fromFile(new File(path[0]));
            } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + path[0]);
            }
            mBitmap = decodeSampledBitmapFromUri(uri,
                    100, 100);
        } catch (IOException e) {
            e.printStackTrace();
            // Cancelling means onPostExecute is not called, so nothing is delivered for a failed
            // read.
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void v) {
        if (mListener != null) {
            mListener.onImageLoaded(mBitmap, mPosition);
        } else {
            if (mBitmap != null && mItemPhoto != null) {
                if(mIsListItemsScreen) {
                    // The view's tag must be a non-null Integer. A mismatch means the view now
                    // shows another row, so the bitmap is not applied.
                    if(mPosition== (int)mItemPhoto.getTag()) {
                        mItemPhoto.setImageBitmap(null);
                        mItemPhoto.setImageBitmap(mBitmap);
                    }
                } else {
                    mItemPhoto.setImageBitmap(null);
                    mItemPhoto.setImageBitmap(mBitmap);
                }

            }
        }
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // For example, a 1600x1200 image with 100x100 requested has halves of 800x600. The
            // loop gives 2, then 4, then 8, and stops because 600/8=75 is not above 100; decoding
            // at 8 yields 200x150.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    private Bitmap decodeSampledBitmapFromUri(final Uri uri,
                                              int reqWidth, int reqHeight) throws IOException {
        Bitmap bm = null;

        InputStream input = mContext.getContentResolver().openInputStream(uri);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (input.markSupported()) {
            // Marking lets reset rewind the stream after the bounds pass; streams that cannot
            // rewind are closed and reopened instead.
            input.mark(Integer.MAX_VALUE);
        }
        BitmapFactory.decodeStream(input, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (input.markSupported()) {
            input.reset();
        }
        else {
            input.close();
            input = mContext.getContentResolver().openInputStream(uri);
        }

        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeStream(input, null, options);
        input.close();

        return bm;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        mListener = listener;
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public void setIsListItemScreen(boolean isListItemsScreen) {
        mIsListItemsScreen = isListItemsScreen;
    }
}
