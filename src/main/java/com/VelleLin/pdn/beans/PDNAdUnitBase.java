/*
 * Holds an ad unit's image download state and gives default answers for the IAdUnit interface,
 * which PDNAdUnit overrides. retrieveImage is the entry point. If a bitmap is already cached, it
 * reports it to the queue listener at once. Otherwise it counts an attempt and starts an
 * ImageDownloader whose completion arrives in onImageDownloaded. That callback stores the bitmap,
 * marks success, notifies the listener and fills any image view a subclass stored. imageState
 * guards against overlapping downloads, and imageAttempts lets callers stop retrying through
 * isUnreachableImage.
 */
package com.VelleLin.pdn.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.enums.PDNAdUnitImageState;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.common.ImageDownloader;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.listeners.PDNAdsQueueListener;

import java.util.ArrayList;

public class PDNAdUnitBase implements IAdUnit, ImageDownloader.ImageDownloaderListener{

    private Bitmap image;
    private ImageDownloader imageDownloader;
    private PDNAdsQueueListener listener;
    private PDNAdUnitImageState imageState;
    private int imageAttempts;

    /**
     * Only the setter changes this flag; the download code tracks progress in imageState instead.
     */
    private boolean retrievingImage;
    private static final int MAX_NUMBER_OF_ATTEMPTS = 3;
    protected ImageView imageView;
    protected boolean isTrackedImpression;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setListener(PDNAdsQueueListener listener) {
        this.listener = listener;
    }


    public boolean isRetrievingImage() {
        return retrievingImage;
    }

    public void setRetrievingImage(boolean retrievingImage) {
        this.retrievingImage = retrievingImage;
    }

    public int getImageAttempts() {
        return imageAttempts;
    }

    public void setImageAttempts(int imageAttempts) {
        this.imageAttempts = imageAttempts;
    }
    /**
     * For example, after three retrieveImage calls that each start a download, imageAttempts is 3
     * and this returns true. retrieveImage does not check it, so callers must.
     */
    public boolean isUnreachableImage ()
    {
        return this.imageAttempts>= MAX_NUMBER_OF_ATTEMPTS;
    }


    /**
     * Unlike isRetrievingImage, this reads imageState, which retrieveImage sets and
     * onImageDownloaded changes.
     */
    public boolean isRetreivingImage ()
    {
        return this.imageState==PDNAdUnitImageState.PDNAdUnitImageStateRetrieving;
    }
    /**
     * cancel(true) may interrupt a running task. Nulling the field makes later calls do nothing.
     * Errors are logged and never rethrown.
     */
    public void cancelGetImage ()
    {
        try
        {
            if (this.imageDownloader  != null)
            {
                this.imageDownloader.cancel(true);
                this.imageDownloader=null;
            }
        } catch (Exception e) {
            Logger.log(String.format("PDNAdUnitBase.cancelGetBannerImage() error: %s", e.getMessage()));
        }
    }

    /**
     * A cached bitmap is reported without counting an attempt. Once imageState is RetriedSuccess,
     * no new download starts.
     */
    public void retrieveImage (PDNAdsQueueListener listener)
    {
        // Returns before the listener is replaced, so the listener from the call that started the
        // download gets the result.
        if (this.imageState==PDNAdUnitImageState.PDNAdUnitImageStateRetrieving)
            return; // do not start the getter! but do not notify

        this.listener = listener;

       if (image!=null) {
           if (this.listener != null) {
               this.listener.imageRetrievedForNextAd(this);

           }
           if (listener!=null)
               listener.onAdNeedToLog("Image downloaded for banner id"+this.getBannerId());
           return;
       }

        // On failure, onImageDownloaded resets imageState to null, so the next call here starts
        // another attempt.
        if (this.imageState != PDNAdUnitImageState.PDNAdUnitImageStateRetriedSuccess) {

            this.imageState = PDNAdUnitImageState.PDNAdUnitImageStateRetrieving;
            this.imageAttempts++;

            // With no URL, the state stays Retrieving and the attempt is still counted, so every
            // later call returns at the first check.
            if (getImageUrl() != null) {
                // Any earlier downloader is cancelled before it is replaced, so this path runs at
                // most one download per unit.
                cancelGetImage();
                this.imageDownloader = new ImageDownloader(this, getImageUrl());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    this.imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    this.imageDownloader.execute(new Void[0]);
            }
        }
    }


    /**
     * A null bitmap only clears the retrieving state, so a later call can try again, and notifies
     * no one. Listeners run before the image view is
     * updated. Their exceptions are logged and swallowed.
     */
    @Override
    public void onImageDownloaded(Bitmap image, String tag) {
        try
        {
            Logger.log(String.format("PDNAdUnitBase.onImageDownloaded(): Image %s has been downloaded", tag));

            if (image!=null) {
                this.image = image;
                // Success stops retrieveImage from downloading again, because the cached bitmap is
                // reused. imageAttempts is left as it is.
                this.imageState = PDNAdUnitImageState.PDNAdUnitImageStateRetriedSuccess;

                if (this.listener!=null)
                    this.listener.imageRetrievedForNextAd(this);

                if (listener!=null)
                    listener.onAdNeedToLog("Image downloaded for banner id"+this.getBannerId());

                if (this.imageView != null)
                    this.imageView.setImageBitmap(image);

            } else {
                this.imageState = null;
            }

        } catch (Exception e) {
            Logger.log(String.format("PDNAdUnitBase.onImageDownloaded() error: %s", e.getMessage()));
        }

    }

    /**
     * Returns the app-wide context from PDN rather than one held by the unit.
     */
    public Context getContext(){
        return PDN.getContext();
    }

    //INTERFACE IMPLEMENTATION METHODS


    public AdSourceType getAdSourceType() {
        // Base units report URL execution as their source; PDNAdUnit reports PDN.
        return AdSourceType.AdSourceUrlExecution;
    }

    /**
     * This and the later defaults return null or false and track nothing. PDNAdUnit overrides them
     * with values from its PDNAdUnitInfo.
     */
    public PDNAddToListInfo getPDNAddToListInfo() {
        return null;
    }

    public String getBannerId() {
        return null;
    }

    @Override
    public byte[] getImageContentByte ()
    {
        return null;
    }

    @Override
    public String getZoneId() {
        return null;
    }

    public ArrayList<AdUsagePDN> getActionUrl() {
        return null;
    }

    public String getItemName() {
        return null;
    }

    public String getPopupUrl() {
        return null;
    }

    public boolean hasAddAction() {
        return false;
    }

    public boolean hasItemName() {
        return false;
    }

    /**
     * True only once onImageDownloaded or setImage has stored a bitmap.
     */
    public boolean containsDownloadedImage()
    {
        return this.image!=null;
    }

    protected String getImageUrl() {
        return null;
    }

    @Override
    public void trackImpression(){
        //to be overloaded
    }

    @Override
    public void trackClick(){

    }

    @Override
    public void trackConversion(){
    }
}
