/*
 * Producers feed list and item changes into addToChangedLists, which appends to the last batch.
 * Adds and plain refreshes each go into a batch of their own, followed by a fresh empty batch. A
 * consumer polls hasItemsForUpdate, takes the head batch with getFirstUpdate and drops it with
 * removeFirstUpdate. For a list with no server ID, placeAddListIfNeeded and getFirstUpdate push an
 * Add batch to the front so the list is created before its changes are sent. updateListIDInQueue
 * then rewrites that list's ID in every batch.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.beans.enums.ListUpdateType;

import java.util.Vector;

/**
 * Queue of batches: each element of listUpdateCollection is a Vector of ListUpdate, and the first
 * batch is the one handed out for processing. Every method locks on the collection itself.
 */
public class TransactionUpdate 
{		

	/**
	 * The collection is both the data and the monitor; replacing it through the constructor or
	 * setter changes which object later calls synchronize on.
	 */
	private Vector listUpdateCollection = new Vector();
	
	public TransactionUpdate() { };

	/**
	 * The caller's Vector is used as-is, so the caller and this queue share the same batches.
	 */
	public TransactionUpdate(Vector listsUpdates) {
		listUpdateCollection = listsUpdates;
	}

	
	public void setListUpdateCollection(Vector listUpdateCollection) {
		this.listUpdateCollection = listUpdateCollection;
	}

	/**
	 * Hands out the live collection, not a copy; callers that change it should lock on it as this
	 * class does.
	 */
	public Vector getListUpdateCollection() {
		return listUpdateCollection;
	}
	
	
	public boolean hasItemsForUpdate()
	{
		synchronized (listUpdateCollection) {
			// Ready when the head batch holds at least one update.
			if (listUpdateCollection.size() > 0  && ((Vector)listUpdateCollection.elementAt(0)).size() > 0 )
				return true;
			else if (listUpdateCollection.size() > 1  && ((Vector)listUpdateCollection.elementAt(0)).size() == 0 ) {
				listUpdateCollection.removeElementAt(0);
				return true;
			}
			
			return false;
		}
		
	}
	
	
	public void removeFirstUpdate()
	{
		synchronized (listUpdateCollection) {
			// No-op on an empty queue, so calling it after the last batch is harmless.
			if (listUpdateCollection.size() > 0 )
				listUpdateCollection.removeElementAt(0);
		}
    	
	}
	
	
	/**
	 * Returns the head batch's only update when it is a list Add, else null; a batch holding
	 * several updates never matches, because addToChangedLists always gives an Add its own batch.
	 */
	public ListUpdate listUpdateAddListID() {
		synchronized (listUpdateCollection) {
			ListUpdate listUpdatePrimary = null;
	        if (listUpdateCollection != null && //
	        	listUpdateCollection.size() > 0 ) 
	        {
	        	Vector primaryCollection = (Vector)listUpdateCollection.firstElement();
	        	if (primaryCollection.size() == 1 ) {
	        		ListUpdate listUpdateCandidate = (ListUpdate)primaryCollection.firstElement();
	        		// update type 1: new list
	        		if (listUpdateCandidate.getListUpdateType() == ListUpdateType.Add)
	        			listUpdatePrimary = listUpdateCandidate;
	        		
	        	}
	        }
	        
	        return listUpdatePrimary;
	      }
	
	}

	/**
	 * Matches the same refresh shape that addToChangedLists isolates: NoChange, no item
	 * transactions and not new; anything else, or a multi-update head, gives null.
	 */
	public ListUpdate refreshedList() {
		synchronized (listUpdateCollection) {
			ListUpdate listUpdatePrimary = null;
	        if (listUpdateCollection != null && //
	        	listUpdateCollection.size() > 0 ) 
	        {
	        	Vector primaryCollection = (Vector)listUpdateCollection.firstElement();
	        	if (primaryCollection.size() == 1 ) {
	        		ListUpdate listUpdateCandidate = (ListUpdate)primaryCollection.firstElement();
	        		// update type 0: refreshed list
	        		if (listUpdateCandidate.getListUpdateType() == ListUpdateType.NoChange 
	        				&& !listUpdateCandidate.hasItemTransactions() && !listUpdateCandidate.isNew())
	        			listUpdatePrimary = listUpdateCandidate;
	        		
	        	}
	        }
	        
	        return listUpdatePrimary;
	      }
	
	}

	public Vector getFirstUpdate()
	{
		synchronized(listUpdateCollection) {
        	if (listUpdateCollection.size() > 0) {
        		
        		// With a single batch left, an empty batch is appended so new updates, which
        		// addToChangedLists writes to the last batch, do not join the batch being handed
        		// out.
        		if (listUpdateCollection.size() == 1)
        			listUpdateCollection.addElement(new Vector());
        		
        		Vector primaryCollection = (Vector)listUpdateCollection.firstElement();
	        	for (int ind = 0; ind < primaryCollection.size(); ind++) {
	        		ListUpdate listUpdateCandidate = (ListUpdate)primaryCollection.elementAt(ind);
	        		
	        		// The first update whose list ID is negative and which is not itself an Add
	        		// causes an emptied Add clone to be pushed in front; e.g. [[U(-3)],[]] becomes
	        		// [[Add(-3)],[U(-3)],[]] and [Add(-3)] is returned.
	        		if (listUpdateCandidate.getListId() < 0 && listUpdateCandidate.getListUpdateType() != ListUpdateType.Add)
	        		{
	        			ListUpdate listUpdateNew = listUpdateCandidate.cloneEmpty();
	        			listUpdateNew.setUpdateTypeAdd();
	        			Vector newCollection = new Vector();
		        		newCollection.addElement(listUpdateNew);
		        		listUpdateCollection.insertElementAt(newCollection, 0);
		        		break;	
	        		}
	        	}
	        	
	        	return (Vector)listUpdateCollection.firstElement();
	        }
        	else
        		return new Vector();
        }
        
	}

	
	public boolean placeAddListIfNeeded(ListObj theList) {
		// Returns true, meaning nothing was queued, for a null list or a positive ID; an ID of 0
		// or below goes on to the search.
		if (theList == null || theList.getID() > 0)
			return true;
		
		synchronized (listUpdateCollection) {
	        if (listUpdateCollection.size() > 0) {
	        	
	        	for (int ind = 0; ind < listUpdateCollection.size(); ind++)	{
	        		Vector primaryCollection = (Vector)listUpdateCollection.elementAt(ind);
	        		for (int pCollectionInd = 0; pCollectionInd < primaryCollection.size(); pCollectionInd++) {
		        		ListUpdate listUpdateCandidate = (ListUpdate)primaryCollection.elementAt(pCollectionInd);
		        		// An Add for the same ID in any batch counts as already placed, so repeat
		        		// calls do not stack Adds.
		        		if (listUpdateCandidate.getListId() == theList.getID() && listUpdateCandidate.getListUpdateType() == ListUpdateType.Add)
		        			return true;
		        	}
	        	}
	        }
		
			ListUpdate listUpdate = theList.ToListUpdate();
			listUpdate.setUpdateTypeAdd();

			Vector newCollection = new Vector();
			newCollection.addElement(listUpdate);
			// The new Add goes in front of every batch so the list exists remotely before its
			// other updates; false tells the caller one was placed.
			listUpdateCollection.insertElementAt(newCollection, 0);
		}
		
		return false;
	}
	
	
	public void addToChangedLists(ListUpdate listUpdate) 
	{
		synchronized (listUpdateCollection) {
	    	// Add first vector collection if does not exists
	    	Vector portionListUpdateCollection;
	    	// Guarantees a last batch to write into on an empty queue.
	    	if (listUpdateCollection.size() == 0)
	    		listUpdateCollection.addElement(new Vector());
	    		
	    	portionListUpdateCollection = (Vector)listUpdateCollection.lastElement();
	    	
	    	// Adds and plain refreshes travel alone: they take the last batch if it is empty,
	    	// otherwise open a new one, and an empty batch is then appended; [[u1]] plus Add a
	    	// becomes [[u1],[a],[]].
	    	if (listUpdate.getListUpdateType() == ListUpdateType.Add || //
	    		(listUpdate.getListUpdateType() == ListUpdateType.NoChange && //
	    		 !listUpdate.hasItemTransactions() && !listUpdate.isNew()))
	    	{
	    		// Place in a new collection
	    		if (portionListUpdateCollection.size() == 0) {
	    			portionListUpdateCollection.addElement(listUpdate);
	    		}
	    		else
	    		{
	    			Vector newCollection = new Vector();
	    			newCollection.addElement(listUpdate);
	    			listUpdateCollection.addElement(newCollection);
	    		}
	    		
		    	// Insert empty collection after new list lupdate
	    		portionListUpdateCollection = new Vector();
	    		listUpdateCollection.addElement(portionListUpdateCollection);
	    	}
	    	else if (listUpdate.getListUpdateType() == ListUpdateType.NoChange &&	(listUpdate.hasItemTransactions() || listUpdate.isNew()))
	    	{
		    	ListUpdate existingListUpdate;
		    	existingListUpdate = null;
		    	for (int ind = 0; ind < portionListUpdateCollection.size(); ind++) {
		    		if (((ListUpdate)portionListUpdateCollection.elementAt(ind)).getListId() == listUpdate.getListId() &&
		    			(((ListUpdate)portionListUpdateCollection.elementAt(ind)).getListUpdateType() == ListUpdateType.NoChange ||
		    			 ((ListUpdate)portionListUpdateCollection.elementAt(ind)).getListUpdateType() == ListUpdateType.Add)) {
		    			existingListUpdate = (ListUpdate)portionListUpdateCollection.elementAt(ind);
		    			break;
		    		}

		    	}
		        
		    	// if does not exist the list in the update queue then add it to the queue
		    	// else update list with refreshed list transactions
		    	if (existingListUpdate == null)
		    		portionListUpdateCollection.addElement(listUpdate);
		    	else
		    		for(int listItemsInd = 0; listItemsInd < listUpdate.getItemTransactionArray().size(); listItemsInd++)
		    			existingListUpdate.addItemTransaction(((ItemTransaction)listUpdate.getItemTransactionArray().elementAt(listItemsInd)).clone());
	    	}
	    	else
	    		portionListUpdateCollection.addElement(listUpdate);
	    	
		}
    	
	}
	
	public void addToChangedLists(ListObj theList) 
	{		
		addToChangedLists(theList.ToListUpdate());
	}
	
	public void addToChangedLists(ListObj theList, int updateType) 
	{		
		ListUpdate listUpdate = theList.ToListUpdate();
		listUpdate.setListUpdateType(updateType);
		addToChangedLists(listUpdate);
	}
	
	/**
	 * One item is wrapped in its list's update and then follows the batching rules, so it merges
	 * into an entry for that list already in the last batch.
	 */
	public void addToChangedItem(ItemTransaction itemTrans, ListObj theList) 
	{
		ListUpdate listUpdate = theList.ToListUpdate();
		listUpdate.addItemTransaction(itemTrans);
		addToChangedLists(listUpdate);
	}
	
	public void addToChangedItems(Vector itemTrans, ListObj theList) 
	{
		ListUpdate listUpdate = theList.ToListUpdate();
		listUpdate.setItemTransactionArray(itemTrans);
		addToChangedLists(listUpdate);
	}

	/**
	 * Scans batches from indBefore onward; an index at or past the size returns false, and
	 * indBefore 1 skips the head batch.
	 */
	public boolean isListInNextQueue(long listUUID, int indBefore) {
		boolean bListFound;
		bListFound = false;
		synchronized (listUpdateCollection) {
	        if (listUpdateCollection.size() > indBefore)
	        	for(int ind = indBefore; ind < listUpdateCollection.size(); ind++) {
	        		Vector portionListUpdateCollection = (Vector)listUpdateCollection.elementAt(ind);
	        		for(int ind1 = 0; ind1 < portionListUpdateCollection.size(); ind1++) {
	        			ListUpdate listUpdateCandidate = (ListUpdate)portionListUpdateCollection.elementAt(ind1);
		        		if (listUpdateCandidate.getListId() == listUUID) {
		        			bListFound = true;
		        			break;
		        		}
					}
	        		
	        		if (bListFound)
	        			break;
	        	}
		}
		
		return bListFound;
	}

	/**
	 * Changes every matching entry in all batches, including any Add placed for that list, so
	 * later batches carry the new ID.
	 */
	public void updateListIDInQueue(long listUUID, long remoteListID) {
		synchronized (listUpdateCollection) {
        	for(int ind = 0; ind < listUpdateCollection.size(); ind++) {
        		Vector portionListUpdateCollection = (Vector)listUpdateCollection.elementAt(ind);
        		for(int ind1 = 0; ind1 < portionListUpdateCollection.size(); ind1++) {
        			ListUpdate listUpdateCandidate = (ListUpdate)portionListUpdateCollection.elementAt(ind1);
	        		if (listUpdateCandidate.getListId() == listUUID) 
	        			listUpdateCandidate.setListId(remoteListID);
				}
        	}
		}
		
	}
	

}
