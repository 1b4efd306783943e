/*
 * Connects callers to DialogLikeActivity in two directions: it builds Intents that open that
 * activity with title, message, button text and two flags as extras, and it relays broadcasts
 * carrying the positive or negative button actions to a DialogLikeActivityListener. The
 * constructor registers the broadcast receiver on the given context, so each instance must be
 * ended with onFinished. onFinished unregisters the receiver and drops the context and listener,
 * after which the generate methods return null.
 */
package com.VelleLin.Shopper.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.DialogLikeActivityListener;
import com.VelleLin.Shopper.ui.DialogLikeActivity;

public class DialogLikeActivityHelper {

    private Context context = null;
    private DialogLikeActivityListener listener = null;

    /**
     * Null while unregistered, so the receiver is registered at most once and unregistered at most
     * once.
     */
    private DialogLikeActivityBroadcastReceiver dialogLikeActivityBroadcastReceiver = null;

    public DialogLikeActivityHelper(Context context, DialogLikeActivityListener listener){
        this.context = context;
        this.listener = listener;

        registerDialogLikeReceiver();
    }

    public void onFinished(){
        unregisterDialogLikeReceiver();

        listener = null;
        context = null;
    }

    /**
     * Fills the format slot of the partial gold-membership text with the shared-aisle-orders
     * string, shows the negative button and leaves custom fonts off. Returns null after
     * onFinished.
     */
    public Intent generateOpenIntentForGoldPurchasesConfirmation(){
        if(context != null){
            return generateOpenIntent(null, String.format(context.getResources().getString(R.string.goldMembershipPartialPopupText), context.getResources().getString(R.string.sharedAisleOrdersPopup)), context.getResources().getString(R.string.continueButton), true, false);
        }

        return null;
    }

    public Intent generateOpenIntent(String title, String text, String button, boolean showNegative, boolean useCustomFonts){
        Intent intent = null;

        // Returns null instead of an Intent once the context has been released.
        if(context != null){
            intent = new Intent();
            intent.setClass(context, DialogLikeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("dialog_title", title);
            bundle.putString("dialog_message", text);
            bundle.putString("dialog_positive_button", button);
            bundle.putBoolean("dialog_show_negative_button", showNegative);
            bundle.putBoolean("dialog_use_custom_fonts", useCustomFonts);
            intent.putExtras(bundle);
        }

        return intent;
    }

    private class DialogLikeActivityBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null){
                // Actions are compared ignoring case, and each callback is skipped if onFinished
                // has already cleared the listener.
                if(intent.getAction().equalsIgnoreCase("com.VelleLin.Shopper.ui.ON_POSITIVE_BUTTON_PRESSED")){

                    if(listener != null){
                        listener.onPositiveButtonPressed();
                    }
                }
                else if(intent.getAction().equalsIgnoreCase("com.VelleLin.Shopper.ui.ON_NEGATIVE_BUTTON_PRESSED")){

                    if(listener != null){
                        listener.onNegativeButtonPressed();
                    }
                }
            }
        }
    }

    private void registerDialogLikeReceiver(){

        if(context != null && dialogLikeActivityBroadcastReceiver == null){
            dialogLikeActivityBroadcastReceiver = new DialogLikeActivityBroadcastReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.VelleLin.Shopper.ui.ON_POSITIVE_BUTTON_PRESSED");
            filter.addAction("com.VelleLin.Shopper.ui.ON_NEGATIVE_BUTTON_PRESSED");

            // The filter limits this receiver to the two button actions, and it stays registered
            // on this context until onFinished runs.
            context.registerReceiver(dialogLikeActivityBroadcastReceiver, filter);
        }
    }

    private void unregisterDialogLikeReceiver(){

        if(context != null && dialogLikeActivityBroadcastReceiver != null){

            context.unregisterReceiver(dialogLikeActivityBroadcastReceiver);
            dialogLikeActivityBroadcastReceiver = null;
        }
    }
}
