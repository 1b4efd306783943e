/*
 * Defines a Runnable worker that drains the same five WS queues in the same priority order as the
 * service, then blocks on its own monitor until BackgroundThread calls notifyAll or the thread is
 * interrupted. `exitThread` sets a flag. The loop checks it before each item and before each outer
 * pass, so a worker that is already waiting stays blocked until it is woken. `isWaiting` reports
 * whether the worker is currently blocked in wait.
 */
package com.VelleLin.Shopper;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.QueueObjects;
import com.ValsaRel.common.webservice.WS;

import java.util.Vector;

public class ServerConnectThread implements Runnable {
	
	public ServerConnectThread() {
		super();
	}		
	
	public boolean isWaiting() {
		return waiting;
	}

	/**
	 * True only while the thread is inside wait(); the finally block resets it however the wait
	 * ends.
	 */
	private boolean waiting;
		
	public boolean  m_bExitThread = false;		
	
	public void exitThread(){		
		m_bExitThread = true;			
	}
			
	@Override
	public void run() {

		Logger.log( " ++++ ServerConnectThread Run()", 0 );

		while (false == m_bExitThread) {
		
			// The queue references are read again on every outer pass.
			Vector singleProcessQueue = QueueObjects.getInstance().getSingleProcessQueue();
			Vector listUpdateQueue = QueueObjects.getInstance().getListUpdateQueue();
			Vector listSyncQueue = QueueObjects.getInstance().getListSyncQueue();
			Vector adsSyncQueue = QueueObjects.getInstance().getAdsSyncQueue();
			Vector minorProcessQueue = QueueObjects.getInstance().getMinorProcessQueue();
			
			while (singleProcessQueue.size() != 0 || listUpdateQueue.size() != 0 || listSyncQueue.size() != 0 || adsSyncQueue.size() != 0 || minorProcessQueue.size() != 0) {

				try {
					
					// Checked before each item, so an exit request leaves any remaining items in
					// the queues.
					if( true == m_bExitThread ){
						Logger.log( " ---- ServerConnectThread m_bExitThread = true", 0 );
						return;
					}
					WS w = null;
					Vector removeFromQ = null;
					if (singleProcessQueue.size() != 0) {
						w = (WS) singleProcessQueue.firstElement();					
						removeFromQ = singleProcessQueue;
					}
					else if (listUpdateQueue.size() != 0) {
						w = (WS) listUpdateQueue.firstElement();
						removeFromQ = listUpdateQueue;
					}
					else if (listSyncQueue.size() != 0) {
						w = (WS) listSyncQueue.firstElement();
						removeFromQ = listSyncQueue;
					}
					else if (adsSyncQueue.size() != 0) {
						w = (WS) adsSyncQueue.firstElement();
						removeFromQ = adsSyncQueue;
					}
					else if (minorProcessQueue.size() != 0) {
						w = (WS) minorProcessQueue.firstElement();
						removeFromQ = minorProcessQueue;
					}
					
					if (removeFromQ != null && w != null) {
						try {
							w.process();
						}
						finally {
							try {
								removeFromQ.removeElement(w);
							} catch (Exception e) { }
							try {
								w.afterprocessfinish();
							} catch (Exception e) { }
						}
					}
				}
				catch (Exception e) {
					Logger.log( "  ****************** ServerConnectThread.run() Exception: " + e.toString(), 1 );
				}
			}//while
			// all queues are empty: sleep until poked
			try {
				synchronized (this) {
					// The emptiness check runs again under the same monitor the poke uses, so
					// items added in the gap skip the wait, and a poke made after this check
					// reaches the waiting thread.
					if (singleProcessQueue.size() == 0 && listUpdateQueue.size() == 0 && listSyncQueue.size() == 0 && adsSyncQueue.size() == 0 && minorProcessQueue.size() == 0) {
						waiting = true;
						try {
							wait();
						} finally {
							waiting = false;
						}
					}
				}
			}
			catch ( InterruptedException e ) {
				// An interrupt is only logged, and the outer loop then starts another drain pass.
				Logger.log( " ++++ ServerConnectThread Run() wait() InterruptedException", 3 );
			}
		}//while( m_bExitThread)
		 Logger.log( " ---- ServerConnectThread Done", 0 );
	}
}
