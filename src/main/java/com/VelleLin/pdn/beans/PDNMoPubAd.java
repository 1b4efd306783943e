/*
 * Represents an ad from the MoPub source and tracks its impressions, clicks and conversions. For
 * each event it takes the matching URL list from the ad unit's usage data and queues it on the
 * shared PDNARTransactionQueue instance. Impressions are reported at most once per instance, while
 * clicks and conversions are reported on every call.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNARTransactionQueue;

import java.io.Serializable;
import java.util.ArrayList;

public class PDNMoPubAd extends PDNAdUnitBase implements Serializable {

    public PDNMoPubAd(String adId, PDNAdUnitInfo adUnitInfo) {
        this.adId = adId;
        this.adUnitInfo = adUnitInfo;
    }

    private static final long serialVersionUID = 643218934989247832L;
    private String adId;

    @Override
    public AdSourceType getAdSourceType(){
        return AdSourceType.AdSourceMoPub;
    }

    public String getAdId(){
        return adId;
    }
    public void setAdId(String adId){
        this.adId = adId;
    }

    private PDNAdUnitInfo adUnitInfo;

    @Override
    public void trackImpression() {
        Logger.log("PDNMoPubAd.trackImpression start");
        // isTrackedImpression comes from the base class. It is set after this check even when
        // adUnitInfo is null, and adUnitInfo has no setter, so an ad built without unit info never
        // reports an impression.
        if (adUnitInfo != null && !isTrackedImpression) {
            Logger.log(String.format("PDNMoPubAd.trackImpression tracked impression [%s]", adUnitInfo.getAdUnitUsageData().getImpressionUrls()));
            reportImpression(adUnitInfo.getAdUnitUsageData().getImpressionUrls());
        }
        isTrackedImpression = true;
    }

    @Override
    public void trackClick() {
        // There is no once-only flag here, so every click queues the click URLs again.
        if (adUnitInfo != null) {
            reportImpression(adUnitInfo.getAdUnitUsageData().getClickUrls());
        }
    }

    @Override
    public void trackConversion() {
        if (adUnitInfo != null) {
            reportImpression(adUnitInfo.getAdUnitUsageData().getActionUrls());
        }
    }

    @Override
    public boolean containsDownloadedImage() {
        // Returns a constant true, and isRetrievingImage returns a constant false, so this ad type
        // has no image-download step.
        return true;
    }

    @Override
    public boolean isRetrievingImage() {
        return false;
    }

    private void reportImpression(ArrayList<AdUsagePDN> adUsageList) {
        // A null or empty list never touches the queue.
        if (adUsageList != null && adUsageList.size() > 0) {
            PDNARTransactionQueue trqueue = PDNARTransactionQueue.getInstance();
            trqueue.addAdUsage(adUsageList);
        }
    }
}
