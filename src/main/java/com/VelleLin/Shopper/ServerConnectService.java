/*
 * A bound service that drains five shared WS queues on a background thread. A client binds and
 * sends MSG_SEND_UPDATES through `mMessenger`. `IncomingHandler` then starts a drain thread if
 * none is running. That thread serves the queues in priority order until all are empty, then
 * clears `isInProcess`. The flag is read and written only while the service's monitor is held, the
 * same lock used for the final emptiness check. So a message that finds the flag set arrives
 * before that check, and work queued before the message is still picked up. Work added without
 * sending a message is not picked up after the thread exits.
 */
package com.VelleLin.Shopper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.QueueObjects;
import com.ValsaRel.common.webservice.WS;

import java.util.Vector;

public class ServerConnectService extends Service {

	/**
	 * Ensures at most one drain thread exists at a time.
	 */
	private boolean isInProcess = false;
	private Vector singleProcessQueue;
	private Vector listUpdateQueue;
	private Vector listSyncQueue;
	private Vector adsSyncQueue;
	private Vector minorProcessQueue;
	private NotificationManager mNM;

	static final int MSG_SEND_UPDATES = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding returns the messenger's binder, so clients talk to the service by sending
		// Message objects.
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_UPDATES:
				// Uses the same lock as the exit check in startUploadTransactions, so setting and
				// clearing the flag cannot interleave.
				synchronized (ServerConnectService.this) {
					if(!isInProcess) {
						handleNewProcessAdded();
					}
				}
                break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Called with the lock held; the flag is set before the thread starts, so repeated messages do
	 * not start a second drainer.
	 */
	private void handleNewProcessAdded() {
		isInProcess = true;
		Thread transactionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				startUploadTransactions();
			}
		});
		transactionThread.setPriority(Thread.MIN_PRIORITY);
		transactionThread.start();
	}

	private void startUploadTransactions() {

		// The queue references are fetched from the QueueObjects singleton each time a drain
		// starts.
		singleProcessQueue = QueueObjects.getInstance().getSingleProcessQueue();
		listUpdateQueue = QueueObjects.getInstance().getListUpdateQueue();
		listSyncQueue = QueueObjects.getInstance().getListSyncQueue();
		adsSyncQueue = QueueObjects.getInstance().getAdsSyncQueue();
		minorProcessQueue = QueueObjects.getInstance().getMinorProcessQueue();

		while (true) {

			// The emptiness check and the flag reset happen together under the lock that the
			// message handler also takes.
			synchronized (this) {
				if (singleProcessQueue.size() == 0 && listUpdateQueue.size() == 0
						&& listSyncQueue.size() == 0 && adsSyncQueue.size() == 0
						&& minorProcessQueue.size() == 0) {
					isInProcess = false;
					return;
				}
			}

			try {
				WS w = null;
				Vector processFromQueue = null;
				// queues are served in priority order
				if (singleProcessQueue.size() != 0) {
					w = (WS) singleProcessQueue.firstElement();
					processFromQueue = singleProcessQueue;
				}
				else if (listUpdateQueue.size() != 0) {
					w = (WS) listUpdateQueue.firstElement();
					processFromQueue = listUpdateQueue;
				}
				else if (listSyncQueue.size() != 0) {
					w = (WS) listSyncQueue.firstElement();
					processFromQueue = listSyncQueue;
				}
				else if (adsSyncQueue.size() != 0) {
					w = (WS) adsSyncQueue.firstElement();
					processFromQueue = adsSyncQueue;
				}
				else if (minorProcessQueue.size() != 0) {
					w = (WS) minorProcessQueue.firstElement();
					processFromQueue = minorProcessQueue;
				}

				if (processFromQueue != null && w != null) {
					try {
						w.process();
					}
					finally {
						try {
							processFromQueue.removeElement(w);
						} catch (Exception e) { }
						try {
							w.afterprocessfinish();
						} catch (Exception e) { }
					}
				}
			} catch (Exception e) {
				// The exception is logged and the loop goes on with the next item.
				Logger.log( "  ****************** ServerConnectThread.run() Exception: " + e.toString(), 1 );
			}
		}//while

	}
}
