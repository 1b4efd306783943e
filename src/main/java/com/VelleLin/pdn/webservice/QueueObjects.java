/*
 * Keeps five process-wide Vectors of pending WS calls in one lazily created instance, with get,
 * add and remove methods for each. getInstance is synchronized, so concurrent first calls create
 * only one instance. Add and remove lock the Vector they change, and the getters hand out the live
 * Vector.
 */
package com.VelleLin.pdn.webservice;

import java.util.Vector;

/**
 * Singleton holding the queues of pending web service calls.
 *
 */
public class QueueObjects {
	//----SINGLETON STUFF
	private static QueueObjects instance = null;
	public static final String queueObjectsClassVersion = "0.1";
	public static synchronized QueueObjects getInstance(){
		  if(instance == null) {
			  instance = new QueueObjects();
	      }
	      return instance;
	}
	
	//------MEMBERS
	private Vector listUpdateQueue = new Vector();
	private Vector listSyncQueue = new Vector();
	private Vector adsSyncQueue = new Vector();
	private Vector singleProcessQueue = new Vector();
	private Vector minorProcessQueue = new Vector();
	
	/**
	 * Callers that iterate the returned Vector while other threads add or remove should lock on
	 * that same Vector, which is the lock these methods use.
	 */
	public Vector getListUpdateQueue() {
		synchronized (listUpdateQueue){
			return listUpdateQueue;
		}
	}
	public void addListUpdateQueue(WS ws){
		synchronized (listUpdateQueue){
			// Duplicates are allowed; removeListUpdateQueue drops only the first equal element, so
			// a call added twice must be removed twice.
			listUpdateQueue.addElement(ws);
		}
	}
	public void removeListUpdateQueue(WS ws){
		synchronized (listUpdateQueue){
			listUpdateQueue.removeElement(ws);
		}
	}
	
	public Vector getSingleProcessQueue() {
		synchronized (singleProcessQueue){
			return singleProcessQueue;
		}
	}	
	public void addSingleProcessQueue(WS ws){
		synchronized (singleProcessQueue){
			singleProcessQueue.addElement(ws);		
		}
	}
	public void removeSingleProcessQueue(WS ws){
		synchronized (singleProcessQueue){
			singleProcessQueue.removeElement(ws);
		}
	}
	
	public Vector getAdsSyncQueue() {
		synchronized (adsSyncQueue){
			return adsSyncQueue;
		}
	}
	public void addAdsSyncQueue(WS ws){
		synchronized (adsSyncQueue){
			adsSyncQueue.addElement(ws);
		}
	}
	public void removeAdsSyncQueue(WS ws){
		synchronized (adsSyncQueue){
			adsSyncQueue.removeElement(ws);
		}
	}
	public void removeAdsSyncQueue(String name){	//removes every queued call with the given name
		synchronized (adsSyncQueue){
			// Walking from the end keeps each removal from shifting elements not yet visited: with
			// matches at indexes 0 and 2 of three, index 2 goes first, then 0, and the middle call
			// stays.
			for (int i=adsSyncQueue.size()-1; i>= 0; i--)
				if (((WS)adsSyncQueue.elementAt(i)).getName().equals(name))
					adsSyncQueue.removeElementAt(i);
		}
	}
	
	public Vector getMinorProcessQueue() {
		synchronized (minorProcessQueue){
			return minorProcessQueue;
		}
	}
	public void addMinorProcessQueue(WS ws){
		synchronized (minorProcessQueue){
			minorProcessQueue.addElement(ws);
		}
	}
	public void removeMinorProcessQueue(WS ws){
		synchronized (minorProcessQueue){
			minorProcessQueue.removeElement(ws);
		}
	}
	
	public Vector getListSyncQueue() {
		synchronized (listSyncQueue){
			return listSyncQueue;
		}
	}
	public void addListSyncQueue(WS ws){
		synchronized (listSyncQueue){
			listSyncQueue.addElement(ws);
		}	
	}
	public void removeListSyncQueue(WS ws){
		synchronized (listSyncQueue){
			listSyncQueue.removeElement(ws);
		}
	}	
	//----CONSTRUCTOR STUFF ----
	private QueueObjects(){}	
}
