package com.ValsaRel.common.beans;

import android.os.Handler;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.store.TransactionStore2;
import com.ValsaRel.common.synchronization.Synchronize;

import java.util.Vector;

/**
 * Keeps pending updates in TransactionStore2 instead of memory and runs a sync 10 s after the
 * latest change.
 */
public class TransactionUpdate2 {

    /**
     * Static, so it is shared by every instance, while each instance has its own handler and
     * runnable.
     */
    public static boolean isSyncScheduled = false;
    private Handler handler = null;
	public TransactionUpdate2() {
        
	}


    /**
     * Each call removes the pending run and posts a new one 10000 ms out, so a burst of changes
     * gives one sync 10 s after the last. The no-arg Handler binds to the Looper of the thread
     * making the first call.
     */
    private void invokeTimer()
    {
        if(handler != null)
            cancelTimer();
        else
		 handler = new Handler();
        isSyncScheduled = true;
		handler.postDelayed(runnableTask, 10000);
    }
    
    private void cancelTimer() {
        handler.removeCallbacks(runnableTask);

    }

    Runnable runnableTask = new Runnable() {

        public void run() {
            // Synchronizes the updated lists once the delay has passed
            Synchronize.synchronizeUpdatedLists();
            // Also removes any run posted again while the sync was running.
            cancelTimer();
            isSyncScheduled = false;
        }
    };
	
	/**
	 * Rebuilds an ordered list of ListUpdates from stored transactions. Item transactions are
	 * attached to an update for their list, and a list not yet on the server gets one add update
	 * placed at the front. addedListIds keeps that to one add per list.
	 */
	public Vector getFirstUpdate() {
		Vector listUpdateCollection = new Vector();
		Vector transactionsCollection = TransactionStore2.getPendingTransactions(ShopperApp.getContext());
		ListObj theList = null;
		Vector addedListIds = new Vector();
		for (int ind = 0; ind < transactionsCollection.size(); ind++) {
				if(transactionsCollection.elementAt(ind).getClass().equals(ListUpdate.class))
				{
					ListUpdate listUpdate = (ListUpdate)transactionsCollection.elementAt(ind);
					// Looked up among lists first, then recipes.
					theList = DB2Dal.getListByID(listUpdate.getListUuid());
					if(theList == null)
						theList = DB2Dal.getRecipeByID(listUpdate.getListUuid());
					// update type 2: delete list
					if(listUpdate.getListUpdateType() == 2)
					{					

						ListObj listToDelete = new ListObj();
						listToDelete.setRemoteListID(listUpdate.getListId());
						listToDelete.setListID(listUpdate.getListUuid());
						listUpdateCollection.add(listUpdate);						
					}
					
					else if(theList != null){
						// The stored list id is replaced with the current remote id, which may
						// have been assigned after the update was saved.
						listUpdate.setListId(theList.getRemoteListID());
						
						
					// a list not yet on the server gets an add-list update queued first
					if(theList.isNewList() && listUpdate.getListUpdateType()!=1)
					{
						boolean isAdded = false;
						for (int indList = 0; indList < addedListIds.size(); indList++)
							if (Long.parseLong(addedListIds.elementAt(indList).toString()) == listUpdate.getListUuid())
							{
								isAdded = true;
								break;
							}
						if (!isAdded) {
							ListUpdate addListUpdate = listUpdate.cloneEmpty();
							addListUpdate.setListId(theList.getRemoteListID());
							addListUpdate.setUpdateTypeAdd();
							addedListIds.add(addListUpdate.getListUuid());
		    				listUpdateCollection.insertElementAt(addListUpdate, 0);
		    			}
						
					}
					// An update that is already an add is recorded so later transactions for this
					// list do not queue a second add.
					if (listUpdate.getListUpdateType()==1) {
						addedListIds.add(listUpdate.getListUuid());
					}
					
					// listUuid is reset to the local list's ID, which item lookups below compare
					// against.
					listUpdate.setListUuid(theList.getID());
					
					listUpdateCollection.add(listUpdate);
				}
				
				}
				else {
					ItemTransaction itemtrans = ((ItemTransaction)transactionsCollection.elementAt(ind));
					theList = DB2Dal.getListByID(itemtrans.getListID());
					if(theList == null)
						theList = DB2Dal.getRecipeByID(itemtrans.getListID());
					
					if(theList != null){
						ListUpdate listUpdate = null;
						// an item of a list not yet on the server gets an add-list update queued first
						if(theList.isNewList())
						{
							boolean isAdded = false;
							for (int indList = 0; indList < addedListIds.size(); indList++)
								if (Long.parseLong(addedListIds.elementAt(indList).toString()) == itemtrans.getListID())
								{
									isAdded = true;
									break;
								}
							if (!isAdded) {
								listUpdate = theList.ToListUpdate();
								listUpdate.setListUuid(theList.getID());
								listUpdate.setUpdateTypeAdd();
								addedListIds.add(listUpdate.getListUuid());
			    				listUpdateCollection.insertElementAt(listUpdate, 0);
			    			}
							listUpdate = null; 
						}
						
						// Searched from the end, so items join the latest update for their list;
						// this can be the add update just inserted at the front.
						for (int ind1= listUpdateCollection.size()-1;ind1>= 0; ind1--){
							ListUpdate tempListUpdate = (ListUpdate)listUpdateCollection.elementAt(ind1);
							if(tempListUpdate.getListUuid() == itemtrans.getListID()){
								listUpdate = tempListUpdate;
								break;
							}
						}
						
						if(listUpdate==null){
							listUpdate = theList.ToListUpdate();
							listUpdateCollection.add(listUpdate);
						}
							
						listUpdate.addItemTransaction(itemtrans);
					}
						
				}
		}
		
		return listUpdateCollection;
	}
	
	
	/**
	 * Persisted first, then the 10 s delay is restarted.
	 */
	public void addToChangedLists(ListUpdate listUpdate) 
	{
		TransactionStore2.insertListUpdate(listUpdate, ShopperApp.getContext());
        invokeTimer();
    }
	
	public boolean isListInNextQueue(long listUUID, boolean preProccessed) {
		return TransactionStore2.isListExistsInNextTransactionQueue(listUUID, preProccessed, ShopperApp.getContext());
	}

	public boolean isRemoteListInNextQueue(long remoteListID, boolean preProccessed) {
		return TransactionStore2.isRemoteListExistsInNextTransactionQueue(remoteListID, preProccessed, ShopperApp.getContext());
	}
	public void removeFirstUpdate()
	{
		TransactionStore2.deleteFirstTransaction(ShopperApp.getContext());
    }
	
	public boolean hasItemsForUpdate()
	{
		
		return TransactionStore2.hasItemsForUpdate(ShopperApp.getContext());
	}


	public void updateRemoteListID(long listUuid, long remoteListId) {
		TransactionStore2.updateRemoteListID(listUuid, remoteListId, ShopperApp.getContext());
		
	}	
	
	public void deleteAllTransactions() {
		TransactionStore2.deleteAll(ShopperApp.getContext());
	}
	
	public void addToChangedLists(ListObj theList) 
	{		
		TransactionStore2.insertListUpdate(theList.ToListUpdate(), ShopperApp.getContext());
		invokeTimer();
	}
	
	public void addToChangedLists(ListObj theList, int updateType) 
	{		
		ListUpdate listUpdate = theList.ToListUpdate();
		listUpdate.setListUpdateType(updateType);
		TransactionStore2.insertListUpdate(listUpdate, ShopperApp.getContext());
		invokeTimer();
	}
	
	public void addToChangedItem(ItemTransaction itemTrans, ListObj theList) 
	{
		TransactionStore2.insertItemTransaction(theList.getID(), itemTrans, ShopperApp.getContext());
		invokeTimer();
	}

	public void addToChangedItems(Vector itemTrans, ListObj theList) 
	{
		// Each item is stored separately and restarts the delay, so the sync runs 10 s after the
		// last item.
		for(int i=0;i<itemTrans.size();i++)
			addToChangedItem((ItemTransaction) itemTrans.elementAt(i), theList);
	}

	public static int getItemTransactionCount() {
		return TransactionStore2.getItemTransactionCount(ShopperApp.getContext());
	}

	public static void patchDuplicatedListDeleteTransactions()
	{
		TransactionStore2.patchDuplicatedListDeleteTransactions(ShopperApp.getContext());
	}
}
