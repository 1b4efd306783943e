/*
 * Holds five process-wide Vectors of pending WS requests behind a lazily created singleton, one
 * Vector for each queue type that WS and WSUtil route to through their switch statements. Each add
 * and remove locks the target Vector itself. Code that iterates a Vector obtained from a getter
 * must therefore also synchronize on that same Vector, as WS.isQueued, WS.removeAll and
 * WSUtil.substituteParam do. Queues keep insertion order, and removeElement drops only the first
 * entry equal to the given request.
 */
package com.ValsaRel.common.webservice;

import java.util.Vector;

public class QueueObjects {

	private Vector listUpdateQueue     = new Vector();
	private Vector listSyncQueue       = new Vector();
	private Vector adsSyncQueue        = new Vector();
	private Vector singleProcessQueue  = new Vector();
	private Vector minorProcessQueue   = new Vector();
	
	private static QueueObjects      instance;
	
	public static final String       queueObjectsClassVersion = "0.1";

	/**
	 * Synchronized on the class so that two threads calling this at the same moment cannot each
	 * create an instance; the private constructor makes this the only way to obtain one.
	 */
	public static synchronized QueueObjects getInstance() {

		if ( instance == null ) {
			instance = new QueueObjects();
		}
		return instance;
	}
	
	private QueueObjects() {}
	
	//--------------------- LIST UPDATE QUEUE ------------------------------
	public Vector getListUpdateQueue() {

		// The lock is released on return, so the caller gets the live, shared Vector rather than a
		// copy and must hold its monitor while enumerating it.
		synchronized ( listUpdateQueue ) {
			return listUpdateQueue;
		}
	}
	public void addListUpdateQueue(WS ws) {
		synchronized ( listUpdateQueue ) {
			listUpdateQueue.addElement(ws);
		}
	}
	public void removeListUpdateQueue(WS ws) {
		synchronized ( listUpdateQueue ) {
			listUpdateQueue.removeElement(ws);
		}
	}

	//--------------------- SINGLE PROCESS QUEUE ---------------------------
    public Vector getSingleProcessQueue() {

        synchronized ( singleProcessQueue ) {
            return singleProcessQueue;
        }
    }
    public void addSingleProcessQueue(WS ws) {
        synchronized ( singleProcessQueue ) {
        	singleProcessQueue.addElement(ws);
        }
    }
    public void removeSingleProcessQueue(WS ws) {
        synchronized ( singleProcessQueue ) {
        	singleProcessQueue.removeElement(ws);
        }
    }

    //--------------------- ADS SYNC QUEUE ---------------------------------	
    public Vector getAdsSyncQueue() {
        synchronized ( adsSyncQueue ) {
            return adsSyncQueue;
        }
    }
    public void addAdsSyncQueue(WS ws) {
        synchronized ( adsSyncQueue ) {
            adsSyncQueue.addElement(ws);
        }
    }
    public void removeAdsSyncQueue(WS ws) {
        synchronized ( adsSyncQueue ) {
            adsSyncQueue.removeElement(ws);
        }
    }
    
    /**
     * Removes every queued request whose name equals the given one, whatever its params. It walks
     * from the end so that removeElementAt does not shift entries not yet visited. For [A, B, A]
     * and name A, index 2 goes, index 1 stays and index 0 goes, leaving [B]. A queued WS with a
     * null name makes the equals call throw NullPointerException.
     */
    public void removeAdsSyncQueue(String name) {
        synchronized ( adsSyncQueue ) {
            WS ws;
            for ( int i = adsSyncQueue.size() - 1; i >= 0; i-- ) {
                ws = (WS)adsSyncQueue.elementAt(i);
                if ( ws.getName().equals(name) ) {
                    // Remove instance
                    adsSyncQueue.removeElementAt(i);
                }
            }
        }
    }
    
	//--------------------- MINOR PROCESS QUEUE ---------------------------	
    public Vector getMinorProcessQueue() {

        synchronized ( minorProcessQueue ) {
            return minorProcessQueue;
        }
    }
    public void addMinorProcessQueue(WS ws) {
        synchronized ( minorProcessQueue ) {
        	minorProcessQueue.addElement(ws);
        }
    }
    public void removeMinorProcessQueue(WS ws) {
        synchronized ( minorProcessQueue ) {
        	minorProcessQueue.removeElement(ws);
        }
    }

	//--------------------- SYNC QUEUE -------------------------------------
    public Vector getListSyncQueue() {
        synchronized ( listSyncQueue ) {
            return listSyncQueue;
        }
    }
    public void addListSyncQueue(WS ws) {
        synchronized ( listSyncQueue ) {
            listSyncQueue.addElement(ws);
        }
    }
    public void removeListSyncQueue(WS ws) {
        synchronized ( listSyncQueue ) {
            listSyncQueue.removeElement(ws);
        }
    }
}
