/*
 * Persists a list of items and sends them in batches from timer ticks on a Handler. Subclasses
 * supply the file name, interval, batch size and send; start schedules the first tick. Each tick
 * copies a batch and calls send, but does not reschedule itself: the next tick comes only from
 * onSuccessSend, and only while items remain. stop cancels the pending tick and saves the queue.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.VelleLin.PDN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PDNBaseQueue<T> {
	
	private static final String TAG = "PDNQueue";
	
	public ArrayList<T> queue;	
	private PDNBaseQueue<T>.TimerTick timerTickRunnable = new TimerTick();
	/**
	 * Handler() uses the Looper of the constructing thread, so the queue must be built on a thread
	 * that has one; ticks run on that thread.
	 */
	private Handler handler = new Handler();
	protected Context context = null;
	
	final private class TimerTick implements Runnable {
		public void run() {
			report();
		}
	}
	
	/**
	 * Passed straight to postDelayed, so the unit is milliseconds: 15000 is 15 seconds.
	 */
	protected int timerInterval() {
		return 15000;
	}
	
	/**
	 * loadQueue calls storageFileName here, so a subclass override runs before the subclass
	 * constructor body.
	 */
	protected PDNBaseQueue() {
		super();
		context = PDN.getContext();
		loadQueue();		
	}
	
	protected String storageFileName() {
		return "";
	}
	
	@SuppressWarnings("unchecked")
	protected void loadQueue() {
		boolean loaded = false;
		try {		
			File file = context.getFileStreamPath(storageFileName());
			if (file.exists()) {
				try (FileInputStream fis = context.openFileInput(storageFileName()); 
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					queue = (ArrayList<T>) ois.readObject();
					loaded = true;
				}
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() FileNotFound error: %s", TAG, e.getMessage()));
		} catch(IOException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() IO error: %s", TAG, e.getMessage()));
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.loadQueue() ClassNotFound error: %s", TAG, e.getMessage()));
		} catch (Exception e) {
			Logger.log(String.format("%s.loadQueue() error: %s", TAG, e.getMessage()));
		} finally {
			// missing file or failed read starts with an empty queue
			if (!loaded)
				queue = new ArrayList<T>();
		}
	}
	
	/**
	 * Writes the whole list, replacing the previous file contents.
	 */
	protected void saveQueue() {
		try {
			try (FileOutputStream fos = context.openFileOutput(storageFileName(), Context.MODE_PRIVATE);  
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(queue);
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() FileNotFound error: %s", TAG, e.getMessage()));
		} catch(IOException e) {
			e.printStackTrace();
			Logger.log(String.format("%s.saveQueue() IO error: %s", TAG, e.getMessage()));
		} catch (Exception e) {
			Logger.log(String.format("%s.saveQueue() error: %s", TAG, e.getMessage()));
		}				
	}		
				
	/**
	 * Removing first means at most one tick is ever pending. The argument goes to postDelayed, so
	 * it is milliseconds.
	 */
	private void scheduleTick(int seconds) {
		handler.removeCallbacks(timerTickRunnable);		
		handler.postDelayed(timerTickRunnable, seconds);		
	}		
		
	/**
	 * Items are only copied, not removed; taking them off the queue is left to send or its
	 * callbacks. With a limit of 10 and 25 queued, the first 10 go; with a limit of 0, or 30
	 * against 25 queued, all 25 go.
	 */
	private void report() {		
		ArrayList<T> items = new ArrayList<T>();
		synchronized (queue) {
			if (queue != null && queue.size() > 0) {
				if (maxNumberOfItemsToSend() != 0 && maxNumberOfItemsToSend() <= queue.size())
					items.addAll(queue.subList(0, maxNumberOfItemsToSend()));
				else
					items.addAll(queue);					
			}
		}
		if (items.size() > 0)
			send(items);
	}
	
	/**
	 * 0 means no limit.
	 */
	protected int maxNumberOfItemsToSend() {
		return 0;
	}
	
	protected void send(ArrayList<T> items) {
		
	}
	
	/**
	 * 10 * 1000 ms, so the next batch follows 10 seconds after a successful send.
	 */
	protected void onSuccessSend() {
		onSuccessSend(10 * 1000);
	}
	
	/**
	 * An empty queue schedules nothing, so ticking stops until start is called again.
	 */
	protected void onSuccessSend(int seconds) {
		synchronized (queue) {
			if (queue != null && queue.size() > 0) {
				scheduleTick(seconds);
			}
		}
	}
	
	protected void start() {
		scheduleTick(timerInterval());
	}
	
	protected void stop() {
		handler.removeCallbacks(timerTickRunnable);
		saveQueue();
	}	
	
	/**
	 * True only when an active network exists and reports connected.
	 */
	public boolean isConnectedToInternet() {
		ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);			
		 if (localConnectivityManager == null)
			 return false;
		 else {
			 NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
			 return localNetworkInfo != null && localNetworkInfo.isConnected();
		}
	}
	
}
