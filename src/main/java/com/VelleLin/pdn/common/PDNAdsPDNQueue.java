/*
 * Keeps the queue of PDNAdUnit items for one placeholder size, each size with its own file. Only
 * each unit's PDNAdUnitInfo is written, and loading rebuilds a new PDNAdUnit from each stored
 * info.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.pdn.beans.PDNAdScreen;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAdUnitInfo;

import java.util.ArrayList;

public class PDNAdsPDNQueue extends PDNAdsBaseQueue<PDNAdUnit> {

	private PDNAdScreen placeholderSize;
	
	public PDNAdsPDNQueue(PDNAdScreen ps) {
		super();
		
		// Width 320 and height 50 give ad_queue320x50.ser; without a size the shared ad_queue.ser
		// is used.
		if( ps != null )
		{
			super.backupFilename = String.format("ad_queue%sx%s.ser", ps.getWidth(), ps.getHeight());
		}
		else
			super.backupFilename = "ad_queue.ser";
		
		classTag = "PDNAdsPDNQueue";
		
		// The super constructor already ran this loadQueue with the base placeholder name, so that
		// result is discarded before reading the size-specific file.
		if (ads != null)
			ads.clear();
		loadQueue();
	}
	
	@Override
	protected void saveQueue() {
		// only the ad unit infos are persisted
		synchronized (ads) {
			try {
				ArrayList<PDNAdUnitInfo> adsInfo = new ArrayList<PDNAdUnitInfo>();
				for (PDNAdUnit adUnit: ads) {
					adsInfo.add(adUnit.getAdUnitInfo());
				}
				super.saveQueue(backupFilename, adsInfo);
			} catch (Exception e) {
				Logger.log(String.format("%s.saveQueue() error: %s", classTag, e.getMessage()));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadQueue() {
		try {
			Object object = loadQueue(backupFilename);
			if(object!=null){
				// The cast is not checked first; a stored object of another type throws here or in
				// the loop, which is logged and leaves any units added so far.
				ArrayList<PDNAdUnitInfo> adsInfoLoad = (ArrayList<PDNAdUnitInfo>)object;
				if (ads == null)
					ads = new ArrayList<PDNAdUnit>();
				for (PDNAdUnitInfo adUnitInfo: adsInfoLoad) {
					PDNAdUnit adUnit = new PDNAdUnit(adUnitInfo);
					ads.add(adUnit);
				}
			} else {
				if (ads == null)
					ads = new ArrayList<PDNAdUnit>();
			}
		} catch (Exception e) {
			Logger.log(String.format("%s.loadQueue() error: %s", classTag, e.getMessage()));
		}
	}



}
