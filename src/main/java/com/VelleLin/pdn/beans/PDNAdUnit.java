/*
 * Wraps a PDNAdUnitInfo and presents it as an ad unit. Most getters delegate to the wrapped info
 * and fall back to an empty string, null, false or a default type when no info is set. Tracking
 * calls take the impression, click or action usage lists from the info's usage data and pass any
 * non-empty list to the shared PDNARTransactionQueue. Image state and the image view live in
 * PDNAdUnitBase. loadImageIntoImageView stores the view there before starting a download with this
 * unit as its callback target, and the base class's onImageDownloaded then fills that view.
 */
package com.VelleLin.pdn.beans;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.enums.PDNAdType;
import com.VelleLin.pdn.common.ImageDownloader;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNARTransactionQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNAdUnit extends PDNAdUnitBase {

    /**
     * Only the item-targeted constructor or the setters set these; the other constructors leave
     * both null.
     */
    private String targetedItemID, targetedItemName;
    private PDNAdUnitInfo adUnitInfo;
    /**
     * Only its accessor pair reads or writes this flag, for use by callers.
     */
    private boolean sessionAddedToList;

    /**
     * Calls the base no-argument constructor implicitly. A null info is accepted, and the
     * null-guarded getters then return their fallbacks.
     */
    public PDNAdUnit (PDNAdUnitInfo adUnitInfo)
    {
        this.adUnitInfo = adUnitInfo;
    }

    public PDNAdUnit (PDNItemTargetedAd itemTargetedAd)
    {
        super();
        this.targetedItemID=itemTargetedAd.getTargetedItemId();
        this.targetedItemName=itemTargetedAd.getTargetedItemName();
        this.adUnitInfo=itemTargetedAd.getAdUnitInfo();
    }

    /**
     * A JSON parse error from PDNAdUnitInfo is rethrown unchecked as a RuntimeException. Any other
     * exception is logged and rethrown as is, so no unit is returned on failure.
     */
    public PDNAdUnit(JSONObject adUnitInfo) throws Exception {
        super ();
        try {
            this.adUnitInfo = new PDNAdUnitInfo(adUnitInfo);
        } catch (JSONException e) {
            throw new RuntimeException("Error in ListItemObj constructor :" + e.getMessage());
        } catch (Exception e) {
            Logger.log("PDNAdUnit.constructor parsing from JSON error: " + e.getMessage());
            throw e;
        }
    }
    public PDNAdUnitInfo getAdUnitInfo() {
        return adUnitInfo;
    }
    public void setAdUnitInfo(PDNAdUnitInfo adUnitInfo) {
        this.adUnitInfo = adUnitInfo;
    }
    public boolean isSessionAddedToList() {
        return sessionAddedToList;
    }
    public void setSessionAddedToList(boolean sessionAddedToList) {
        this.sessionAddedToList = sessionAddedToList;
    }

    public String getTargetedItemID()
    {
        return this.targetedItemID;
    }
    public void setTargetedItemID(String value)
    {
        this.targetedItemID=value;
    }
    public String getTargetedItemName()
    {
        return this.targetedItemName;
    }
    public void setTargetedItemName(String value)
    {
        this.targetedItemName=value;
    }

    /**
     * Unlike getPDNAddToListInfo, this builds the info even when adUnitInfo is null.
     */
    public PDNAddToListInfo toAddToListInfo()
    {
        return new PDNAddToListInfo(this.adUnitInfo);
    }

    public boolean isCoupon()
    {
       if (adUnitInfo != null)
         return adUnitInfo.isCoupon();
        else
           return false;
    }

    /**
     * There is no null guard here, so adUnitInfo must be set before calling. getItemName returns
     * the same name with a null fallback.
     */
    public String getName()
    {
        return adUnitInfo.getShopperItemName();
    }
    /**
     * Falls back to an empty string, while getPopupUrl returns null for the same URL.
     */
    public String getClickUrl() {
        if (adUnitInfo != null)
            return adUnitInfo.getUrl();
        else
           return "";
     }

    public String getImageURL() {
        if (adUnitInfo != null)
            return adUnitInfo.getImageUrl();
        else
            return "";
    }

    /**
     * With no info, the unit reports the offer-or-coupon type.
     */
    public PDNAdType getAdType()
    {
        if (adUnitInfo != null)
            return adUnitInfo.getAdType();
        else
            return PDNAdType.PDNAdTypeOfferOrCoupon;
    }

    /**
     * The flag is set even when adUnitInfo is null, so an info set later never gets its impression
     * reported. Repeated calls report at most once.
     */
    @Override
    public void trackImpression(){
        if (adUnitInfo!=null && !isTrackedImpression)
        {
            reportImpression (adUnitInfo.getAdUnitUsageData().getImpressionUrls());
        }
        isTrackedImpression=true;
    }

    /**
     * Unlike trackImpression, there is no once-only flag, so each call queues the click URLs
     * again.
     */
    @Override
    public void trackClick(){
        if (adUnitInfo!=null)
        {
            reportImpression (adUnitInfo.getAdUnitUsageData().getClickUrls());
        }
    }

    @Override
    public void trackConversion(){
        if (adUnitInfo!=null)
        {
            reportImpression (adUnitInfo.getAdUnitUsageData().getActionUrls());
        }
    }

    /**
     * Null or empty lists are dropped here, so the queue only receives lists with at least one
     * entry.
     */
    private void reportImpression (ArrayList<AdUsagePDN> urls)
    {
            if (urls!=null && urls.size()>0)
                PDNARTransactionQueue.getInstance().addAdUsage(urls);

    }
    public AdSourceType getAdSourceType()
    {
        return AdSourceType.AdSourcePDN;
    }

    /**
     * Does not touch imageState or imageAttempts, so this path stays outside retrieveImage's retry
     * accounting. Passing null still replaces the stored view, so an earlier download no longer
     * fills the old view.
     */
    public void loadImageIntoImageView(ImageView imageView) {
        this.imageView = imageView;
        if(this.imageView!=null && this.adUnitInfo != null) {
                ImageDownloader imageDwn = new ImageDownloader(this, adUnitInfo.getImageUrl(), true);
                // On Honeycomb and later, THREAD_POOL_EXECUTOR lets downloads run in parallel,
                // where plain execute() runs tasks one at a time. Older releases only offer
                // execute().
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    imageDwn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    imageDwn.execute(new Void[0]);
        }
    }

    public void loadTitleIntoLabel(TextView label) {
        if (adUnitInfo != null && label != null)
            label.setText(getAdUnitInfo().getShopperItemName());
    }

    /**
     * Sets a fixed drawable whatever the ad data; a null view throws.
     */
    public void loadAdIconIntoImageView(ImageView imageView) {
        imageView.setImageResource(R.drawable.shopper_icon);
    }

    public void loadAddIconIntoButton(ImageButton addButton) {
        addButton.setImageResource(R.drawable.selector_plus);
    }
    public void loadAddedIconIntoButton(ImageButton addedButton) {
        addedButton.setImageResource(R.drawable.add_button_added);
    }

    @Override
    protected String getImageUrl()
    {
        if (this.adUnitInfo != null)
            return this.adUnitInfo.getImageUrl();
        else
           return null;
    }

    @Override
    public boolean hasAddAction()
    {
        if (this.adUnitInfo != null)
            return this.adUnitInfo.hasAddAction();
        else
            return false;
    }
    @Override
    public boolean hasItemName()
    {
        if (this.adUnitInfo != null)
            return this.adUnitInfo.hasShopperItemName();
        else
            return false;
    }
    @Override
    public String getPopupUrl() {
        if (this.adUnitInfo != null)
            return this.adUnitInfo.getUrl();
        else
            return null;
    }

    @Override
    public PDNAddToListInfo getPDNAddToListInfo() {
        if (this.adUnitInfo != null)
            return new PDNAddToListInfo(this.adUnitInfo);
        else
            return null;
    }
    @Override
    public String getBannerId() {
        if (adUnitInfo != null)
            return adUnitInfo.getBannerId();
        else
            return null;
    }

    @Override
    public byte[] getImageContentByte() {
        if (adUnitInfo != null)
            return adUnitInfo.getImageContentByte();
        else
           return null;
    }
    @Override
    public String getItemName() {
        if (adUnitInfo != null)
            return adUnitInfo.getShopperItemName();
        else
           return null;
    }
    @Override
    public ArrayList<AdUsagePDN> getActionUrl() {
        if (adUnitInfo != null && adUnitInfo.getAdUnitUsageData() != null)
            return adUnitInfo.getAdUnitUsageData().getActionUrls();
        else
           return null;
    }

    /**
     * An ad whose info names a source other than PDN counts as having an image even with no
     * bitmap, so such an ad returns true while image is still null. PDN-sourced ads, and units
     * with no info, need a bitmap stored in the base class.
     */
    @Override
    public boolean containsDownloadedImage() {
        if (adUnitInfo != null) {

            if (adUnitInfo.getSourceType() != AdSourceType.AdSourcePDN)
                return true;

            return super.containsDownloadedImage();
        } else
            return super.containsDownloadedImage();
    }

    @Override
    public String getZoneId() {
        if (adUnitInfo != null)
            return adUnitInfo.getSourceZoneId();
        else
            return null;
    }
}
