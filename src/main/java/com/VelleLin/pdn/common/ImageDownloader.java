/*
 * Loads one bitmap off the UI thread as an AsyncTask and hands it, with its URL, to a listener on
 * the UI thread. With caching on, a file name is taken from the URL tail and looked up under the
 * app cache's pdn_cache folder. On a miss, the whole response is fetched with Apache HttpClient,
 * written to that file and decoded from it; if the write fails, the image is decoded straight from
 * an HttpURLConnection stream. The bitmap travels from doInBackground to onPostExecute in the bmp
 * field. Every failure ends as a null bitmap.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.VelleLin.PDN;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageDownloader extends AsyncTask<Void, Integer, Void> {

    /**
     * May be null, in which case the result is simply dropped.
     */
    private ImageDownloaderListener listener = null;
    private String url;
    private Bitmap bmp;
    /**
     * False unless the three-argument constructor sets it.
     */
    private boolean useCache=false;

    private static final String TAG = "ImageDownloader";
    private static final String CACHE_DIRECTORY = "pdn_cache";

    // verifies the session against the requested host name
    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates each check to the platform default verifier and adds no rule of its own.
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    };

    //Constructor
    public ImageDownloader(ImageDownloaderListener listenerObj, String url)
    {
        this.url = url;
        this.listener = listenerObj;
        this.bmp = null;
    }

    public ImageDownloader(ImageDownloaderListener listenerObj, String url, boolean useCache)
    {
        // Chaining first sets the url and listener and clears bmp, then applies the cache flag.
        this(listenerObj, url);
        this.useCache = useCache;
    }

    //pre download event
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //download
    protected Void doInBackground(Void... params) {
        //work with caching
        if (useCache) {
            Context ctx = PDN.getContext();
            // The folder lives under the app's private cache directory, which the system may clear
            // at any time.
            String cacheDirPath = ctx.getCacheDir().getPath()+"/"+CACHE_DIRECTORY;
            File cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()){
                cacheDir.mkdirs();
            }

            //do we have it cached ?
            String filename = getFilenameFromUrl(this.url);
            if (filename!=null) {
                File cacheFile = new File(cacheDirPath+"/"+filename);
                // A missing or undecodable cache file counts as a miss, and the re-download
                // replaces it.
                this.bmp = getBitmapFromFile(cacheFile);
                if (this.bmp==null) {
                    //we don't have cached file - download and cache
                    boolean fileSaved = cacheFile(this.url, cacheFile);
                    if (fileSaved) {
                        //we've cached the file - load from the cache now
                        this.bmp = getBitmapFromFile(cacheFile);
                    } else {
                        //we couldn't save to the file - fallback to downloading the image
                        this.bmp = getBitmapFromUrl(this.url);
                    }
                }
            }
        } else {
            //don't work with caching - just download the image
            this.bmp = getBitmapFromUrl(this.url);
        }

        // The result is passed through the bmp field, not through this return value.
        return null;
    }

    //update status (if possible) during the download
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    //called after download is complete (ui thread)
    protected void onPostExecute(Void result) {
        //notify the listener that we downloaded the image
        if (this.listener!=null) {
            // Runs on the UI thread with whatever bmp holds, including null after any failure;
            // AsyncTask skips this call once the task is cancelled.
            this.listener.onImageDownloaded(this.bmp, this.url);
        }

        //post download event
        super.onPostExecute(result);
    }

    //utility functions
    private Bitmap getBitmapFromUrl(String strUrl) {
        URL url;
        HttpURLConnection urlConnection;
        InputStream in = null;
        Bitmap bmp=null;
        try {
            url = new URL(strUrl);
            // A malformed URL or a failure to open the connection returns null before any
            // download.
            urlConnection = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("ImageDownloader.getBitmapFromUrl() error: "+e.getMessage());
            return null;
        }

        try {
            // The inner catch keeps download errors from escaping, so bmp stays null; the outer
            // catch only sees errors thrown while closing.
            try {
                urlConnection.connect();
                in = urlConnection.getInputStream();
                // decodeStream returns null when the bytes are not an image.
                bmp = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // a failed download only yields no image
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("ImageDownloader.getBitmapFromUrl() error: "+e.getMessage());
            return null;
        }
        return bmp;
    }

    public Bitmap getBitmapFromFile(File file)
    {
        // A missing file returns null, which the caller treats as a cache miss.
        if (!file.exists()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        Context context = PDN.getContext().getApplicationContext();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // With screen, target and source density all equal, the decoder does no scaling, so file
        // pixels map 1:1 to bitmap pixels.
        options.inScreenDensity = metrics.densityDpi;
        options.inTargetDensity = metrics.densityDpi;
        options.inDensity = metrics.densityDpi;

        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    //caching
    private String getFilenameFromUrl(String url)
    {
        String filename = null;

        //get the original filename from the URL
        if (url.toLowerCase().startsWith("http") && url.contains("/")) {
                // Requires a lowercase "http" prefix (which also matches https) and a slash; the
                // name is everything after the last slash, query string included. E.g. a URL
                // ending in /img/a.png gives "a.png".
                filename = url.substring(url.lastIndexOf("/")+1);
        }
        return filename;
    }

    private boolean cacheFile(String url, File cacheFile)
    {
        boolean fileSaved=false;
        if (cacheFile!=null) {

            //delete the file if it already exists
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            //get the image file
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);

            try
            {
                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // The whole body is held in memory before any of it is written.
                    byte [] fileByteArray = EntityUtils.toByteArray(response.getEntity());

                    DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(cacheFile));
                    try {
                        outputStream.write(fileByteArray);
                        outputStream.flush();
                    } finally {
                        // The stream closes even if the write throws; that IOException is caught
                        // below, and fileSaved stays false.
                        outputStream.close();
                    }

                    fileSaved = true;
                }

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                Logger.log("ImageDownloaderIOException file download" + e.getMessage());
            } finally {
                // Connections are released on every path, whether the request succeeds, returns
                // non-200 or throws.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return fileSaved;

    }

    public interface ImageDownloaderListener {
        /**
         * bmp is null whenever loading failed.
         */
        public void onImageDownloaded(Bitmap bmp, String url);
        public Context getContext();
    }
}
