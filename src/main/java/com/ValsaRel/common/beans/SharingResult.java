/*
 * Collects the outcome of a share request in five SharedUserCollection buckets: sent, invalid
 * identifiers, not sent, failed and duplicate. It turns them into one user-facing message. Callers
 * fill the buckets through the getters, because the collections are created with the object and
 * never replaced.
 */
package com.ValsaRel.common.beans;

import android.content.Context;

import com.VelleLin.Shopper.light.R;

import java.io.Serializable;

public class SharingResult implements Serializable{

    private static final long serialVersionUID = -7823673478145412832L;

    private  SharedUserCollection sentShares = new SharedUserCollection();
    private  SharedUserCollection invalidIdentifiers = new SharedUserCollection();
    private  SharedUserCollection nonSentShares = new SharedUserCollection();
    private  SharedUserCollection failedShares = new SharedUserCollection();
    private  SharedUserCollection duplicateShares = new SharedUserCollection();



    public SharedUserCollection getSentShares() {
        return sentShares;
    }
    public SharedUserCollection getInvalidIdentifiers() {
        return invalidIdentifiers;
    }
    public SharedUserCollection getNonSentShares() {
        return nonSentShares;
    }
    public SharedUserCollection getFailedShares() {
        return failedShares;
    }

    public SharedUserCollection getDuplicateShares() {
        return duplicateShares;
    }


    /**
     * Any invalid, not-sent or failed entry makes the message a failure. Its text is those three
     * lists in that order, and the sent ones are left out. Duplicates without such errors return
     * "". Otherwise the success string is used with the sent list, which also covers the case
     * where every bucket is empty.
     */
    public String generateDisplayMessage(Context ctx){
        int messageID = -1;
        String errorStuff = "";
        String message = "";
        if( failedShares.hasElements() ||
            nonSentShares.hasElements() ||
            invalidIdentifiers.hasElements()){
            messageID = R.string.info_shared_failure;
            errorStuff += invalidIdentifiers.toString() +
                            nonSentShares.toString() +
                            failedShares.toString();
            message = errorStuff;
        } else if(duplicateShares.hasElements()){
            // Duplicates alone produce no message
            message = duplicateShares.toString();
        } else{
            messageID = R.string.info_shared_success;
            message = sentShares.toString();

        }

        String msg = "";
        if(messageID != -1){
            // The resource string is the format pattern and the user list is its argument.
            // String.format ignores the argument if the pattern has no placeholder.
            msg= String.format( ctx.getResources().getString(messageID), message );
        } else{
            msg= "";
        }

        return msg;
    }

}
