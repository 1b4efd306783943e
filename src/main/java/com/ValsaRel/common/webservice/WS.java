/*
 * Base type for queued web-service requests, where each request carries a name, a Hashtable of
 * string parameters and a queue type that selects one of the QueueObjects vectors. The static
 * helpers treat name plus parameters as the identity of a request. isQueued looks for a matching
 * request, removeAll deletes matching ones from the lists-sync or ads queue, and addToQueue runs
 * the check and the insert under one lock so the same request is not added twice. Subclasses
 * implement process and afterprocessfinish.
 */
package com.ValsaRel.common.webservice;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class WS {

    protected String name;
    protected Hashtable params;
    /**
     * Holds one of the queue type codes below; the switches in WS and WSUtil map each code to a
     * QueueObjects vector and send any other value to their default branch.
     */
    private int queueType;

    //***** QUEUE TYPES *****//
    public static final int LISTS_UPDATE_QUEUE = 4;
    public static final int LISTS_SYNC_QUEUE = 5;
    public static final int SINGLE_PROCESS_QUEUE = 3;
    public static final int ADS_QUEUE = 6;
    public static final int MINOR_PROCESS_QUEUE = 99;
    public static boolean bResetAll = false;


    public static final String networkProblemMessage = " Please verify that your internet connection is working. If this problem persists, please try again later.";


    protected InvokeListener invokeListener = null;

    public WS() {
    }

    public WS(String name, Hashtable params, int queueType) {
        init(name, params, queueType);
    }

    public void invokeListenerFinished(InvokeListener invokeListener) {
        this.invokeListener = invokeListener;
    }

    /**
     * Stores params by reference rather than copying it, so edits that WSUtil.substituteParam
     * makes while the request is queued are seen by this request. A null params becomes an empty
     * Hashtable, which lets the static helpers call getParams().containsKey without a null check.
     * An object built with the no-argument constructor keeps null fields until init runs.
     */
    public void init(String name, Hashtable params, int queueType) {
        this.name = name;
        this.queueType = queueType;
        if (params == null) {
            this.params = new Hashtable();
        } else {
            this.params = params;
        }
    }

    public String getName() {
        return name;
    }

    public Hashtable getParams() {
        return params;
    }

    public int getType() {
        return queueType;
    }

    // Return true if similar WS is already queued
    public static boolean isQueued(String name, Hashtable params, int queueType) {
        Enumeration listItems = null;
        WS ws;
        boolean allParamsMatch = true;

        // An unknown queue type leaves this empty Vector in place, so the search finds nothing and
        // the method returns false.
        Vector queue = new Vector();
        switch (queueType) {
            case LISTS_UPDATE_QUEUE:
                queue = QueueObjects.getInstance().getListUpdateQueue();
                break;
            case SINGLE_PROCESS_QUEUE:
                queue = QueueObjects.getInstance().getSingleProcessQueue();
                break;
            case LISTS_SYNC_QUEUE:
                queue = QueueObjects.getInstance().getListSyncQueue();
                break;
            case ADS_QUEUE:
                queue = QueueObjects.getInstance().getAdsSyncQueue();
                break;
            case MINOR_PROCESS_QUEUE:
                queue = QueueObjects.getInstance().getMinorProcessQueue();
                break;
            default:
                break;
        }
        synchronized (queue) {
            listItems = queue.elements();
            while (listItems.hasMoreElements()) {
                ws = (WS) listItems.nextElement();
                // A queued request matches when its name equals the given one and, for every given
                // key, it holds the same key with an equal value; extra keys on the queued request
                // are ignored. For params {id: "7"}, a queued request with {id: "7", page: "2"}
                // matches, while one with {page: "2"} does not.
                if (name.equals(ws.getName())) {
                    // Compare param values
                    if (params != null && params.size() > 0) {
                        // Keys and values on both sides are cast to String, so any other type
                        // makes the cast throw ClassCastException.
                        Enumeration list = params.keys();
                        allParamsMatch = true;
                        while (list.hasMoreElements() && allParamsMatch) {
                            String param = (String) list.nextElement();
                            if (ws.getParams().containsKey(param)) {
                                String paramValue = (String) params.get(param);
                                String wsValue = (String) ws.getParams().get(param);
                                allParamsMatch = paramValue.equals(wsValue);
                            } else {
                                allParamsMatch = false;
                            }
                        }
                    }
                    if (allParamsMatch) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Remove all similar WS from queue
    public static int removeAll(String name, Hashtable params, int queueType) {
        Enumeration listItems;
        Enumeration removeItems;
        WS ws;
        WS ws2;

        // Only the lists-sync and ads queues are searched; for any other type this empty Vector
        // makes the scan find nothing, and 0 is returned.
        Vector queue = new Vector();
        Vector flagForRemove = new Vector();
        int removeCount = 0;

        System.out.print("WS.remove: " + name + " params: " + params + " type: ");
        switch (queueType) {
            case LISTS_SYNC_QUEUE:
                queue = QueueObjects.getInstance().getListSyncQueue();
                Logger.log("ListsOp", 0);
                break;
            case ADS_QUEUE:
                queue = QueueObjects.getInstance().getAdsSyncQueue();
                Logger.log("AdsOp", 0);
                break;
            default:
                break;
        }

        synchronized (queue) {
            // Scan queue to locate all items matching criteria to remove
            listItems = queue.elements();
            while (listItems.hasMoreElements()) {
                ws = (WS) listItems.nextElement();
                Logger.log("  Try: " + ws.getName() + " params: " + ws.getParams(), 0);
                // Reset for each queued request, so when params is null or empty a name match
                // alone is enough to flag a request for removal.
                boolean allParamsMatch = true;
                if (name.equals(ws.getName())) {
                    // Compare param values
                    if (params != null && params.size() > 0) {
                        Enumeration list = params.keys();
                        allParamsMatch = true;
                        while (list.hasMoreElements() && allParamsMatch) {
                            String param = (String) list.nextElement();
                            System.out.print("   matching to remove " + param + ": ");
                            if (ws.getParams().containsKey(param)) {
                                String paramValue = (String) params.get(param);
                                String wsValue = (String) ws.getParams().get(param);
                                Logger.log(paramValue + " with " + wsValue, 0);
                                allParamsMatch = paramValue.equals(wsValue);
                            } else {
                                Logger.log(" absent from WS", 0);
                                allParamsMatch = false;
                            }
                        }
                    }
                    if (allParamsMatch) {
                        flagForRemove.addElement(ws);
                        Logger.log("     FLAG: " + ws.getName() + " params: " + ws.getParams()
                                + " index: " + queue.indexOf(ws), 0);
                    }
                }
            }

            // Now that we are done with iterator we can remove all items
            removeItems = flagForRemove.elements();
            // Removal happens only after the scan because changing the Vector while its
            // Enumeration is in use would skip or repeat entries. Each removeElement drops the
            // first equal entry, and removeCount counts one per flagged request.
            while (removeItems.hasMoreElements()) {
                ws2 = (WS) removeItems.nextElement();
                Logger.log("     REMOVE: " + ws2.getName() + " params: " + ws2.getParams()
                        + " index: " + queue.indexOf(ws2), 0);
                queue.removeElement(ws2);
                removeCount++;
            }
        }
        Logger.log("     REMOVED: " + removeCount, 0);
        return removeCount;
    }

    /**
     * Synchronized on the WS class, so the isQueued check and the insert that follows form one
     * step for every caller of this method. Requests added through QueueObjects directly do not go
     * through this check.
     */
    public static synchronized boolean addToQueue(WS ws) {
        int queueType;
        boolean added = false;

        if (!isQueued(ws.getName(), ws.getParams(), ws.getType())) {
            Logger.log("WS addToQueue(): " + ws.getName() + " " + ws.getParams().toString(), 0);
            queueType = ws.getType();
            switch (queueType) {
                case LISTS_UPDATE_QUEUE:
                    QueueObjects.getInstance().addListUpdateQueue(ws);
                    added = true;
                    break;
                case SINGLE_PROCESS_QUEUE:
                    QueueObjects.getInstance().addSingleProcessQueue(ws);
                    added = true;
                    break;
                case LISTS_SYNC_QUEUE:
                    QueueObjects.getInstance().addListSyncQueue(ws);
                    added = true;
                    break;
                case ADS_QUEUE:
                    QueueObjects.getInstance().addAdsSyncQueue(ws);
                    added = true;
                    break;
                case MINOR_PROCESS_QUEUE:
                    QueueObjects.getInstance().addMinorProcessQueue(ws);
                    added = true;
                    break;
                default:
                    break;
            }
            // The fixed value is passed after every new request, including one with an unknown
            // type that was not stored and so leaves added false.
            ShopperApplicationManager.FireApplicationManager(-4908763546454304690L);
        } else {
            Logger.log("Allready in the log :" + ws.getName(), 0);
            // Replace all queued ads requests of the same name with this one
            if (ws.getType() == ADS_QUEUE) {
                // When a matching ads request already exists, every ads request with this name is
                // removed regardless of params and the new one is appended at the end. added stays
                // false in this branch even though the queue changed.
                QueueObjects.getInstance().removeAdsSyncQueue(ws.getName());
                Logger.log("Removed all elements from ads que for ws:" + ws.getName(), 0);
                QueueObjects.getInstance().addAdsSyncQueue(ws);
            }
        }
        return added;
    }

    public abstract void process() throws IOException;

    public abstract void afterprocessfinish();

}
