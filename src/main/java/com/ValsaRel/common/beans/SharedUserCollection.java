/*
 * Wraps a growable list of SharingUser entries and can be serialized along with it. Reads tolerate
 * a null list and bad indexes by returning 0 or null instead of throwing. toString joins the users
 * one per line.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedUserCollection implements Serializable {

    private static final long serialVersionUID = -7823478123781289123L;

    private ArrayList<SharingUser> listOfSharedUsers = new ArrayList<SharingUser>();

    public SharedUserCollection(){
        super();
    }

    /**
     * Returns 0 if the list reference is null, and hasElements and toString rely on this.
     */
    public int getCount(){
        return listOfSharedUsers == null? 0 : listOfSharedUsers.size();
    }


    public boolean hasElements(){
        return getCount() > 0 ;
    }

    /**
     * An index below 0 or at or past the count returns null rather than throwing.
     */
    public SharingUser getSharedUser(int index){
        SharingUser displayItem = null;
        if( listOfSharedUsers != null ){
            if( index >= 0 && index < getCount() ){
                displayItem = listOfSharedUsers.get(index);
            }
        }
        return displayItem;
    }

    /**
     * Rebuilds the list if it is null before adding, so add never fails on a missing list. Null
     * users are accepted.
     */
    public void add(SharingUser sharedUser) {
        if( listOfSharedUsers == null ){
            listOfSharedUsers = new  ArrayList<SharingUser>();
        }
        listOfSharedUsers.add(sharedUser);
    }



    @Override
    public String toString(){
        String result = "";
        for( int i=0; i<getCount(); i++ ){
            result += String.format("%s\n",listOfSharedUsers.get(i).toString());
        }
        return result;
    }
}
