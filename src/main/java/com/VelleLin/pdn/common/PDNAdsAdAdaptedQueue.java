/*
 * Keeps a persisted queue of PDNAdAdaptedAd items by reusing the base queue's head insertion,
 * trimming and image-download logic. It differs only in its backup file and in reading that file
 * back as a plain ArrayList.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.pdn.beans.PDNAdAdaptedAd;

import java.util.ArrayList;

public class PDNAdsAdAdaptedQueue extends PDNAdsBaseQueue<PDNAdAdaptedAd> {
	public PDNAdsAdAdaptedQueue() {
		super();
		backupFilename = "ad_adapted_queue.ser";
		classTag = "PDNAdsAdAdaptedQueue";
		
		// The superclass constructor has already run this overridden loadQueue with the base
		// placeholder file name, so the list is cleared before reloading from ad_adapted_queue.ser
		// to avoid carrying those entries over.
		if (ads != null)
			ads.clear();
		loadQueue();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadQueue() {
		try {
			Object object = loadQueue(backupFilename);
			// Only an ArrayList is accepted; anything else, or a missing file (null), leaves an
			// empty list, so ads is never null after this returns normally.
			if(object!=null && object instanceof ArrayList<?>) {
				ArrayList<PDNAdAdaptedAd> ads_loaded = (ArrayList<PDNAdAdaptedAd>)object;
				if (ads == null)
					ads = new ArrayList<PDNAdAdaptedAd>();
				ads.addAll(ads_loaded);
			} else {
				if (ads == null)
					ads = new ArrayList<PDNAdAdaptedAd>();
			}
		} catch (Exception e) {
			Logger.log(String.format("%s.loadQueue() error: %s", classTag, e.getMessage()));
		}
		
	}
		
}
