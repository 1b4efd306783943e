/*
 * Holds up to five ad units, newest at the head, and saves them by Java serialization to an
 * app-private file after each insert or removal. Callers take ads through moveToNextAd, which
 * hands out the head, or the first ad of a zone, only once its image is downloaded. Image
 * downloads go through the internal imageDownloaderListener, which forwards a finished download to
 * the external listener only while that ad is still at the head for its zone. Subclasses set
 * backupFilename and override loadQueue to fill ads. Most methods lock on or read ads, so it must
 * be non-null before they are used.
 */
package com.VelleLin.pdn.common;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.interfaces.IAdUnit;
import com.VelleLin.pdn.listeners.PDNAdsQueueListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PDNAdsBaseQueue<T extends IAdUnit> {
	/**
	 * Cap applied after each insert; entries beyond this index are dropped from the tail.
	 */
	public static final int maxAdQueueSize = 5;
	protected ArrayList<T> ads;
	protected PDNAdsQueueListener listener;
	protected String backupFilename = "REPLACE_THIS";
	protected String classTag = "PDNAdsBaseQueue";
	/**
	 * Last ad handed out by moveToNextAd, or the new head after an unreachable-image head was
	 * dropped.
	 */
	protected T currentAdUnit;
	
	/**
	 * The base loadQueue does nothing, but a subclass override runs here, before the subclass
	 * constructor body has set its own backupFilename.
	 */
	public PDNAdsBaseQueue() {
		loadQueue();
	}
	
	protected void loadQueue() { }
	
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Starts image downloads for at most the first two ads in the queue, logging each through the
	 * external listener.
	 */
	public void loadAllImages(){
		synchronized (ads) {
			
		
			int count = 0;
			for(T currentAd: ads){
				if(count >= 2){
				    break;
				}
				if (listener != null) {
					listener.onAdNeedToLog("Start getting image for bannerID : " + currentAd.getBannerId());
				}
				currentAd.retrieveImage(imageDownloaderListener);
				count++;
			}
		}
	}
	
	/**
	 * Each non-null ad is inserted at index 0 in turn, so the argument's last element ends up
	 * first: inserting [a, b] into [x] gives [b, a, x]. Only the new head starts downloading, and
	 * the file is saved after the lock is released.
	 */
	public void insertAds(ArrayList<T> ads) {
		if (ads != null) {
			synchronized (this.ads) {
				
				for (T ad : ads) {
					if (ad != null) {
						this.ads.add(0, ad);
					}
				}
				// With 7 entries, removeAdsFromQueue drops indices 6 and 5, so the oldest ads go.
				if (this.ads.size() > maxAdQueueSize) {
					removeAdsFromQueue();
				}
				
				if (listener != null && !this.ads.isEmpty()) {
					listener.onAdNeedToLog("Start getting image for bannerID : " + this.ads.get(0).getBannerId());
				}
				if (!this.ads.isEmpty()) {
					this.ads.get(0).retrieveImage(imageDownloaderListener);
				}
			}
			saveQueue();
		}
		
	}
	
	/**
	 * Takes no lock itself; insertAd and insertAds call it while holding the ads lock. Walking
	 * from the tail keeps the lower indices valid while removing, and each removed ad has its
	 * download cancelled first. An exception stops the loop and is only logged.
	 */
	public void removeAdsFromQueue(){
			try{
				for(int i = ads.size()-1; i >= maxAdQueueSize; i--){
					ads.get(i).cancelGetImage();
					ads.remove(i);
				}
			} 
			catch(Exception e){
				Logger.log(String.format("%s.removeAdsFromQueue() error: %s", classTag, e.getLocalizedMessage()));
			}
	}
	
	/**
	 * Empties the queue from the tail, cancelling each download; the file is not rewritten here,
	 * so the saved queue stays as it was until the next save.
	 */
	public void removeAllAdsFromQueue(){
 			try{
 				for(int i = ads.size()-1; i >= 0; i--){
					ads.get(i).cancelGetImage();
					ads.remove(i);
 				}			
 			} 
 			catch(Exception e){
 				Logger.log(String.format("%s.removeAllAdsFromQueue() error: %s", classTag, e.getLocalizedMessage()));
 			}
	}
	
	public int maxNumberOfAdsInQueue(){
		return maxAdQueueSize;
	}
	
	/**
	 * Unlike insertAds, the download is started for the inserted ad itself even if trimming has
	 * just happened.
	 */
	public void insertAd(T ad) {
		if (ad != null) {
			synchronized (this.ads) {
				
				this.ads.add(0, ad);
				if (this.ads.size() > maxAdQueueSize) {
					removeAdsFromQueue();
				}
				ad.retrieveImage(imageDownloaderListener);
			}
			saveQueue();
		}
		
	}
	
	public void setListener(PDNAdsQueueListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the head (or first ad of the zone) only when its image is downloaded; that ad is
	 * removed, the file saved and the next ad's image prefetched. In every other case the result
	 * is null, including on an exception.
	 */
	public T moveToNextAd(String zoneId){
		T nextAd = getPeekHead(zoneId);
		try {
			if (nextAd != null && nextAd.containsDownloadedImage()) {
				
				synchronized (this.ads) {
					currentAdUnit = nextAd;
					ads.remove(nextAd);
				}
				saveQueue();
				
				nextAd = getPeekHead(zoneId);
				if (nextAd != null && !nextAd.containsDownloadedImage()) {
					if (!nextAd.isRetreivingImage()) {
						nextAd.retrieveImage(imageDownloaderListener);
					}
				}
				return currentAdUnit;
			} else {
				
				
				// A head whose image can't be reached is dropped so the queue can advance; the
				// next candidate becomes currentAdUnit and starts downloading, but null is still
				// returned for this call.
				if (nextAd != null && nextAd.isUnreachableImage()) {
					synchronized (this.ads) {
						ads.remove(nextAd);
					}
					saveQueue();
					nextAd = getPeekHead(zoneId);
					currentAdUnit = nextAd;
				}
				
				if (nextAd != null && !nextAd.isRetreivingImage()) {
					nextAd.retrieveImage(imageDownloaderListener);
				}
			}
		} catch (Exception e) {
			Logger.log(String.format("%s.moveToNextAd() error: %s", classTag, e.getLocalizedMessage()));
		}
		return null;
	}
	
	/**
	 * A null, blank or "0" zone means the absolute head; otherwise the first ad with that zone, or
	 * null if none matches.
	 */
	private T getPeekHead(String zoneId) {
		if (ads.size() <= 0) {
			return null;
		} else {
			if (isZoneIdEmpty(zoneId)) {
				return ads.get(0);
			} else {
				return getFirstAdForZone(zoneId);
			}
		}

	}
	
	/**
	 * True when item is the ad that moveToNextAd would currently return for item's own zone.
	 */
	public boolean compareNext(T item) {
		String zoneId = getZoneIdFromAdUnit(item);
		IAdUnit nextItem = getPeekHead(zoneId);
		if (nextItem != null && nextItem.equals(item)) {
			return true;
		} else {
			return false;
		}
	}
	
	private T getFirstAdForZone(String zoneId) {
		T ad = null;
		if (ads != null) {
			// The loop stops at the first match because ad becomes non-null.
			for (int i = 0; i < ads.size() && ad == null; i++) {
				T currentAd = ads.get(i);
				String currentZoneId = getZoneIdFromAdUnit(currentAd);
				if (!isZoneIdEmpty(currentZoneId)) {
					if (currentZoneId.equals(zoneId)) {
						ad = currentAd;
					}
				}
			}
		}
		return ad;
	}
	
	/**
	 * Trims before comparing, so " 0 " counts as no zone, just like null or "".
	 */
	private boolean isZoneIdEmpty(String zoneId) {
		if (zoneId == null || zoneId.trim().equals("") || zoneId.trim().equals("0")) {
			return true;
		}
		return false;
	}
	
	private String getZoneIdFromAdUnit(IAdUnit adUnit) {
		String zoneId = null;
		if (adUnit != null) {
			zoneId = adUnit.getZoneId();
		}
		return zoneId;
	}
	
	/**
	 * Passed to every retrieveImage call; a completion is forwarded only when the ad is still
	 * first for its zone and has an image.
	 */
	private PDNAdsQueueListener imageDownloaderListener = new PDNAdsQueueListener() {
		
		@Override
		public void imageRetrievedForNextAd(IAdUnit ad) {
			if (ad != null) {
				IAdUnit peekAd = getPeekHead(getZoneIdFromAdUnit(ad));
				if (ad != null && ad.equals(peekAd)) {
					if (ad.getImage() != null) {
						onImageRetrieved(ad);
					}
				}

			}
		}

		@Override
		public void onAdNeedToLog(String log) {
			if (listener != null) {
				listener.onAdNeedToLog(log);
			}
		}
	};
	
	/**
	 * With no zone, any ad counts, so a non-empty queue gives false; with a zone, true when no ad
	 * carries it.
	 */
	public boolean hasNoMoreAdsInQueue(String zoneId) {
		if (ads.size() == 0) {
			return true;
		} else {
			if (isZoneIdEmpty(zoneId)) {
				return false;
			} else {
				T ad = getFirstAdForZone(zoneId);
				if (ad == null) {
					return true;
				} else {
					return false;
				}
			}

		}
	}
	
	public void onImageRetrieved(IAdUnit ad) {
		if (listener != null) {
			listener.imageRetrievedForNextAd(ad);
		}
	}
	
	/**
	 * Holds the ads lock during the write so the list can't change while it is being serialized.
	 */
	protected void saveQueue() {
		synchronized (ads) {
			try {
				saveQueue(backupFilename, ads);
			} catch (Exception e) {
				Logger.log(String.format("%s.saveQueue() error: %s", classTag, e.getMessage()));
			}
		}
	}
	
	/**
	 * MODE_PRIVATE replaces the whole file on each save. The finally block closes both streams
	 * even when writeObject fails.
	 */
	protected void saveQueue(String filename, Object queue) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = PDN.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(queue);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() FileNotFound error: %s",classTag, e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() IO error: %s",classTag, e.getMessage()));
		} catch (Exception e) {
			Logger.log(String.format("%s.saveQueue() error: %s",classTag, e.getMessage()));
		} finally {
			closeQuietly(oos);
			closeQuietly(fos);
		}

	}
	
	/**
	 * Returns null when the file doesn't exist or when opening or deserializing fails; errors are
	 * logged, not thrown.
	 */
	protected Object loadQueue(String filename) {
		Object object = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File file = PDN.getContext().getFileStreamPath(filename);
			if (file.exists()) {
				fis = PDN.getContext().openFileInput(filename);
				ois = new ObjectInputStream(fis);
				object = ois.readObject();
				ois.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() FileNotFound error: %s",classTag, e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() IO error: %s",classTag, e.getMessage()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() ClassNotFound error: %s",classTag, e.getMessage()));
		} catch (Exception e) {
			Logger.log(String.format("%s.loadQueue() error: %s",classTag, e.getMessage()));
		} finally {
			closeQuietly(ois);
			closeQuietly(fis);
		}
		return object;

	}	
	
	/**
	 * Cancels every pending image download; the queue is saved in finally even if a cancellation
	 * throws.
	 */
	public void destroy() {
		try {
			if (ads != null) {
				for (T ad : ads) {
					ad.cancelGetImage();
				}
			}
		} catch (Exception e) {
			Logger.log(String.format("%s.destroy() error: %s",classTag, e.getLocalizedMessage()));
		} finally {
			saveQueue();
		}
		
	}	

}
