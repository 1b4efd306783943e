/*
 * Describes a queued web-service call and manages the shared queues that hold such calls. Each
 * call carries a name, a table of string parameters and a queue kind. The static methods use that
 * kind to pick the matching Vector from the QueueObjects singleton. A queued entry counts as a
 * duplicate when it has the same name and equal values for every parameter the probe supplies.
 * addToQueue skips duplicates through isQueued and then fires the server-connect signal.
 */
package com.VelleLin.pdn.webservice;

import com.VelleLin.pdn.common.Defines;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.ShopperApplicationManager;
import com.VelleLin.pdn.webservice.json.InvokeListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class WS {

	// ////////////////////////////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////////////////////////////
	public final static int SINGLE_PROCESS_QUEUE = 3;
	public final static int LISTS_UPDATE_QUEUE = 4;
	public final static int LISTS_SYNC_QUEUE = 5;
	public final static int ADS_QUEUE = 6;
	public final static int MINOR_PROCESS_QUEUE = 99;

	public static final String networkProblemMessage = " Please verify that your internet connection is working. If this problem persists, please try again later.";

	// ////////////////////////////////////////////////////////////////////////
	// Member Data
	// ////////////////////////////////////////////////////////////////////////
	protected String name;
	/**
	 * The matching code casts both keys and values to String, so entries of any other type throw
	 * ClassCastException when they are compared.
	 */
	protected Hashtable params;
	private int queueType;
	public static boolean bResetAll = false;

	protected InvokeListener invokeListener = null;

	// ////////////////////////////////////////////////////////////////////////
	// Public Functions
	// ////////////////////////////////////////////////////////////////////////
	public void invokeListenerFinished(InvokeListener invokeListener1) {
		invokeListener = invokeListener1;
	}

	/**
	 * A null table is replaced with an empty one, so getParams never returns null once init has
	 * run. The no-argument constructor skips init and leaves name and params null until init is
	 * called.
	 */
	public void init(String webservice, Hashtable paramName, int queType) {
		name = webservice;
		queueType = queType;
		if (paramName == null) {
			params = new Hashtable();
		} else {
			params = paramName;
		}
	}

	public WS(String wsString, Hashtable paramName, int queueKind) {
		init(wsString, paramName, queueKind);
	}

	public WS() {
	}

	public String getName() {
		return name;
	}

	public Hashtable getParams() {
		return params;
	}

	public abstract void process() throws IOException;

	public int getType() {
		return queueType;
	}

	/**
	 * Returns true when the chosen queue holds a call named name1 whose parameters contain every
	 * key of params1 with an equal value. Extra parameters on the queued call are ignored. For
	 * example, the probe {id=5} matches a queued {id=5, page=2} but not a queued {page=2}. A kind
	 * with no case leaves the fresh empty Vector in place, so the result is false.
	 */
	public static boolean isQueued(String name1, Hashtable params1, int queueKind) {
		
		Vector queObjects= new Vector();  
					
		switch(queueKind){
		case WS.ADS_QUEUE: queObjects = QueueObjects.getInstance().getAdsSyncQueue();break;
		case WS.LISTS_SYNC_QUEUE: queObjects = QueueObjects.getInstance().getListSyncQueue();break;
		case WS.LISTS_UPDATE_QUEUE: queObjects = QueueObjects.getInstance().getListUpdateQueue();break;
		case WS.MINOR_PROCESS_QUEUE: queObjects = QueueObjects.getInstance().getMinorProcessQueue();break;
		case WS.SINGLE_PROCESS_QUEUE: queObjects = QueueObjects.getInstance().getSingleProcessQueue();break;
		}
				
		
		
		
		Enumeration elements;

		// Locking the queue Vector itself keeps the Vector's own synchronized methods from
		// changing it mid-enumeration.
		synchronized (queObjects) {

			elements = queObjects.elements();
			while (elements.hasMoreElements()) {
				WS ws = (WS) elements.nextElement();
				if (name1.equals(ws.getName())) {
					boolean result = true;
					// A null or empty probe table matches on the name alone.
					if (params1 == null || params1.size()<=0) {
						return true;
					}

					for (Enumeration paramsName = params1.keys(); paramsName
							.hasMoreElements();) {
						String paramName = (String) paramsName.nextElement();

						if (ws.getParams().containsKey(paramName)) {
							result = ((String) (params1.get(paramName)))
									.equals((String) (ws.getParams()
											.get(paramName)));
						} else {
							result = false;
						}

						if (!result)
							break;
					}
					
					if (result) {
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Removes every call in the ads or list-sync queue that matches by the same rule as isQueued
	 * and returns the count. Any other kind scans the empty local Vector and returns 0.
	 */
	public static int removeAll(String name1, Hashtable params1, int queueKind) {
		
		
		Vector queObjects= new Vector();  
		int numRemoved=0;

		System.out.print("WS.remove: " + name1 + " params: "
				+ params1+" type: ");

		switch(queueKind){
		case WS.ADS_QUEUE:
			{
			queObjects = QueueObjects.getInstance().getAdsSyncQueue();
			Logger.log("WS.LISTS_SYNC_QUEUE");
			break;
			}
		case WS.LISTS_SYNC_QUEUE: 
			{
			queObjects = QueueObjects.getInstance().getListSyncQueue();
			Logger.log("WS.LISTS_SYNC_QUEUE");
			break;
			}
		}
		
		

		// Matches are gathered first and removed in a second pass. Removing from the Vector while
		// enumerating it shifts later elements down and would skip the entry after each removal.
		Vector foundEntriesToRemove = new Vector();

		Enumeration elements;

		// Find the objects in the vector that match. Then remove them in the next loop
		
		
		synchronized (queObjects) {
			elements = queObjects.elements();
			while (elements.hasMoreElements()) {
				WS ws = (WS) elements.nextElement();
				Logger.log("  Try: " + ws.getName() + " params: "
						+ ws.getParams());
				if (name1.equals(ws.getName())) {
					boolean result = true;
					if (params1 != null && params1.size()>0) {
						for (Enumeration paramsName = params1.keys(); 
								paramsName.hasMoreElements() && result == true;) {
							String paramName = (String) paramsName.nextElement();

							System.out.print("   matching to remove "
									+ paramName + ": ");
							if (ws.getParams().containsKey(paramName)) {
							
								String thisParam=(String) (params1.get(paramName));
								String itemParam=(String) (ws.getParams().get(paramName));

								Logger.log(thisParam + " with "
										+ itemParam);

								result = thisParam.equals(itemParam);
							} else {
								result = false;
								Logger.log(" absent from WS");
							}
						}
					}
					if (result) {
						foundEntriesToRemove.addElement(ws);
						Logger.log("     FLAG: " + ws.getName() + " params: "
								+ ws.getParams() + " index: "
								+ queObjects.indexOf(ws));
					}
				}
			}
		

			// Now remove the items that matched
			elements = foundEntriesToRemove.elements();
			while (elements.hasMoreElements()) {
				WS ws = (WS) elements.nextElement();

				Logger.log("     REMOVE: " + ws.getName() + " params: "
						+ ws.getParams() + " index: "
						+ queObjects.indexOf(ws));

				numRemoved++;
				queObjects.removeElement(ws);

			}
		}
		Logger.log("     REMOVED: " + numRemoved);
		return numRemoved;
	}

	/**
	 * Synchronized on the WS class, so two concurrent addToQueue calls cannot both pass the
	 * duplicate check for the same call. Returns true only when the call is newly added to one of
	 * the five known queues. A duplicate returns false.
	 */
	public static synchronized boolean addToQueue(WS ws) {
		boolean defaultReturn = false;
		
		if (!isQueued(ws.getName(), ws.getParams(), ws.getType())) {
			Logger.log("WS addToQueue(): " + ws.getName()
					+ " " + ws.getParams().toString());
					
					switch(ws.getType()){
					case WS.ADS_QUEUE: 
						QueueObjects.getInstance().addAdsSyncQueue(ws);
						defaultReturn = true;
						break;
					case WS.LISTS_SYNC_QUEUE: 
						QueueObjects.getInstance().addListSyncQueue(ws);
						defaultReturn = true;
						break;
					case WS.LISTS_UPDATE_QUEUE: 
						QueueObjects.getInstance().addListUpdateQueue(ws);
						defaultReturn = true;
						break;
					case WS.MINOR_PROCESS_QUEUE: 
						QueueObjects.getInstance().addMinorProcessQueue(ws);
						defaultReturn = true;
						break;
					case WS.SINGLE_PROCESS_QUEUE: 
						QueueObjects.getInstance().addSingleProcessQueue(ws);
						defaultReturn = true;
						break;
					}
					
			// Fired whenever the duplicate check passed, including for a kind that matched no case
			// and added nothing.
			ShopperApplicationManager.FireApplicationManager(Defines.DoServerConnect);
		} else {
			Logger.log("Allready in the log :"+ws.getName());
			// For the ads queue a duplicate is not simply dropped: entries are removed through
			// QueueObjects by name only, and this newer call is then added.
			if(ws.getType() == WS.ADS_QUEUE ){
				QueueObjects.getInstance().removeAdsSyncQueue(ws.getName());
				Logger.log("Removed all elements from ads que for ws:"+ws.getName());
				QueueObjects.getInstance().addAdsSyncQueue(ws);
		}
		}
		return defaultReturn;
	}

	 public abstract void afterprocessfinish();
}
