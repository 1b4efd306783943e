/*
 * Keeps a persistent queue of A2L impressions and uploads them in batches. doRegisterA2LImpression
 * appends an impression, writes the whole queue to a private file and re-arms a 10-second Handler
 * tick. The tick calls reportImpressions, which sends a copy of the queue and, on success, removes
 * the sent items and saves again. The lock object guards the shared list and each save, while the
 * network call works from its own copy.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNA2LImpressionInfo;
import com.VelleLin.pdn.beans.PDNA2LImpressionInfos;
import com.VelleLin.pdn.dal.UserInfoDal;
import com.VelleLin.pdn.webservice.PDNA2LImpressionServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.PDNA2LImpressionRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PDNA2LImpressionQueue {
	/**
	 * Created lazily by the first getInstance call; its constructor needs PDN.getContext() to be
	 * available by then.
	 */
	private static PDNA2LImpressionQueue instance = null;

	private static final long REPORT_AFTER_MILLISECONDS = 10 * 1000; //10 secs

	private PDNA2LImpressionServiceCall pdna2LImpressionServiceCall;

	private static final String TAG = "PDNA2LImpressionQueue";

	private static final String PDNA2LImpressionFileName = "PDNA2LImpressionFileName.dat";

	private PDNA2LImpressionInfos pdna2LImpressionInfos = null;	

	private Context context = null;
 	    
    private Object lock = new Object();

    Thread thread = null;
    
	private TimerTick timerTickRunnable = new TimerTick();
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that creates the
     * singleton, and reportImpressions runs on that thread.
     */
    Handler handler = new Handler();
    

	public static PDNA2LImpressionQueue getInstance() {

		if(instance == null)
			instance = new PDNA2LImpressionQueue();

		return instance;
	}
	//constructor
	private PDNA2LImpressionQueue() {
		super();
		//load impressions saved on disk
		context = PDN.getContext();
		// Reloads impressions saved by an earlier run so they are reported in this one.
		this.loadImpressions();
	}
	/**
	 * Deserializes the saved queue; when the file is missing or reading fails, the finally block
	 * falls back to a new empty queue.
	 */
	void loadImpressions() {

		boolean fileExists = false;
		FileInputStream fs = null;
		ObjectInputStream os = null;
		try {
			//if file exists
			if(context.getFileStreamPath(PDNA2LImpressionFileName).exists()) {
				fs = context.openFileInput(PDNA2LImpressionFileName);
				os= new ObjectInputStream(fs);
				pdna2LImpressionInfos = (PDNA2LImpressionInfos) os.readObject();
				os.close();
				fileExists = true;				
			}
			if(fileExists)
				return;
		}catch(java.io.FileNotFoundException err) {
			err.printStackTrace();
			Logger.log(String.format("%s.loadImpressions() FileNotFound error: %s", TAG, err.getMessage()));
		}catch(java.io.IOException err) {
			err.printStackTrace();
			Logger.log(String.format("%s.loadImpressions() IO error: %s", TAG, err.getMessage()));				
		}catch(java.lang.ClassNotFoundException err) {
			err.printStackTrace();
			Logger.log(String.format("%s.loadImpressions() ClassNotFound error: %s", TAG, err.getMessage()));				
		}catch(Exception err) {
			Logger.log(String.format("%s.loadImpressions() error: %s", TAG, err.getMessage()));
		}
		finally {
			closeQuietly(os);
			closeQuietly(fs);
			//start with an empty queue unless the saved one was loaded
			if(!fileExists) {
				pdna2LImpressionInfos = new PDNA2LImpressionInfos();
			}
		}
	}

	/**
	 * Overwrites the file with the whole current queue; each call here is made while holding lock,
	 * so the list cannot change during serialization.
	 */
	void saveImpressions() {
		
		FileOutputStream fs = null;
		ObjectOutputStream os = null;
		try {
			fs = context.openFileOutput(PDNA2LImpressionFileName, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fs);
			os.writeObject(pdna2LImpressionInfos);
			os.close();
		} catch(java.io.FileNotFoundException err) {
			err.printStackTrace();
			Logger.log(String.format("%s.saveImpressions() FileNotFound error: %s", TAG, err.getMessage()));
		}catch(java.io.IOException err) {
			err.printStackTrace();
			Logger.log(String.format("%s.saveImpressions() IO error: %s", TAG, err.getMessage()));				
		}catch(Exception err) {
			Logger.log(String.format("%s.saveImpressions() error: %s", TAG, err.getMessage()));
		}
		finally {
			closeQuietly(os);
			closeQuietly(fs);
		}
	}

	/**
	 * Close errors are only logged, so cleanup in finally blocks cannot replace the outcome of the
	 * read or write.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if(c == null)
			return;
		try {
			c.close();
		} catch(java.io.IOException err) {
			Logger.log(String.format("%s.closeQuietly() IO error: %s", TAG, err.getMessage()));
		}
	}
	
	void saveImpressionsSynchronized() {
		synchronized (lock) {
			saveImpressions();
		}		
	}
	
	public void doRegisterA2LImpression(long timestamp, String adId, String placementTypeId) {
		
		try {
			PDNA2LImpressionInfo info = new PDNA2LImpressionInfo(timestamp, adId, placementTypeId);
			// IDs are gathered before taking the lock, keeping the locked section to the list
			// update, the save and the rescheduling.
			info.setPartnerID(UserInfoDal.getPartnerId());
			info.setAdvertiserID(PDNShopperUtilities.getGoogleAdvertisingID());
			
			synchronized (lock) {
				pdna2LImpressionInfos.addImpression(info);
				// Saving on every registration keeps an impression on disk if the process ends
				// before the next upload.
				saveImpressions();				
				// Each registration pushes the upload back: impressions at 0, 4 and 7 seconds give
				// a single report at 17 seconds.
				scheduleTick();				
			}
		}catch(Exception err) {
			Logger.log(String.format("%s.doRegisterA2LImpression() error: %s", TAG, err.getMessage()));
		}
	}
	
	void reportImpressions() {

		PDNA2LImpressionInfos impressionInfos2Report;

		synchronized (lock) {

			// Works on a copy so the upload runs outside the lock while new impressions can still
			// be added.
			impressionInfos2Report = pdna2LImpressionInfos.getCopy();
		}
		
		if(impressionInfos2Report == null || impressionInfos2Report.count() <= 0)
			return;

		Logger.log(String.format("%sPDNA2LImpressionQueue.reportImpressions()", TAG));
		
		//cancel last call
		cancelA2LImpressionServiceCall();

		try {
			
			final PDNA2LImpressionRequest request = new PDNA2LImpressionRequest(impressionInfos2Report);

			this.pdna2LImpressionServiceCall = new PDNA2LImpressionServiceCall(this.context, new InvokeListener() {
					
				public void onCancel() {
				}	
				
				public void onCallSuccess(long callnanoTime, Object returnedObject) {
					Logger.log(String.format("%s.reportImpressions.onCallSuccess()", TAG));
					
					// Removes only what this request carried, so impressions registered during the
					// upload stay queued.
					PDNA2LImpressionInfos reportedImpressionInfos = request.getImpressionInfos();
					if(reportedImpressionInfos == null || reportedImpressionInfos.count() <= 0)
						return;
					
					//delete items successfully sent to server
					synchronized (lock) {
						
						for(int i = 0; i < reportedImpressionInfos.count(); i++) {
							pdna2LImpressionInfos.removeImpression(reportedImpressionInfos.getImpression(i));
						}
						saveImpressions();
					}	
				}

				// Nothing is removed on failure; the items wait for the next tick, which only a
				// new registration or start() arms.
				public void onCallNotSuccess(long callnanoTime, String message) {
					Logger.log(String.format("%s.reportImpressions.onCallNotSuccess() error: %s", TAG, message));
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, execute() runs tasks one after another on a single thread;
				// the thread pool keeps this upload from waiting behind other AsyncTasks.
				this.pdna2LImpressionServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[] { request });
			} else {
				this.pdna2LImpressionServiceCall.execute(new BaseRequest[] { request });
			}
		} catch(Exception err) {
			Logger.log(String.format("%s.reportImpression() error: %s", TAG, err.getMessage()));
		}
	}

	/**
	 * Cancels and forgets the tracked upload; impressions it did not remove stay in the live
	 * queue, so the next copy sends them again.
	 */
	private void cancelA2LImpressionServiceCall() {
		
		try {
			if(this.pdna2LImpressionServiceCall != null) {
				this.pdna2LImpressionServiceCall.cancel(true);
				this.pdna2LImpressionServiceCall = null;
			}
		}catch(Exception err) {
			Logger.log(String.format("%s.cancelA2LImpressionServiceCall() error: %s", TAG, err.getMessage()));
		}		
	}
	public void start() {

		this.scheduleTick();
	}

	public void stop() {
			
		// Drops any pending tick, cancels an upload in progress and persists the queue so a later
		// run can reload it.
		this.handler.removeCallbacks(timerTickRunnable);
		if(this.thread != null) {
			this.thread.interrupt();
			this.thread = null;
		}

		//cancel last call
		cancelA2LImpressionServiceCall();

		//save a copy of the impressions
		saveImpressionsSynchronized();
	}

	/**
	 * Removing the pending tick before posting keeps at most one tick queued, always 10 seconds
	 * after the latest call.
	 */
	private void scheduleTick() {

		//cancel last scheduled tick
		handler.removeCallbacks(this.timerTickRunnable);

		//run code after 10 seconds
		handler.postDelayed(this.timerTickRunnable, REPORT_AFTER_MILLISECONDS);
	}

	private final class TimerTick implements Runnable {

		public void run() {
			reportImpressions();
		}
	}
}
