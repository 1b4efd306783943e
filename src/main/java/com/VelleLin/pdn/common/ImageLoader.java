/*
 * Wraps one cached ImageDownloader for a caller that tracks items by position. The download starts
 * inside the constructor, and the result is forwarded to the listener along with the position it
 * was created with.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageLoader implements ImageDownloader.ImageDownloaderListener {
    public interface ImageLoaderListener {
        public void onImageLoaded(Bitmap bitmap, int position, String url);
        public Context getContext();
    }
    private ImageLoaderListener listener;
    private int position;
    private String url;
    private ImageDownloader imageDownloader=null;

    //Constructor
    public ImageLoader(ImageLoaderListener listener, int position, String url) {
        this.listener = listener;
        this.position = position;
        this.url = url;
        this.imageDownloader = new ImageDownloader(this, url, true);
        // From API 11, plain execute runs tasks one at a time, so the thread-pool executor lets
        // several loads proceed in parallel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            this.imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.imageDownloader.execute();
        }
    }

    public void onImageDownloaded(Bitmap bmp, String url) {
        if (this.listener!=null) {
            // The position lets the caller match the bitmap to the item that asked for it, even if
            // the list has moved on.
            this.listener.onImageLoaded(bmp, this.position, url);
        }
    }

    public Context getContext() {
        if (this.listener!=null) {
            return this.listener.getContext();
        }
        return null;
    }

    public void cancelImageLoad() {
        if (this.imageDownloader!=null) {
            // cancel(true) may interrupt the download, and AsyncTask then skips onPostExecute, so
            // this loader's listener is never called. Clearing the field makes a second cancel a
            // no-op.
            this.imageDownloader.cancel(true);
            this.imageDownloader=null;
        }
    }

    /**
     * Lets a caller check whether this loader still serves the URL it now wants.
     */
    public String getUrl() {
        return this.url;
    }
}
