/*
 * Keeps three persisted lists of usage-tracking actions (open, scan and add-to-list) and sends all
 * of them together in one ReportS2AUsageTracking request. The doRegister methods build an action,
 * and the add methods append it and rewrite that list's file. start launches a thread that copies
 * the three lists into a request. When the request calls back onFinished, the sent items are
 * removed from the live lists and the files are rewritten. All three lists and their files share
 * one lock object, and the constructor loads each list from its file, so queued actions survive
 * restarts.
 */
package com.VelleLin.pdn.common;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNS2AAddAction;
import com.VelleLin.pdn.beans.PDNS2AOpenAction;
import com.VelleLin.pdn.beans.PDNS2AScanAction;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.dal.UserInfoDal;
import com.VelleLin.pdn.webservice.json.ReportS2AUsageTracking;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Acts as the request's listener: the request gets its Context from getContext and reports
 * completion through onFinished.
 */
public class PDNStatsTransactionQueue implements  ReportS2AUsageTracking.ReportS2AUsageTrackingListener{

	private static final String TAG = "PDNStatsTransactionQueue";
	
	/**
	 * Each list is stored in its own private app file under these names, written by Java
	 * serialization of the whole ArrayList.
	 */
	private static final String PDNStatsTransactionAddQueueFileName = "PDNStatsTransactionAddQueueFileName.dat";
	private static final String PDNStatsTransactionScanQueueFileName = "PDNStatsTransactionScanQueueFileName.dat";
    private static final String PDNStatsTransactionOpenQueueFileName = "PDNStatsTransactionOpenQueueFileName.dat";
	/**
	 * Created lazily by getInstance; the constructor reads all three files, so the first call does
	 * disk I/O.
	 */
	private static PDNStatsTransactionQueue instance;

    /**
     * Set while a report built by reportActions is outstanding; onFinished uses it to learn which
     * items were sent, and stop clears it.
     */
    private ReportS2AUsageTracking reportRequest =null;

    private ArrayList<PDNS2AOpenAction> queueOpenActions;
    private ArrayList<PDNS2AScanAction> queueScanActions;
    private ArrayList<PDNS2AAddAction> queueAddActions;


    /**
     * Latest reporting thread; reportActions and stop interrupt it and drop the reference.
     */
    Thread thread;

    private Context context = null;
	private PDNStatsTransactionQueue() {
        thread = null;
        reportRequest = null;
		// The application context from PDN is used for file access and handed to the request
		// through getContext.
		context = PDN.getContext();

		// Field initializers run before this body, so lock already exists when the load methods
		// synchronize on it.
		loadOpenQueue();
        loadScanQueue();
        loadAddQueue();
	}
	
	public static PDNStatsTransactionQueue getInstance() {
		if (instance ==null) {
			instance = new PDNStatsTransactionQueue();
		}
		return instance;
	}


    /**
     * Guards the three lists and their files. Java monitors are reentrant, so the add methods can
     * call the save methods while already holding it.
     */
    private Object lock = new Object();
	/**
	 * Reads the open-action list from its file. A missing file, a read or class error, or any
	 * other exception all leave an empty list. The finally block also replaces a null read from
	 * the file, so queueOpenActions is never null after this method.
	 */
	void loadOpenQueue() {
        synchronized (lock) {
            try {
                FileInputStream in = null;
                boolean exists = context.getFileStreamPath(PDNStatsTransactionOpenQueueFileName).exists();
                if (exists) {
                    in = context.openFileInput(PDNStatsTransactionOpenQueueFileName);
                    try {
                        ObjectInputStream objectIn = new ObjectInputStream(in);
                        // The cast is unchecked; the element type depends on the file having been
                        // written by saveOpenQueue.
                        queueOpenActions = (ArrayList<PDNS2AOpenAction>) objectIn.readObject();
                        objectIn.close();
                    } finally {
                        in.close();
                    }
                    exists = true;
                }

                if (!exists)
                    queueOpenActions = new ArrayList<PDNS2AOpenAction>();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                queueOpenActions = new ArrayList<PDNS2AOpenAction>();
                Logger.log(String.format("%s.loadOpenQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                queueOpenActions = new ArrayList<PDNS2AOpenAction>();
                Logger.log(String.format("%s.loadOpenQueue() IO error: %s", TAG, e.getMessage()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                queueOpenActions = new ArrayList<PDNS2AOpenAction>();
                Logger.log(String.format("%s.loadOpenQueue() ClassNotFound error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                queueOpenActions = new ArrayList<PDNS2AOpenAction>();
                Logger.log(String.format("%s.loadOpenQueue() error: %s", TAG, e.getMessage()));
            }
            finally {
                if (queueOpenActions ==null)
                    queueOpenActions = new ArrayList<PDNS2AOpenAction>();
            }
		}
	}

    /**
     * Same steps as loadOpenQueue, for the scan list and its file.
     */
    void loadScanQueue() {
        synchronized (lock) {
            try {
                FileInputStream in = null;
                boolean exists = context.getFileStreamPath(PDNStatsTransactionScanQueueFileName).exists();
                if (exists) {
                    in = context.openFileInput(PDNStatsTransactionScanQueueFileName);
                    try {
                        ObjectInputStream objectIn = new ObjectInputStream(in);
                        queueScanActions = (ArrayList<PDNS2AScanAction>) objectIn.readObject();
                        objectIn.close();
                    } finally {
                        in.close();
                    }
                    exists = true;
                }

                if (!exists)
                    queueScanActions = new ArrayList<PDNS2AScanAction>();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                queueScanActions = new ArrayList<PDNS2AScanAction>();
                Logger.log(String.format("%s.loadScanQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                queueScanActions = new ArrayList<PDNS2AScanAction>();
                Logger.log(String.format("%s.loadScanQueue() IO error: %s", TAG, e.getMessage()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                queueScanActions = new ArrayList<PDNS2AScanAction>();
                Logger.log(String.format("%s.loadScanQueue() ClassNotFound error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                queueScanActions = new ArrayList<PDNS2AScanAction>();
                Logger.log(String.format("%s.loadScanQueue() error: %s", TAG, e.getMessage()));
            }
            finally {
                if (queueScanActions ==null)
                    queueScanActions = new ArrayList<PDNS2AScanAction>();
            }
        }
    }

    /**
     * Same steps as loadOpenQueue, for the add list and its file.
     */
    void loadAddQueue() {
        synchronized (lock) {
            try {
                FileInputStream in = null;
                boolean exists = context.getFileStreamPath(PDNStatsTransactionAddQueueFileName).exists();
                if (exists) {
                    in = context.openFileInput(PDNStatsTransactionAddQueueFileName);
                    try {
                        ObjectInputStream objectIn = new ObjectInputStream(in);
                        queueAddActions = (ArrayList<PDNS2AAddAction>) objectIn.readObject();
                        objectIn.close();
                    } finally {
                        in.close();
                    }
                    exists = true;
                }

                if (!exists)
                    queueAddActions = new ArrayList<PDNS2AAddAction>();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                queueAddActions = new ArrayList<PDNS2AAddAction>();
                Logger.log(String.format("%s.loadAddQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                queueAddActions = new ArrayList<PDNS2AAddAction>();
                Logger.log(String.format("%s.loadAddQueue() IO error: %s", TAG, e.getMessage()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                queueAddActions = new ArrayList<PDNS2AAddAction>();
                Logger.log(String.format("%s.loadAddQueue() ClassNotFound error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                queueAddActions = new ArrayList<PDNS2AAddAction>();
                Logger.log(String.format("%s.loadAddQueue() error: %s", TAG, e.getMessage()));
            }
            finally {
                if (queueAddActions ==null)
                    queueAddActions = new ArrayList<PDNS2AAddAction>();
            }
        }
    }

    /**
     * Builds an add-to-list action from the object's name plus the shared fields (region, purchase
     * hash, app version, partner ID), stamped with the current time, then queues and saves it. Any
     * exception, such as one from a null argument, is logged and the action is dropped.
     */
    public void doRegisterAddToList(PDNSlyceObject pdnSlyceObject) {
        try {
            PDNS2AAddAction action = new PDNS2AAddAction();
            action.setItemName(pdnSlyceObject.getName());
            action.setRegion(PDNShopperUtilities.getPhoneLocalization());
            action.setPurchaseHashID(SettingsDal.getPurchaseHashString(context));
            action.setAppID(PDNShopperUtilities.shortAppVersionString(context));
            action.setPartnerID(UserInfoDal.getPartnerId());
            action.setClientTime(System.currentTimeMillis());
            addAddAction(action);
        } catch (Exception e) {
            Logger.log(String.format("%s.doRegisterAddToList() error: %s", TAG, e.getMessage()));
        }
    }


    /**
     * Builds a scan action from the recognition source, status and image source codes, the
     * caller's count and error text, and the shared fields. Unlike the other two action types, its
     * client time is the object's scanned date, not the current time.
     */
    public void doRegisterScan(PDNSlyceObject pdnSlyceObject, int recognizedCount, String errorMessage) {
        try {
            PDNS2AScanAction action = new PDNS2AScanAction();
            action.setSearchSource(pdnSlyceObject.getRecognitionSource().getValue());
            action.setStatus(pdnSlyceObject.getRecognitionStatus().getValue());
            action.setRecognizedCount(recognizedCount);
            action.setPictureSource(pdnSlyceObject.getImageSource().getValue());
            action.setItemName(pdnSlyceObject.getName());
            action.setErrorMessage(errorMessage);
            action.setRegion(PDNShopperUtilities.getPhoneLocalization());
            action.setPurchaseHashID(SettingsDal.getPurchaseHashString(context));
            action.setAppID(PDNShopperUtilities.shortAppVersionString(context));
            action.setPartnerID(UserInfoDal.getPartnerId());
            action.setClientTime(pdnSlyceObject.getScannedDate());
            addScanAction(action);
        } catch (Exception e) {
            Logger.log(String.format("%s.doRegisterScan() error: %s", TAG, e.getMessage()));
        }
    }


    /**
     * Records an open action carrying the caller's queueSize; on error the action is logged and
     * lost.
     */
    public void doRegisterOpen(int queueSize) {
        try {
            PDNS2AOpenAction action = new PDNS2AOpenAction();
            action.setQueueSize(queueSize);
            action.setRegion(PDNShopperUtilities.getPhoneLocalization());
            action.setPurchaseHashID(SettingsDal.getPurchaseHashString(context));
            action.setAppID(PDNShopperUtilities.shortAppVersionString(context));
            action.setPartnerID(UserInfoDal.getPartnerId());
            action.setClientTime(System.currentTimeMillis());

            addOpenAction(action);
        } catch (Exception e) {
            Logger.log(String.format("%s.doRegisterOpen() error: %s",TAG, e.getMessage()));
        }
    }

	/**
	 * Appends the action and rewrites the whole scan file under the lock, so the file matches the
	 * list after each call; each write grows with the queue length.
	 */
	void addScanAction(PDNS2AScanAction action) {
        synchronized (lock) {
            queueScanActions.add(action);
            saveScanQueue();
        }
	}

    /**
     * Same as addScanAction, for the open list.
     */
    void addOpenAction(PDNS2AOpenAction action) {
        synchronized (lock) {
            queueOpenActions.add(action);
            saveOpenQueue();
        }
    }

    /**
     * Same as addScanAction, for the add list.
     */
    void addAddAction(PDNS2AAddAction action) {
        synchronized (lock) {
            queueAddActions.add(action);
            saveAddQueue();
        }
    }


    /**
     * Only runs reportActions, so each call starts a new thread.
     */
    public void start() {
        reportActions();
    }

	/**
	 * Starts a thread that, while holding the lock, sends all three lists in a single request when
	 * at least one of them is non-empty.
	 */
	void reportActions() {
        if (thread!=null) {
            thread.interrupt();
            thread = null;
        }
        thread = new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.log("PDNStatsTransactionQueuePDNStatsTransactionQueue.reportActions()");
                    if ((queueOpenActions.size() > 0) || (queueScanActions.size() > 0) || (queueAddActions.size() > 0)) {
                        // If a request from an earlier run is still set, this run only clears it
                        // and sends nothing; the next run then builds a fresh request.
                        if (reportRequest != null) {
                            reportRequest = null;
                        } else {
                            try {
                                // ArrayList.clone is shallow: the request gets its own lists that
                                // hold the same action objects. Actions added later are therefore
                                // not sent now, while onFinished can still match the sent ones
                                // with removeAll. Example: 3 scans are cloned and sent, and 1 more
                                // is added meanwhile; onFinished removes the 3 and leaves 1.
                                ArrayList<PDNS2AOpenAction> queueOpenActionsClone = (ArrayList<PDNS2AOpenAction>)queueOpenActions.clone();
                                ArrayList<PDNS2AScanAction> queueScanActionsClone = (ArrayList<PDNS2AScanAction>)queueScanActions.clone();
                                ArrayList<PDNS2AAddAction> queueAddActionsClone = (ArrayList<PDNS2AAddAction>)queueAddActions.clone();
                                reportRequest = new ReportS2AUsageTracking(PDNStatsTransactionQueue.this, queueOpenActionsClone, queueScanActionsClone, queueAddActionsClone);
                                // process may throw IOException, which is logged; reportRequest
                                // then stays set until the next reportActions run or stop clears
                                // it.
                                reportRequest.process();
                            } catch (IOException e) {
                                Logger.log(String.format("PDNStatsTransactionQueue.reportActions() error: %s", e.getMessage()));
                            }
                        }
                    }
                }
            }
        };
        thread.start();


	}
	
	/**
	 * Drops the thread and any outstanding request, then writes all three lists to their files.
	 * With reportRequest cleared, a later onFinished removes nothing, so the sent items stay
	 * queued and are sent again after the next start.
	 */
	public void stop() {
        if (thread!=null) {
            thread.interrupt();
            thread = null;
        }
	    reportRequest = null;

        saveAddQueue();
        saveOpenQueue();
        saveScanQueue();
	}

    /**
     * Serializes the add list to its file; openFileOutput with MODE_PRIVATE replaces any previous
     * contents. Failures are only logged.
     */
    void saveAddQueue() {
        synchronized (lock) {
            try {
                FileOutputStream out = context.openFileOutput(PDNStatsTransactionAddQueueFileName, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream objectOut = new ObjectOutputStream(out);
                    objectOut.writeObject(queueAddActions);
                    objectOut.close();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveAddQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveAddQueue() IO error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                Logger.log(String.format("%s.saveAddQueue() error: %s", TAG, e.getMessage()));
            }
        }
    }

    /**
     * Same as saveAddQueue, for the scan list.
     */
    void saveScanQueue() {
        synchronized (lock) {
            try {
                FileOutputStream out = context.openFileOutput(PDNStatsTransactionScanQueueFileName, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream objectOut = new ObjectOutputStream(out);
                    objectOut.writeObject(queueScanActions);
                    objectOut.close();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveScanQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveScanQueue() IO error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                Logger.log(String.format("%s.saveScanQueue() error: %s", TAG, e.getMessage()));
            }
        }
    }

    /**
     * Same as saveAddQueue, for the open list.
     */
    void saveOpenQueue() {
        synchronized (lock) {
            try {
                FileOutputStream out = context.openFileOutput(PDNStatsTransactionOpenQueueFileName, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream objectOut = new ObjectOutputStream(out);
                    objectOut.writeObject(queueOpenActions);
                    objectOut.close();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveOpenQueue() FileNotFound error: %s", TAG, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(String.format("%s.saveOpenQueue() IO error: %s", TAG, e.getMessage()));
            } catch (Exception e) {
                Logger.log(String.format("%s.saveOpenQueue() error: %s", TAG, e.getMessage()));
            }
        }
    }

    /**
     * Called by the request when it finishes. For each action type whose sent list is non-empty,
     * removes those actions from the live list with removeAll, which matches by equals, and
     * rewrites that file. Types with nothing sent keep their file untouched. Clearing
     * reportRequest lets the next reportActions run build a new request.
     */
    @Override
    public void onFinished() {
        if (reportRequest!=null) {
            if (reportRequest.getAddActionArray()!=null && reportRequest.getAddActionArray().size()>0) {
                queueAddActions.removeAll(reportRequest.getAddActionArray());
                saveAddQueue();
            }
            if (reportRequest.getOpenActionArray()!=null && reportRequest.getOpenActionArray().size()>0) {
                queueOpenActions.removeAll(reportRequest.getOpenActionArray());
                saveOpenQueue();
            }
            if (reportRequest.getScanActionArray()!=null && reportRequest.getScanActionArray().size()>0) {
                queueScanActions.removeAll(reportRequest.getScanActionArray());
                saveScanQueue();
            }
            reportRequest =null;
        }
    }

    /**
     * Gives the request, as its listener, the application context captured at construction.
     */
    @Override
    public Context getContext() {
        return context;
    }
}
