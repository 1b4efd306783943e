/*
 * Uploads stored ad-usage records in the background. start keeps the context and, two seconds
 * later, the Handler runs a worker thread that drains every stored record and splits it into
 * AdAdapted and PDN groups. It creates one service call for the AdAdapted group and one call per
 * PDN record, each PDN call chaining the next from its callback. A failed record has its try count
 * raised and is written back to the store unless it has tried too many times, so a later run
 * retries it. The two service-call fields hold the current call of each kind, and starting a new
 * one cancels the previous one.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.Handler;

import com.VelleLin.pdn.beans.AdUsageAdAdapted;
import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.interfaces.IAdUsage;
import com.VelleLin.pdn.dal.AdUsageContainerDal;
import com.VelleLin.pdn.webservice.AdAdaptedEventObjectServiceCall;
import com.VelleLin.pdn.webservice.PDNExecuteUrlServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;

import java.util.ArrayList;
import java.util.Vector;

public class TransactionQueue {
	
	private static final String TAG = "TransactionQueue";
	
	private Context context = null;
	
	private static TransactionQueue instance;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
	 * first getInstance call must come from a thread that has one.
	 */
	private Handler handler = new Handler();
	
	private AdAdaptedEventObjectServiceCall adAdaptedEventObjectServiceCall;
	private PDNExecuteUrlServiceCall pdnExecuteUrlServiceCall;
    
	private TransactionQueue() {
		super();
	}
	
	public static TransactionQueue getInstance() {
		if(instance == null) {
			instance = new TransactionQueue();
		}
			
		return instance;
	}
	
	public void start(final Context context) {
		this.context = context;
		// Removing the pending runnable first makes repeated start calls within two seconds
		// collapse into a single upload run, using the latest context.
		this.handler.removeCallbacks(uploaderRunnable);
		this.handler.postDelayed(uploaderRunnable, 2000);
	}
	
	private Runnable uploaderRunnable = new Runnable() {
		@Override
		public void run() {
			uploadTransactions();
		}
	};
	
	private void uploadTransactions() {
        // The store read and the upload calls run on a new thread rather than on the handler's
        // thread.
        new Thread() {
            public void run() {
                try {
                	//get all the impressions
                	Vector<IAdUsage> lstImpressions = AdUsageContainerDal.getAllWithDeleteFromStore(context);
                	if(lstImpressions != null) {
                		Vector<AdUsagePDN> lstPDNImpressions = new Vector<AdUsagePDN>();
                		Vector<AdUsageAdAdapted> lstAdAdaptedImpressions = new Vector<AdUsageAdAdapted>();

                		// Null entries and records of neither kind are dropped here.
                		while(lstImpressions.size() > 0) {
                			IAdUsage impression = lstImpressions.remove(0);
                			
                			if(impression != null) {
                				if(impression instanceof AdUsagePDN) {
                					lstPDNImpressions.add((AdUsagePDN)impression);
                				}
                				else if(impression instanceof AdUsageAdAdapted) {
                					lstAdAdaptedImpressions.add((AdUsageAdAdapted)impression);
                				}
                			}
                		}
                		
                		//send the AdAdapted impressions first, then the PDN ones
                		if(lstAdAdaptedImpressions.size() > 0) {
                			uploadAdAdaptedUsageToServer(lstAdAdaptedImpressions);
                		}
                		
                		// Called even for an empty list, which returns at once.
                		uploadPDNUsageToServer(lstPDNImpressions);
                	}
                } catch (Exception e) {
                    // Any exception, including one from the store read, ends this run with only a
                    // log line.
                    Logger.log(String.format("SendImpressionsThreadTask.run() error: %s", e.getMessage()));
                }
            }
        }.start();
    }
    
    /**
     * Clearing the field after the cancel lets each callback call this safely once its call has
     * finished.
     */
    public void cancelAdAdaptedUsageUploadToServer() {
    	try {
    		if(adAdaptedEventObjectServiceCall != null) {
    			adAdaptedEventObjectServiceCall.cancel(true);
    			adAdaptedEventObjectServiceCall = null;
    		}
    	} catch (Exception e) {
    		Logger.log(String.format("%s.cancelAdAdaptedUsageUploadToServer() error: %s", TAG, e.getLocalizedMessage()));
    	} 
    }
    
    public void uploadAdAdaptedUsageToServer(final Vector<AdUsageAdAdapted> lstAdAdapted) {
    	try {
    		final Context finalContext = context;
    		
    		// The earlier AdAdapted call is cancelled even when a null context then stops this
    		// method.
    		cancelAdAdaptedUsageUploadToServer();
    		
            if(finalContext == null) return;
            
            adAdaptedEventObjectServiceCall = new AdAdaptedEventObjectServiceCall(
            		finalContext, 
            		new InvokeListener() {
						
						@Override
						public void onCancel() {
							
						}
						
						@Override
						public void onCallSuccess(long id, Object result) {
							try {
								cancelAdAdaptedUsageUploadToServer();
								
								Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess()", TAG));

								// one result flag per uploaded usage; failed ones are stored again for a retry
								if(result != null && result instanceof ArrayList) {
									ArrayList resultList = (ArrayList)result;
									for(int i=0; i<resultList.size(); i++) {
										boolean success = (Boolean)resultList.get(i);
										if(!success && i < lstAdAdapted.size()) {
											AdUsageAdAdapted toRedeliver = lstAdAdapted.get(i);
											toRedeliver.increaseTryCount();
											if(!toRedeliver.hasTriedTooManyTimes()) {
												AdUsageContainerDal.addImpression(finalContext, toRedeliver);
											}
										}
									}
								}
							}
							catch(Exception e) {
								Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess() error: %s", TAG, e.getMessage()));
							}
						}
						
						@Override
						public void onCallNotSuccess(long id, String message) {
							try {
								cancelAdAdaptedUsageUploadToServer();
								
								final Vector<IAdUsage> lstStored = new Vector<IAdUsage>();
								
								// The whole batch failed, so each usage's count is raised and
								// those still under the limit are saved in one call.
								for(AdUsageAdAdapted adaptedUsage : lstAdAdapted) {
									adaptedUsage.increaseTryCount();
									if(!adaptedUsage.hasTriedTooManyTimes()) {
										lstStored.add(adaptedUsage);
									}
								}
								
								AdUsageContainerDal.addImpressions(finalContext, lstStored);
								
								Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallNotSuccess(): didFailWithError %s", TAG, message));
							} catch (Exception e) {
								Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallNotSuccess() error: %s", TAG, e.getMessage()));
							}	
						}
					}
            );
    	} catch (Exception e) {
    		Logger.log(String.format("%s.uploadAdAdaptedUsageToServer() error: %s", TAG, e.getMessage()));
    	} 
    }
    
    public void cancelPDNUsageUploadToServer() {
    	try {
    		if(pdnExecuteUrlServiceCall != null) {
    			pdnExecuteUrlServiceCall.cancel(true);
    			pdnExecuteUrlServiceCall = null;
    		}
    	} catch (Exception e) {
    		Logger.log(String.format("%s.cancelPDNUsageUploadToServer() error: %s", TAG, e.getLocalizedMessage()));
    	} 
    }
    
    // uploads the usages one at a time, continuing with the rest after each call finishes
    public void uploadPDNUsageToServer(final Vector<AdUsagePDN> lstRemaining) {
    	try {
    		// A null or empty list ends the chain.
    		if(lstRemaining == null) return;
    		if(lstRemaining.size() == 0) return;
    		
    		final Context finalContext = context;
    		
    		cancelPDNUsageUploadToServer();
    		
            if(finalContext == null) return;
            
            // Removing the head changes the same Vector that the callbacks hold, so each call
            // continues from what is left. With [A, B, C], A's callback starts B, and B's callback
            // starts C.
            final AdUsagePDN adUsage = lstRemaining.remove(0);
            
            if(adUsage != null) {
            	pdnExecuteUrlServiceCall = new PDNExecuteUrlServiceCall(
            		finalContext, 
            		new InvokeListener() {
						
						@Override
						public void onCancel() {
							
						}
						
						@Override
						public void onCallSuccess(long id, Object result) {
							try {
								cancelPDNUsageUploadToServer();
								
								Logger.log(String.format("%s.uploadPDNUsageToServer().onCallSuccess()", TAG));
							}
							catch(Exception e) {
								Logger.log(String.format("%s.uploadPDNUsageToServer().onCallSuccess() error: %s", TAG, e.getMessage()));
							}
							finally {
								// The finally block keeps the chain going even if the logging
								// above throws.
								uploadPDNUsageToServer(lstRemaining);
							}
						}
						
						@Override
						public void onCallNotSuccess(long id, String message) {
							try {
								cancelPDNUsageUploadToServer();
								
								// Only this failed record is stored again, and the chain still
								// moves on to the rest.
								adUsage.increaseTryCount();
								if(!adUsage.hasTriedTooManyTimes()) {
									AdUsageContainerDal.addImpression(finalContext, adUsage);
								}
								
								Logger.log(String.format("%s.uploadPDNUsageToServer().onCallNotSuccess(): didFailWithError %s", TAG, message));
							} catch (Exception e) {
								Logger.log(String.format("%s.uploadPDNUsageToServer().onCallNotSuccess() error: %s", TAG, e.getMessage()));
							}
							finally {
								uploadPDNUsageToServer(lstRemaining);
							}
						}
					}
            	);
            }
            else {
            	// A null entry is skipped and the next record is tried at once.
            	uploadPDNUsageToServer(lstRemaining);	
            }
    	} catch (Exception e) {
    		// An exception here ends the chain for this run with only a log line.
    		Logger.log(String.format("%s.uploadPDNUsageToServer() error: %s", TAG, e.getMessage()));
    	} 
    }
}
