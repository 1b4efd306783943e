/*
 * Turns an incoming deep-link URI, or a pending push notification held in
 * ParseNotificationReceiver's static fields, into a screen launch through the start* methods of
 * BaseNotificationManager. checkMyShopperUri maps the URI text to an action code and callAction
 * dispatches it. checkParseNotificationScreen consumes the receiver's pending flag and picks a
 * screen from its objectAction code.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ValsaRel.common.beans.ListObj;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.listeners.ParseNotificationReceiver;
import com.ValsaRel.common.beans.enums.NotificationActionType;

class DeepLinkingManager extends BaseNotificationManager{
    public DeepLinkingManager(Context context){
        super(context);
    }

    /**
     * Returns false for a null URI, and otherwise returns callAction's result, so true means the
     * code was recognised even when nothing was launched.
     */
    public boolean checkMyShopperUri(Uri uri) {
        if(uri != null){
            int action = NotificationActionType.fromString(uri.toString());
            return callAction(action);
        }
        return false;
    }

    private boolean callAction(int action) {
        boolean success = true;

        // Codes 1 to 4 and 99 count as handled but launch nothing here, and only 5 starts the
        // purchase flow. Any other value, for example 42, makes the method return false.
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;

            case 5:
                startPurchaseIntent();
                break;

            case 99:
                break;

            default:
                success = false;
                break;
        }

        return success;
    }

    public void checkParseNotificationScreen(Handler handler, int start){

        if(ParseNotificationReceiver.isNewNotification && handler != null){

            // The flag is cleared before dispatching, so the same notification is acted on at most
            // once.
            ParseNotificationReceiver.isNewNotification = false;

            if(ParseNotificationReceiver.objectAction == 1 || ParseNotificationReceiver.objectAction == 2){

                // When no local list has this remote id, the general list screen opens instead of
                // the list's items.
                ListObj list = DB2Dal.getListByRemoteListID(ParseNotificationReceiver.getListId());
                if(list == null){
                    startListScreen(true);
                }
                else{

                    startListItemsScreen(list.getID(), true);
                }
            }
            else if(ParseNotificationReceiver.objectAction == 3){

                startListScreen(true);
            }
            else if(ParseNotificationReceiver.objectAction == 4){

                startRecipeScreen(false);
            }
            else if(ParseNotificationReceiver.objectAction == 99){

                startWebPage(ParseNotificationReceiver.webURL);
            }
            else if(ParseNotificationReceiver.objectAction == 5){

                startPurchaseIntent();
            }
            else if(ParseNotificationReceiver.objectAction == 98){

                startCustomScreen(ParseNotificationReceiver.webURL);
            }
            else if(ParseNotificationReceiver.objectAction == 7){

                startStoresScreen(true);
            }
            else{

                // Unmatched codes hand control back to the caller with an empty message whose what
                // value is start.
                if(handler != null){
                    handler.sendEmptyMessage(start);
                }
            }
        }
    }
}
