/*
 * Static entry points that route signals to the queues. Each user action goes both to the
 * reporting queue, which drops a store check-in with no location, and to the local cache, which
 * keeps it. Match keys go to PDNMatchKeyTransactionQueue.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.pdn.beans.PDNMatchKey;
import com.VelleLin.pdn.beans.enums.PDNSignalName;

import java.util.ArrayList;

public class PDNSignals {

    public static void addUserAction(PDNSignalName signalName, String signalData, String brand, String[] category, String upc, String retailerName, String storeAddress) {
        PDNReportUserActionsQueue.getInstance().doRegisterUserAction(signalName, signalData, brand, category, upc, retailerName, storeAddress);
        PDNSignalCacheQueue.getInstance().cacheUserAction(signalName, signalData, brand, category, upc, retailerName, storeAddress);
    }

    public static void setMatchKey(ArrayList<PDNMatchKey> matchKeyData) {
        PDNMatchKeyTransactionQueue.getInstance().doRegisterMatchKey(matchKeyData);
    }
}
